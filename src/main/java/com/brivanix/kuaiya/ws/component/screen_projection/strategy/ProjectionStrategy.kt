/*
 * Contract for projection backends: start with a MediaProjection, report errors, then stop.
 */
package com.brivanix.kuaiya.ws.component.screen_projection.strategy

import android.media.projection.MediaProjection

interface ProjectionStrategy {

    fun start(mediaProjection: MediaProjection)

    fun onError()

    fun stop()
}
