/*
 * A guide entry that also carries an optional list of drawable ids.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.model

class GuideImageItem(title: String, desc: String, val images: ArrayList<Int>?) : GuideItem(title, desc) {

}
