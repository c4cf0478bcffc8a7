/*
 * Drives one GIF job end to end under Robolectric: the GIF list's button opens the create screen,
 * which collects a picked photo and a capture record through two screens started for result,
 * generates a GIF and returns to the list, where two GIFs are then deleted. Each started intent is
 * captured and its result fed back with receiveResult on that same intent object, which lets the
 * shadow match it to the original request. Asynchronous steps are awaited by ten-second polling
 * loops that sleep 20 ms and advance the main looper each round. Grids are counted only after a
 * forced measure and layout pass.
 */
package com.brivanix.kuaiya.web.ui.gif;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.gif.captureRecord.CaptureRecordActivity;
import com.brivanix.kuaiya.web.ui.gif.createGif.CreateGifActivity;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** GIF list → "+" → create screen: pictures from the gallery picker and the capture records, then a GIF. */
@RunWith(RobolectricTestRunner.class)
public class GifJobsTest {

    /**
     * The test application, used to grant permissions and to find the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createGifFromPickedAndCapturedImagesLandsInTheGifList() throws Exception {
        // Both storage permissions are granted before any screen starts, so the picture folders
        // can be read and written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StoragePaths paths = StoragePaths.getInstance();
        // Two 8×8 PNG files are written first: one in the photo folder for the picker result and
        // one in the capture folder, which the capture-record grid must list.
        File picked = png(new File(paths.getPhotoDir(), "picked.png"));
        File captured = png(new File(paths.getWebCameraDir(), "capture1.png"));
        // The count before the job is the baseline, so the test tolerates GIFs already present;
        // later checks compare against gifsBefore + 1 and gifsBefore.
        int gifsBefore = GifActivity.getGifCount();

        // setup() runs the list through create, start and resume, and idle() then lets its posted
        // work run.
        ActivityController<GifActivity> gifs = Robolectric.buildActivity(GifActivity.class).setup();
        idle();
        gifs.get().findViewById(R.id.fab_menurecycler).performClick();
        // The list starts the create screen for a result; toCreate is kept because the result at
        // the end has to be delivered with this exact intent.
        Intent toCreate = shadowOf(gifs.get()).getNextStartedActivityForResult().intent;
        assertEquals(CreateGifActivity.class.getName(), toCreate.getComponent().getClassName());
        ActivityController<CreateGifActivity> create = Robolectric.buildActivity(CreateGifActivity.class, toCreate).setup();
        idle();

        click(create.get(), R.string.actionview_select_image);
        Intent toGallery = shadowOf(create.get()).getNextStartedActivityForResult().intent;
        assertEquals(SendMediaActivity.class.getName(), toGallery.getComponent().getClassName());
        // The picker intent must carry the position extra with exactly this value; -1 is only the
        // default for a missing extra.
        assertEquals(13, toGallery.getIntExtra("intent_data_send_pos", -1));
        // The picker's result is simulated as a list holding one absolute path, the picked PNG's.
        shadowOf(create.get()).receiveResult(toGallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("intent_data_image_picked_imagelist", new ArrayList<>(Arrays.asList(picked.getAbsolutePath()))));
        // with pictures collected, cancel asks first and the screen stays open
        create.get().findViewById(R.id.titleview_layout_left).performClick();
        idle();
        // Once a picture is collected, cancel does not finish the screen; a dialog opens first.
        assertFalse(create.get().isFinishing());
        // The dialog's left button is pressed, and the test goes on using the same create screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();

        click(create.get(), R.string.actionview_capture_record);
        Intent toRecords = shadowOf(create.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureRecordActivity.class.getName(), toRecords.getComponent().getClassName());
        // The capture-record screen is built from the captured intent, so it receives whatever
        // extras the create screen put in it.
        ActivityController<CaptureRecordActivity> records = Robolectric.buildActivity(CaptureRecordActivity.class, toRecords).setup();
        idle();
        RecyclerView recordGrid = records.get().findViewById(R.id.recyclerview);
        // Polls until at least one GIF-style cell is laid out in the record grid, because the
        // records are listed asynchronously; if none shows within 10 seconds, the test fails.
        for (long end = System.nanoTime() + 10_000_000_000L; cells(recordGrid) < 1; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("no capture records listed");
            idle();
        }
        // The right-hand title text has to be visible before it is clicked; it is the select-all
        // action.
        assertEquals(View.VISIBLE, records.get().findViewById(R.id.titleview_textview_right).getVisibility());
        records.get().findViewById(R.id.titleview_textview_right).performClick(); // select all
        click(records.get(), R.string.actionview_confirm);
        // Confirming finishes the record screen, and its result intent is read straight from its
        // shadow.
        assertTrue(records.get().isFinishing());
        Intent chosen = shadowOf(records.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(records.get()).getResultCode());
        // The chosen list must hold exactly the captured file's path, no more and no fewer.
        assertEquals(Arrays.asList(captured.getAbsolutePath()), chosen.getStringArrayListExtra("intent_data_history_list"));
        // The records' result goes back to the create screen through the intent it started them
        // with.
        shadowOf(create.get()).receiveResult(toRecords, Activity.RESULT_OK, chosen);
        idle();

        create.get().findViewById(R.id.titleview_textview_right).performClick(); // generate
        idle();
        // Generating asks for confirmation; the right button confirms, and creating the GIF then
        // runs until the create screen finishes itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        for (long end = System.nanoTime() + 10_000_000_000L; !create.get().isFinishing(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("no GIF generated");
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(create.get()).getResultCode());
        // The GIF count must have grown by one, and the create screen must report RESULT_OK.
        assertEquals(gifsBefore + 1, GifActivity.getGifCount());
        File gifDir = new File(paths.getWebCameraGifDir());
        // A second .gif file is copied beside the first one found in the GIF folder; the later
        // deletions wait for gifsBefore + 1 and then gifsBefore, one per deletion.
        Files.copy(gifDir.listFiles((dir, name) -> name.endsWith(".gif"))[0].toPath(), new File(gifDir, "copy.gif").toPath());

        // back on the GIF list, the result reloads the grid with the new GIF
        shadowOf(gifs.get()).receiveResult(toCreate, Activity.RESULT_OK, null);
        // The grid is counted against GifActivity.getGifCount() instead of a fixed number, so the
        // copied file and any GIFs already there are included.
        RecyclerView grid = gifs.get().findViewById(R.id.recyclerview);
        for (long end = System.nanoTime() + 10_000_000_000L; cells(grid) != GifActivity.getGifCount(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("GIF grid shows " + cells(grid));
            idle();
        }

        // a GIF deleted from its menu, then the rest through the selection: each progress closes
        cell(grid).performLongClick();
        idle();
        // The menu is a RecyclerView inside the latest popup window; the row whose title equals
        // the delete string is clicked.
        RecyclerView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (app.getString(R.string.menurecycler_menu_delete).equals(((TextView) items.getChildAt(i).findViewById(R.id.textview_title)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        idle();
        // After the menu deletion the count must drop to gifsBefore + 1.
        deleteAndWait(gifsBefore + 1);
        // Tapping a cell's selection area enters selection mode with that cell selected, and the
        // delete action then removes it.
        cell(grid).findViewById(R.id.layout_select).performClick();
        idle();
        click(gifs.get(), R.string.actionview_delete);
        deleteAndWait(gifsBefore);
    }

    /**
     * Lays the grid out through cells() first, then returns the first child holding layout_select;
     * if none does, it throws an AssertionError.
     */
    private static View cell(RecyclerView grid) {
        cells(grid);
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.layout_select) != null) return grid.getChildAt(i);
        throw new AssertionError("no GIF cell");
    }

    /** Confirms the delete dialog; waits for the count and for the progress to close. */
    private static void deleteAndWait(int count) throws Exception {
        // The latest dialog is taken as the delete confirmation, and its right button confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_right).performClick();
        idle(); // the progress opens as the deletion is subscribed
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog that differs from the confirmation must have opened, or else the
        // deletion never started.
        assertTrue(progress != confirm);
        // Both conditions must hold together: the expected count, and the progress dialog closed
        // again; otherwise it fails after 10 seconds and reports both values.
        for (long end = System.nanoTime() + 10_000_000_000L; GifActivity.getGifCount() != count || progress.isShowing(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("GIFs " + GifActivity.getGifCount() + ", progress shown " + progress.isShowing());
            idle();
        }
    }

    /**
     * Forces an exact 1080×8000 measure and layout so the RecyclerView binds its rows without a
     * real frame; only children containing layout_select count as GIF cells.
     */
    private static int cells(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 8000);
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.layout_select) != null) n++;
        return n;
    }

    /**
     * Creates the parent folders as needed and writes an 8×8 ARGB bitmap as a lossless PNG;
     * try-with-resources closes the stream even if compress fails.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Finds views whose text matches the string resource, then walks from each one up its parents
     * to the first view that has a click listener, clicks it and idles. A label inside a clickable
     * container is therefore enough.
     */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) fail("nothing reads " + activity.getString(text));
        for (View f : found) {
            for (View v = f; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    idle();
                    return;
                }
            }
        }
        // This is reached only when text was found but neither it nor any parent has a click
        // listener.
        fail("not clickable: " + activity.getString(text));
    }

    private static void idle() {
        // Advances the main looper's clock by 600 ms, running posted tasks and any delayed ones
        // due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
