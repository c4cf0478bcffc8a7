/*
 * Negative-button handler for the GPS dialog; it only clears gpsDialogShown, so the dialog can
 * appear again.
 */
package com.brivanix.kuaiya.web.application

import android.view.View

internal object DismissClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        LocationPermissionHelper.gpsDialogShown = false
    }
}
