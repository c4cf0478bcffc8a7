/*
 * Emits once, on subscription, the document count that FileCollector reports for the given type,
 * and then completes; FileListAdapter subscribes to it on a worker pool.
 */
package com.brivanix.kuaiya.web.ui.send.media.file

import com.brivanix.kuaiya.ws.component.file.FileCollector
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class DocumentCountEmitter(private val type: Int) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        emitter.onNext(FileCollector.getDocumentCount(type))
        emitter.onComplete()
    }
}
