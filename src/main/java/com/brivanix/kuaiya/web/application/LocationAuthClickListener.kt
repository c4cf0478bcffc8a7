/*
 * Neutral-button handler for the location explanation dialog: it runs the given action, then
 * clears locationDialogShown, so the dialog can appear again.
 */
package com.brivanix.kuaiya.web.application

import android.view.View

internal class LocationAuthClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.invoke()
        LocationPermissionHelper.locationDialogShown = false
    }

}
