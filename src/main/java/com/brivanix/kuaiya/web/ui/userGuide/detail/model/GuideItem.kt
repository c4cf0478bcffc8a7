/*
 * Base guide entry holding a title and a description string.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.model

open class GuideItem(val title: String, val desc: String) {

}
