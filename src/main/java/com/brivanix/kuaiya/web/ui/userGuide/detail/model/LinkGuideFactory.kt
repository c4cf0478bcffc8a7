/*
 * Singleton that builds the link guide list of four entries: header, then the goto, IP and access
 * items.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.model

object LinkGuideFactory : GuideItemFactory() {

    fun getLinkGuides(): ArrayList<GuideItem> {
        val list = ArrayList<GuideItem>()

        list.add(createLinkHeadItem())
        list.add(createLinkGotoItem())
        list.add(createLinkIpItem())
        list.add(createLinkAccessItem())

        return list
    }
}
