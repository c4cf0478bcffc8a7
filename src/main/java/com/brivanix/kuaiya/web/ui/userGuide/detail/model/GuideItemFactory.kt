/*
 * Builds the guide content lists for each topic, looking up every title and description from
 * string resources when the list is built. Each public list starts with one GuideHeaderItem,
 * followed by GuideImageItems that each carry two drawable ids in page order. That is the same
 * ArrayList<Int> shape that ImageFragment.setImages accepts. The protected builders cover the link
 * topic and are combined by subclasses such as LinkGuideFactory. The transfer, message, camera and
 * screen share lists are built inline instead. Nothing is cached, so every call returns new item
 * objects and new lists that a caller may change without affecting later calls.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.model

import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.text.StringUtil

abstract class GuideItemFactory {

    /**
     * Delegates to ResourcesUtil, so text is resolved at the moment each item is built rather than
     * when the factory is created.
     */
    protected fun getString(resId: Int): String {
        return ResourcesUtil.getString(resId)
    }

    /*连接头item*/
    protected fun createLinkHeadItem(): GuideHeaderItem {
        val title = getString(R.string.guidedetail_link_head_title)
        val desc = getString(R.string.guidedetail_link_head_desc_airpush)
        return GuideHeaderItem(title, desc)
    }

    /*跳转页面item*/
    protected fun createLinkGotoItem(): GuideImageItem {

        // Ids are added in viewing order, so when the list is handed to a pager, index 0 is the
        // first page and index 1 the second.
        val images = ArrayList<Int>()
        images.add(R.drawable.img_link_goto_page_1)
        images.add(R.drawable.img_link_goto_page_2)
        val title = getString(R.string.guidedetail_link_goto_pager)
        val desc = getString(R.string.guidedetail_link_goto_pager_desc_airpush)
        return GuideImageItem(title, desc, images)
    }

    /*使用IP连接item*/
    protected fun createLinkIpItem(): GuideImageItem {

        // Same two-image shape as the goto item, with the first input-IP picture at index 0.
        val images = ArrayList<Int>()
        images.add(R.drawable.img_link_inputip_1)
        images.add(R.drawable.img_link_inputip_2)
        val title = getString(R.string.guidedetail_link_ip)
        val desc = getString(R.string.guidedetail_link_ip_desc)
        return GuideImageItem(title, desc, images)
    }

    /*访问控制item*/
    protected fun createLinkAccessItem(): GuideImageItem {

        // The title reuses a shared comm string key rather than a guidedetail one; only the
        // description is guide-specific.
        val images = ArrayList<Int>()
        images.add(R.drawable.img_link_access_control_1)
        images.add(R.drawable.img_link_access_control_2)
        val title = getString(R.string.comm_access_control)
        val desc = getString(R.string.guidedetail_link_access_desc)
        return GuideImageItem(title, desc, images)
    }

    /*文件传输列表*/
    fun getTransferGuides(): ArrayList<GuideItem> {
        // Produces four entries in this order: header, phone send, web send, web download; for
        // example, the result has size 4 and get(1).images has size 2.
        val list = ArrayList<GuideItem>()
        val guideHeaderItem = GuideHeaderItem(getString(R.string.guidedetail_transfer_head_title),
                getString(R.string.guidedetail_transfer_head_desc))
        val phoneSendItem = GuideImageItem(getString(R.string.guidedetail_transfer_phone_send), getString(R.string.guidedetail_transfer_phone_send_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_trans_phonesend_1)
                    add(R.drawable.img_trans_phonesend_2)
                })
        val webSendItem = GuideImageItem(getString(R.string.guidedetail_transfer_web_send), getString(R.string.guidedetail_transfer_web_send_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_trans_websend_1)
                    add(R.drawable.img_trans_websend_2)
                })
        val webDownloadItem = GuideImageItem(getString(R.string.guidedetail_transfer_web_download), getString(R.string.guidedetail_transfer_web_download_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_trans_webdownload_1)
                    add(R.drawable.img_trans_webdownload_2)
                })
        // Add order is display order; the header is added first so it sits at index 0, ahead of
        // the image items.
        list.add(guideHeaderItem)
        list.add(phoneSendItem)
        list.add(webSendItem)
        list.add(webDownloadItem)
        return list
    }

    /*消息*/
    fun getMessageGuides(): ArrayList<GuideItem> {
        // Produces three entries: header, phone send, web send; each image item again holds
        // exactly two ids.
        val list = ArrayList<GuideItem>()
        val guideHeaderItem = GuideHeaderItem(getString(R.string.guidedetail_message_head_title),
                getString(R.string.guidedetail_message_head_desc))
        val phoneSendItem = GuideImageItem(getString(R.string.guidedetail_message_phone_send), getString(R.string.guidedetail_message_phone_send_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_msg_phonesend_1)
                    add(R.drawable.img_msg_phonesend_2)
                })
        val webSendItem = GuideImageItem(getString(R.string.guidedetail_message_web_send), getString(R.string.guidedetail_message_web_send_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_msg_websend_1)
                    add(R.drawable.img_msg_websend_2)
                })
        list.add(guideHeaderItem)
        list.add(phoneSendItem)
        list.add(webSendItem)
        return list
    }

    /*照片和视频*/
    fun getCameraGuides(): ArrayList<GuideItem> {
        // Produces three entries: header at index 0, then the open item and the action item.
        val list = ArrayList<GuideItem>()
        val guideHeaderItem = GuideHeaderItem(getString(R.string.guidedetail_camera_head_title),
                getString(R.string.guidedetail_camera_head_desc))
        // Unlike the title, the description is built with StringUtil.getAppName from the resource
        // id instead of getString.
        val openItem = GuideImageItem(getString(R.string.guidedetail_camera_open), StringUtil.getAppName(R.string.guidedetail_camera_open_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_cam_open_1)
                    add(R.drawable.img_cam_open_2)
                })
        val actionItem = GuideImageItem(getString(R.string.guidedetail_camera_action), getString(R.string.guidedetail_camera_action_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_cam_action_1)
                    add(R.drawable.img_cam_action_2)
                })
        list.add(guideHeaderItem)
        list.add(openItem)
        list.add(actionItem)
        return list
    }

    /*屏幕分享*/
    fun getScreenShareGuides(): ArrayList<GuideItem> {
        // Produces three entries: header at index 0, then the enter item and the control item.
        val list = ArrayList<GuideItem>()
        val guideHeaderItem = GuideHeaderItem(getString(R.string.guidedetail_screenshare_head_title),
                getString(R.string.guidedetail_screenshare_head_desc))
        // As with the camera open item, this description goes through StringUtil.getAppName rather
        // than getString.
        val enterItem = GuideImageItem(getString(R.string.guidedetail_screenshare_enter), StringUtil.getAppName(R.string.guidedetail_screenshare_enter_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_screen_share_enter_1)
                    add(R.drawable.img_screen_share_enter_2)
                })
        val controlItem = GuideImageItem(getString(R.string.guidedetail_screenshare_control), getString(R.string.guidedetail_screenshare_control_desc),
                ArrayList<Int>().apply {
                    add(R.drawable.img_screen_share_control_1)
                    add(R.drawable.img_screen_share_control_2)
                })
        list.add(guideHeaderItem)
        list.add(enterItem)
        list.add(controlItem)
        return list
    }
}
