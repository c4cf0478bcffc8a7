/*
 * On subscription, sums FileUtils.countFiles with argument 3 over every entry in an
 * OtherVideoFolder's files list, then emits the total once and completes.
 */
package com.brivanix.kuaiya.web.ui.send.media.file

import com.brivanix.kuaiya.web.ui.send.media.file.video.OtherVideoFolder
import com.brivanix.kuaiya.ws.base.file.FileUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

internal class VideoCountEmitter(private val folder: File) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var count = 0
        // The cast throws if folder is not an OtherVideoFolder; an empty files list emits 0.
        for (file in (folder as OtherVideoFolder).files) {
            count += FileUtils.countFiles(file, 3)
        }
        emitter.onNext(count)
        emitter.onComplete()
    }
}
