/*
 * Walks from Home's More button through MineActivity into CameraActivity, then exercises the photo
 * grid: listing two seeded PNGs, the long-press menu's detail dialog, and selecting both photos to
 * build a GIF through the More action and the speed dialog. Each screen is built from the intent
 * the previous one queued, because Robolectric only records activity starts. Listing and GIF
 * building finish asynchronously, so every wait is a poll of up to 10 s that idles the main looper
 * 600 ms and sleeps 20 ms per round. The rows, pick and clickAction helpers lay out views and find
 * targets by their visible text.
 */
package com.brivanix.kuaiya.web.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.mine.MineActivity;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Remote-camera photos from the "More" tab: the grid, a row's detail, and a GIF of two photos. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void remoteCameraPhotosDetailAndGif() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String dir = StoragePaths.getInstance().getWebCameraDir();
        png(new File(dir, "shot1.png"));
        png(new File(dir, "shot2.png"));
        // The flag is set true here so that the later assertFalse proves opening the camera list
        // clears the new-photo flag.
        SettingPreferences.getInstance().setRemoteCameraHasNewPhoto(true);
        // Counted first, so the final check is relative and holds however many GIFs earlier runs
        // left behind.
        int gifsBefore = GifActivity.getGifCount();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imageview_more).performClick();
        Intent toMine = shadowOf(home).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), toMine.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(MineActivity.class, toMine).setup().get();
        mine.findViewById(R.id.itemview_camera).performClick();
        idle();
        Intent toCamera = shadowOf(mine).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        final RecyclerView grid = camera.findViewById(R.id.recyclerview);
        // 10_000_000_000 ns is a 10 s limit; the loop stops as soon as two selectable rows are
        // laid out.
        for (long end = System.nanoTime() + 10_000_000_000L; rows(grid) < 2; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("photos not listed");
            idle();
        }
        assertFalse(SettingPreferences.getInstance().hasNewRemoteCameraPhoto());

        // a photo's menu: detail shows the photo's detail dialog
        grid.getChildAt(0).performLongClick();
        idle();
        pick(shadowOf(app).getLatestPopupWindow(), app.getString(R.string.menurecycler_menu_detail));
        for (long end = System.nanoTime() + 10_000_000_000L; ShadowDialog.getLatestDialog() == null; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("no detail dialog");
            idle();
        }
        ArrayList<View> named = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, so a label holding
        // either file name satisfies the check.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(named, "shot", View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no detail dialog", named.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // both photos selected → More → GIF → speed → the GIF list
        grid.getChildAt(0).findViewById(R.id.layout_select).performClick();
        grid.getChildAt(1).findViewById(R.id.layout_select).performClick();
        idle();
        clickAction(camera, app.getString(R.string.actionview_more));
        pick(shadowOf(app).getLatestPopupWindow(), app.getString(R.string.comm_gif));
        // Confirms the speed dialog that the GIF item opens; the loop below then waits for the GIF
        // list to be started.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        Intent toGifs = null;
        for (long end = System.nanoTime() + 10_000_000_000L; toGifs == null; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("no GIF list");
            idle();
            toGifs = shadowOf(camera).getNextStartedActivity();
        }
        assertEquals(GifActivity.class.getName(), toGifs.getComponent().getClassName());
        assertEquals(gifsBefore + 1, GifActivity.getGifCount());
    }

    /**
     * Counts photo rows. The grid is measured and laid out at 1080 x 1920 first, because a
     * RecyclerView attaches child views only during layout and nothing else triggers layout here.
     * Only children holding a layout_select view are counted.
     */
    private static int rows(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.layout_select) != null) n++;
        return n;
    }

    /**
     * Taps the popup menu entry whose title equals text exactly, then idles so its action runs.
     * Fails the test when no attached entry matches.
     */
    private static void pick(PopupWindow popup, String text) {
        RecyclerView items = popup.getContentView().findViewById(R.id.recyclerview);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text.equals(((TextView) items.getChildAt(i).findViewById(R.id.textview_title)).getText().toString())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no menu item " + text);
    }

    /**
     * Taps the action-bar item labelled text. Among the views containing the text it keeps only
     * actionview_item_text labels, then climbs the parents to the first one that is clickable and
     * shown. The climb stops at a parent that is not a View, and isShown skips a clickable
     * ancestor that is currently hidden.
     */
    private static void clickAction(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View f : found) {
            if (f.getId() != R.id.actionview_item_text) continue;
            for (View v = f; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners() && v.isShown()) {
                    v.performClick();
                    idle();
                    return;
                }
            }
        }
        fail("nothing clickable reads " + text);
    }

    /**
     * Writes an 8 x 8 PNG at full quality, creating the directory first, so the file is a readable
     * image.
     */
    private static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Advances the main looper's clock 600 ms, running every task due in that span, including
     * delayed ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
