/*
 * Checks that a remote-camera open failure, raised through CameraEvents on a thread other than
 * main, ends as a dialog over HomeActivity showing the comm_camera_open_fail text, and that the
 * dialog's middle button closes it. The home screen is built first so that a screen exists for the
 * dialog to appear over.
 */
package com.brivanix.kuaiya.web.application;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app tells the user when the browser's remote camera cannot be opened. */
@RunWith(RobolectricTestRunner.class)
public class WebShareControllerTest {

    @Test
    public void cameraOpenFailureIsShownOverTheTopScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The event is fired off the main thread and the thread is joined, so the notification has
        // fully run before the looper is drained.
        Thread server = new Thread(() -> CameraEvents.getEvent().notifyCameraOpenFailed());
        server.start();
        server.join();
        // Runs the work the notification left on the main looper; the dialog exists only after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.comm_camera_open_fail),
                ((TextView) dialog.findViewById(R.id.textview_message)).getText().toString());
        dialog.findViewById(R.id.button_middle).performClick();
        assertFalse(dialog.isShowing());
    }
}
