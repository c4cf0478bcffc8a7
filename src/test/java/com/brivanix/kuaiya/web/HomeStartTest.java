/*
 * Robolectric tests of the launcher path and Home. The splash hands off to Home, whose send grid
 * shows per-category counts drawn from a test media index; Home routes shared text, shared files
 * and viewed files to matching screens; the back key needs a second press or, while linked, a
 * confirming dialog.
 */
package com.brivanix.kuaiya.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.link.shareSend.LinkAndSendActivity;
import com.brivanix.kuaiya.web.ui.message.MessageActivity;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.splash.SplashActivity;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's start (as the README's start command runs it), Home's intent routing and its back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @After
    public void tearDown() {
        // The last test connects through the shared ConnectionManager; without this the link would
        // carry into later tests in the same process.
        ConnectionManager.getInstance().disconnect();
    }

    @Test
    public void splashOpensHomeWithTheSendGridCounts() throws Exception {
        // Installed before any file is added, since add writes into the database that the
        // provider's creation sets up.
        TestMediaStore.install();
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"DCIM/a.jpg", "Pictures/b.png", "Music/song.mp3", "Movies/clip.mp4",
                "Documents/report.pdf", "Documents/notes.txt", "Download/pack.zip", "Download/tool.apk"}) {
            // Eight files of 65536 zero bytes: two images, one audio, one video, two documents,
            // one archive and one apk, matching the counts expected below.
            TestMediaStore.add(write(new File(root, path), 64 * 1024));
        }

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        // 1600 ms of main-looper time must be enough for the splash to start Home and finish,
        // which the next lines check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerview);
        Map<String, String> tiles = new LinkedHashMap<>();
        // Polls for up to 10 s of real time, because the counts arrive asynchronously: each round
        // idles the main looper and re-reads every visible tile's title and description, and the
        // loop stops once eight tiles show and none has an empty description.
        for (long end = System.nanoTime() + 10_000_000_000L; tiles.size() < 8 || tiles.containsValue(""); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("tiles: " + tiles);
            shadowOf(Looper.getMainLooper()).idle();
            tiles.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View tile = grid.getChildAt(i);
                tiles.put(((TextView) tile.findViewById(R.id.textview_title)).getText().toString(),
                        ((TextView) tile.findViewById(R.id.textview_desc)).getText().toString());
            }
        }
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put(home.getString(R.string.comm_image), "2");
        expected.put(home.getString(R.string.comm_audio), "1");
        expected.put(home.getString(R.string.comm_video), "1");
        // The app count depends on the packages in the test environment, so it is copied from the
        // tile and only the presence of the tile is checked.
        expected.put(home.getString(R.string.comm_app), tiles.get(home.getString(R.string.comm_app)));
        expected.put(home.getString(R.string.comm_all), home.getString(R.string.comm_sdcard));
        expected.put(home.getString(R.string.comm_document), "2");
        expected.put(home.getString(R.string.comm_archive), "1");
        expected.put(home.getString(R.string.comm_apk), "1");
        // Map.equals ignores order, so this checks titles and values but not the tiles' positions
        // in the grid.
        assertEquals(expected, tiles);
    }

    @Test
    public void sharedTextAndFilesAreRouted() throws Exception {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        // setup() runs Home with the share intent as its launch intent, and the next started
        // activity is read right after, so the routing has to happen while Home is being created.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, text).setup();
        Intent toMessages = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), toMessages.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(MessageActivity.class, toMessages).setup().get();
        assertEquals("hello", ((EditText) messages.findViewById(R.id.edittext_send)).getText().toString());

        File shared = write(new File(Environment.getExternalStorageDirectory(), "Download/shared.pdf"), 10);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(shared));
        // newIntent delivers this intent and the next one to the same running Home, which tests
        // its handling of new intents rather than of the launch intent.
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        Intent toLinkAndSend = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LinkAndSendActivity.class.getName(), toLinkAndSend.getComponent().getClassName());
        assertEquals(uris, toLinkAndSend.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        Uri archive = Uri.fromFile(new File(shared.getParentFile(), "pack.zip"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, archive));
        Intent toArchives = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SendMediaActivity.class.getName(), toArchives.getComponent().getClassName());
        assertEquals(7, toArchives.getIntExtra("intent_data_send_pos", -1));
        assertEquals(archive, toArchives.getData());
    }

    @Test
    public void backExitsOnTheSecondPressOrAsksWhileLinked() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.home_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A fresh Home is used so that the first instance's finishing state and press timing do
        // not affect the linked case.
        HomeActivity linked = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Connecting after setup means ConnectionManager reports a link when back is pressed,
        // which moves Home from the toast to the dialog.
        ConnectionManager.getInstance().connect("127.0.0.1");
        linked.onBackPressed();
        // Idling lets anything Home posted to the main looper, such as showing the dialog, run
        // before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(linked.isFinishing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(linked.getString(R.string.home_break_link_and_exit),
                ((TextView) dialog.findViewById(R.id.textview_message)).getText().toString());
        dialog.findViewById(R.id.button_right).performClick();
        assertTrue(linked.isFinishing());
    }

    private static File write(File file, int size) throws Exception {
        // Creates any missing parent folders and fills the file with size zero bytes, so every
        // file has a known length for the media index.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
