/*
 * Drives the GIF list into the full-screen preview and through the preview's action bar. A small
 * GIF file is written into the web-camera GIF directory after the list screen is up. The test
 * polls until a clickable tile appears, opens it, and then taps the bar's first three children in
 * order: send, QR share and delete. Polling, page lookup and dialog lookup come from
 * LinkJobsTest's helpers, so their timeouts apply here.
 */
package com.brivanix.kuaiya.web.ui.base.preview;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.web.ui.link.LinkActivity;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.latestDialog;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitFor;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen preview opened from a photo list (here the GIF list) and its action bar. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {

    @Test
    public void listTapOpensThePreviewWhoseActionsSendShareAndDelete() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        GifActivity list = Robolectric.buildActivity(GifActivity.class).setup().get();
        File gif = new File(StoragePaths.getInstance().getWebCameraGifDir(), "made.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // The six-byte GIF header followed by 64 zero bytes gives a file of GIF type, not a
            // decodable picture.
            out.write("GIF89a".getBytes());
            out.write(new byte[64]);
        }
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // back the tile it finds.
        android.view.View[] tile = new android.view.View[1];
        waitFor(list, () -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (recycler.getChildAt(i).hasOnClickListeners()) tile[0] = recycler.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        // Advances the main looper 300 ms so the click's page change has run before the preview
        // fragment is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        UiPreviewFragment preview = waitForPage(list, UiPreviewFragment.class);
        ViewGroup actions = preview.getView().findViewById(R.id.actionview_preview);

        actions.getChildAt(0).performClick(); // send: not linked, the link page opens
        // getNextStartedActivity removes the intent it returns, so each check here sees only what
        // the click just before it started.
        assertEquals(LinkActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        actions.getChildAt(1).performClick(); // QR share of this image
        Intent qr = shadowOf(list).getNextStartedActivity();
        assertEquals(QrShareActivity.class.getName(), qr.getComponent().getClassName());
        actions.getChildAt(2).performClick(); // delete after confirm
        latestDialog(list, R.string.preview_sure_delete_gif).findViewById(R.id.button_right).performClick();
        // Deletion is awaited rather than asserted at once, since the file may be removed after
        // the dialog's click returns.
        waitFor(list, () -> !gif.exists());
        assertFalse(gif.exists());
    }
}
