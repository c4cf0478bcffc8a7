/*
 * Returns a MessageViewModel built with the given ViewModelInfo for any requested ViewModel class,
 * cast unchecked to T.
 */
package com.brivanix.kuaiya.web.ui.message

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo

class ViewModelFactory(private val info: ViewModelInfo) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MessageViewModel(info) as T
    }
}
