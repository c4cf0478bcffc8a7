/*
 * Supplies the list of upload records as this view model's data. Each load asks the UploadManager
 * singleton for its records, and a ShareStatManager listener set up at construction requests
 * another load on every stat change. One refresh is also requested straight away, so the first
 * data does not wait for a stat change.
 */
package com.brivanix.kuaiya.web.ui.send.record

import com.brivanix.kuaiya.web.ui.send.upload.UploadManager
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem
import com.brivanix.kuaiya.ws.component.webshareSdk.business.stat.ShareStatManager

class SendRecordViewModel(baseVMInfo: ViewModelInfo) : BaseViewModel<ViewModelInfo, ArrayList<UploadItem>>(baseVMInfo) {

    /**
     * The safe call means no listener is registered when disposables is null, leaving only the
     * initial refresh.
     */
    init {
        // reload the records whenever the share statistics change
        disposables?.register(ShareStatManager.getInstance(), object :
            ShareStatManager.StatListener {
            override fun onStatChanged() {
                requestRefresh()
            }
        })
        requestRefresh()
    }

    override fun loadData(): ArrayList<UploadItem> {
        return createLiveData()
    }

    protected fun createLiveData(): ArrayList<UploadItem> {
        val records = UploadManager.getInstance().getRecords()
        return records
    }
}
