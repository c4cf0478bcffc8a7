/*
 * Names the five guide topics; UserGuideActivity binds one to each row.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.model

/**
 * The app functions the user guide explains; each has its own GuideDetailFragment page list.
 */
enum class Type {
    LINK, TRANSFER, MESSAGE, CAMERA, SCREEN_SHARE
}
