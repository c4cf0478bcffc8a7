/*
 * Plain mutable record of one feedback entry. @JvmField exposes each property as a public Java
 * field, which the Java adapter and data source read directly and Gson serialises under its
 * m-prefixed name.
 */
package com.brivanix.kuaiya.web.ui.feedback.model

/**
 * One feedback entry as sent to the feedback server (Gson writes the fields under these names).
 * FeedbackManager fills the user and device fields just before the upload.
 */
class Feedback {

    @JvmField
    var mType: String? = null

    @JvmField
    var mContent: String? = null

    @JvmField
    var mUserInfo: UserInfo? = null

    @JvmField
    var mTime: Long = 0

    @JvmField
    var mPhoneModel: String? = null

    @JvmField
    var mPhoneOs: String? = null

    @JvmField
    var mAppVersionName: String? = null

    @JvmField
    var mAppChannel: String? = null
}
