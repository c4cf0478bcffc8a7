package com.brivanix.kuaiya.web.ui.setting.filemanage

/**
 * Pairs one step's image drawable id with its text string id.
 */
data class AuthStep(val mImageResId:Int, val mTextResId:Int)
