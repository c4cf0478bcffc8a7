/*
 * A guide entry that opens a list with its title and introduction.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.model

open class GuideHeaderItem(title: String, desc: String) : GuideItem(title, desc) {

}
