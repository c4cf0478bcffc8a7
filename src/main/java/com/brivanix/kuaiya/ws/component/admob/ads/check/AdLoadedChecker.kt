/*
 * Declares a single query reporting whether an ad has finished loading.
 */
package com.brivanix.kuaiya.ws.component.admob.ads.check

interface AdLoadedChecker {
    fun isAdLoaded() : Boolean
}
