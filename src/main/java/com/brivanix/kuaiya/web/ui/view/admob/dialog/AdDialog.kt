/*
 * Shows a dialog that inflates an ad layout and gives its wrapper view an exit button. The nested
 * Builder holds the button text and an optional listener, and the dialog reads both from it when
 * it is created.
 */
package com.brivanix.kuaiya.web.ui.view.admob.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.component.dialog.base.BaseDialog

class AdDialog(private val mBuilder: Builder) : BaseDialog(mBuilder) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad)

        val adView = findViewById<DialogAdWrapperView>(R.id.adView)
        // The exit click first dismisses the dialog, then passes the ad wrapper view to the
        // builder's listener if one is set.
        adView.setExitButton(mBuilder.exitButtonText, View.OnClickListener {
            dismiss()

            val listener = mBuilder.exitListener
            listener?.onClick(adView)
        })
    }

    class Builder(activity: Activity) : BaseDialog.DialogBuilder(activity) {
        var exitButtonText = R.string.comm_exit
            private set
        var exitListener: View.OnClickListener? = null
            private set

        fun setExitButtonText(text: Int): Builder {
            this.exitButtonText = text
            return this
        }

        fun build(): AdDialog {
            return AdDialog(this)
        }

        /**
         * Any Exception or Error thrown by show is printed and swallowed, so the dialog is
         * returned whether or not it appeared.
         */
        fun show(): AdDialog {
            val dialog = build()
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }

            return dialog
        }
    }

}
