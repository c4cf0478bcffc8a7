/*
 * Drives a zip-then-extract round trip through ArchiveActionDialogs on a Robolectric host
 * activity, typing into its name dialog and pressing its confirm button as a user would. Jobs
 * report back through a Result callback, and waitFor keeps advancing the main looper until that
 * callback has fired. The second test calls ZipUtils directly, with no dialogs, to check that a
 * file longer than the int range is stored at its full size.
 */
package com.brivanix.kuaiya.ws.component.archive;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.dialog.input.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Zipping a selection and extracting the archive through ArchiveActionDialogs, answering its
 * dialogs as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArchiveActionDialogsTest {

    /** A plain AppCompat host for the dialogs. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that AppCompat's setup and any dialog
            // shown from this host find an AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** Records the first result a job reports. */
    private static class Result implements ResultCallback {
        /**
         * Stays null until a job reports, which is why the waits poll for a non-null code.
         */
        Integer code;
        String path;

        @Override
        public void onResult(int result, String fileName) {
            // Only the first report is kept; later calls are ignored, so the assertions always
            // check the first outcome.
            if (code == null) {
                code = result;
                path = fileName;
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, at most about 5 s. */
    private interface Condition {
        boolean holds();
    }

    /**
     * Each round sleeps 10 ms of real time so background work can progress, then moves the paused
     * main looper's clock on by 50 ms to deliver posted or delayed callbacks. After 500 rounds it
     * fails with "timed out" if the condition is still false.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.holds());
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipsTheSelectionAndExtractsItAgain() throws Exception {
        // Initialised before the activity is built or any dialog or job is started.
        AppContext.init(RuntimeEnvironment.getApplication());
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        File root = Environment.getExternalStorageDirectory();
        // plenty of free space on the storage the selection lies on
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        File note = write(new File(root, "pick/note.txt"), "hello zip");
        File album = new File(root, "pick/album");
        write(new File(album, "a.txt"), "alpha");
        write(new File(album, "deep/b.txt"), "beta");
        // This file sits next to the selection but is not part of the request; the last assertion
        // checks that it never reaches the output.
        write(new File(root, "pick/left-out.txt"), "not selected");

        ArchiveRequest request = new ArchiveRequest();
        request.files = new ArrayList<>(Arrays.asList(note, album));
        request.targetDir = new File(root, "zips").getAbsolutePath();
        // The name dialog is expected to open prefilled with this value, checked below as "note".
        request.fileName = "note";
        ArchiveActionDialogs dialogs = new ArchiveActionDialogs();
        final Result zipped = new Result();
        // Returns before the work is done. The outcome only arrives through the callback, hence
        // the waits that follow.
        dialogs.compressWithCheck(activity, request, zipped);

        // after the space check the name dialog asks for the archive's name
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof InputDialog;
            }
        });
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) nameDialog.findViewById(R.id.edittext_input);
        assertEquals("note", input.getText().toString());
        // Renaming to "bundle" before confirming is what names the archive bundle.zip in
        // targetDir.
        input.setText("bundle");
        nameDialog.findViewById(R.id.button_right).performClick();
        assertFalse(nameDialog.isShowing());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return zipped.code != null;
            }
        });

        File zip = new File(request.targetDir, "bundle.zip");
        assertEquals(0, (int) zipped.code);
        assertEquals(zip.getAbsolutePath(), zipped.path);
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        // Sorting makes the check independent of the order the zip lists its entries.
        Collections.sort(names);
        // Entries are relative to the selection's parent. The folder keeps its name as a prefix,
        // directories end in "/", and "pick/" itself is absent.
        assertEquals(Arrays.asList("album/", "album/a.txt", "album/deep/", "album/deep/b.txt", "note.txt"), names);

        // extracting makes a folder named after the archive that holds the selection again
        File out = new File(root, "out");
        final Result unzipped = new Result();
        // The archive's base name decides the output folder, so the result path is out/bundle.
        dialogs.unzip(activity, zip, out.getAbsolutePath(), unzipped);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return unzipped.code != null;
            }
        });
        assertEquals(0, (int) unzipped.code);
        File dest = new File(out, "bundle");
        assertEquals(dest.getAbsolutePath(), unzipped.path);
        assertEquals("hello zip", read(new File(dest, "note.txt")));
        assertEquals("alpha", read(new File(dest, "album/a.txt")));
        assertEquals("beta", read(new File(dest, "album/deep/b.txt")));
        assertFalse(new File(dest, "left-out.txt").exists());
    }

    @Test
    public void aFileLargerThanAnArrayIsZippedWhole() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File root = Environment.getExternalStorageDirectory();
        File video = new File(root, "pick/long.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // Sets the length to 2147483649 bytes without writing any bytes from Java, one past
            // what an int or a single array can count.
            f.setLength(Integer.MAX_VALUE + 2L);
        }
        ArchiveRequest request = new ArchiveRequest();
        request.files = new ArrayList<>(Collections.singletonList(video));
        request.targetDir = new File(root, "zips").getAbsolutePath();
        request.fileName = "long";
        final Result zipped = new Result();
        // Calls the zip step directly, with no activity or dialog. The loop below sleeps for up to
        // about 60 s but never runs the main looper, so the test passes only if the callback
        // arrives without it.
        File zip = ZipUtils.createZipFile(request, zipped);
        for (int i = 0; i < 6000 && zipped.code == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(Integer.valueOf(0), zipped.code);
        try (ZipFile zipFile = new ZipFile(zip)) {
            // A match on the full 2147483649 bytes shows the entry size was not cut down to int
            // range.
            assertEquals(video.length(), zipFile.getEntry("long.mp4").getSize());
        }
    }
}
