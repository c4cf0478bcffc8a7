package com.brivanix.kuaiya.ws.component.admob.ads.check

/**
 * 能否展示广告
 */
interface AdReadyChecker {
    //能否展示广告
    fun isAdReady(): Boolean
}
