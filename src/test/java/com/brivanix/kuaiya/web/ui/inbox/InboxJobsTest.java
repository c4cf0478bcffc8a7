/*
 * Seeds files with receive, which writes each file and enters it into InboxManager, then drives
 * the inbox screens. It covers Home's inbox icon and the per-category counts; opening, installing
 * and unzipping from the all-files list; browsing and zipping inside the unzipped tab; renaming
 * and deleting through a row's menu and the bar; and building a GIF from received images. A
 * @Before step empties the inbox and the receive directories so every test starts from known
 * counts. Lists fill off the main thread, so checks go through waitFor, which polls for up to 10
 * s, and titles, which reads the laid-out rows in sorted order.
 */
package com.brivanix.kuaiya.web.ui.inbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.inbox.detail.InboxDetailActivity;
import com.brivanix.kuaiya.ws.component.dialog.input.InputDialog;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox: files received into the app's receive directories (entered into InboxManager as the
 * upload handler enters them) seen from Home's inbox icon, per category, and the row actions.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyTheInbox() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The inbox database and the storage root outlive a test (singletons): start each empty.
        // Tests use different names, since a removal the folder watch reports late drops the row
        // of a new file at the same path.
        InboxManager.getInstance().removeFiles(InboxManager.getInstance().listFiles2(0, 0));
        StoragePaths paths = StoragePaths.getInstance();
        // StoragePaths fixes its root when first loaded; file URIs (FileProvider) use this test's root.
        ShadowEnvironment.setExternalStorageDirectory(new File(paths.getRootDir()).getParentFile().toPath());
        // The five receive and archive directories are deleted, so files left by an earlier test
        // are neither counted nor listed again.
        for (String dir : new String[]{paths.getPhotoDir(), paths.getDocumentDir(), paths.getAppDir(), paths.getZipDir(), paths.getUnzipDir()}) {
            com.brivanix.kuaiya.ws.base.file.FileUtils.deleteFile(dir, false);
        }
    }

    @Test
    public void homeInboxIconShowsCountsAndOneCategoryList() throws Exception {
        StoragePaths paths = StoragePaths.getInstance();
        receive(paths.getPhotoDir(), "photo.jpg");
        receive(paths.getDocumentDir(), "report.pdf");
        receive(paths.getDocumentDir(), "notes.txt");
        receive(paths.getAppDir(), "tool.apk");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imageview_inbox).performClick();
        idle();
        Intent toInbox = shadowOf(home).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), toInbox.getComponent().getClassName());
        Activity inbox = Robolectric.buildActivity(InboxActivity.class, toInbox).setup().get();
        ViewGroup rows = inbox.findViewById(R.id.layout_inbox_categories);
        // Index 0 counts all four received files and the two documents give the 2 at index 4. The
        // 1s at indices 1 and 6 are the photo and the apk, and every other category is empty.
        List<String> expected = Arrays.asList("4", "1", "0", "0", "2", "0", "1", "0");
        waitFor(() -> expected.equals(descs(rows)), "counts");

        // Row index 4 is the documents row, and the detail screen receives that same index as
        // intent_data_inbox_pos.
        rows.getChildAt(4).performClick();
        Intent toDocuments = shadowOf(inbox).getNextStartedActivity();
        assertEquals(InboxDetailActivity.class.getName(), toDocuments.getComponent().getClassName());
        assertEquals(4, toDocuments.getIntExtra("intent_data_inbox_pos", -1));
        RecyclerView list = Robolectric.buildActivity(InboxDetailActivity.class, toDocuments).setup().get()
                .findViewById(R.id.recyclerview);
        // titles sorts the names, so they are given here in alphabetical order rather than in
        // screen order.
        waitForTitles(list, "notes.txt", "report.pdf");
    }

    @Test
    public void rowTapsInstallOpenAndUnzipIntoTheUnzippedTab() throws Exception {
        StoragePaths paths = StoragePaths.getInstance();
        receive(paths.getAppDir(), "setup.apk");
        receive(paths.getDocumentDir(), "manual.pdf");
        File zip = new File(paths.getZipDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("inner/readme.txt"));
            out.write("hello".getBytes("UTF-8"));
            out.closeEntry();
        }
        // The zip is registered after its stream is closed, the same way receive enters a finished
        // file.
        InboxManager.getInstance().replaceFile(zip.getAbsolutePath(), zip);

        // Opening the detail screen at position 0 lists every received file at once.
        Activity all = Robolectric.buildActivity(InboxDetailActivity.class,
                new Intent(app, InboxDetailActivity.class).putExtra("intent_data_inbox_pos", 0)).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerview);
        waitForTitles(list, "manual.pdf", "pack.zip", "setup.apk");

        row(list, "setup.apk").performClick();
        // The install intent is read from the application's queue of started activities.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI string doubles as the failure message, so a wrong path shows in the report.
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("setup.apk"));

        row(list, "manual.pdf").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        row(list, "pack.zip").performClick();
        // The archive pack.zip is expected to unpack into a folder named pack inside the unzip
        // directory.
        File extracted = new File(paths.getUnzipDir(), "pack");
        Intent[] next = new Intent[1];
        // Unzipping finishes off the main thread. The loop keeps the intent it pops, because
        // getNextStartedActivity removes it.
        waitFor(() -> (next[0] = shadowOf(all).getNextStartedActivity()) != null, "unzipped tab opened");
        assertTrue(new File(extracted, "inner/readme.txt").isFile());
        // Position 5 with intent_data_goto_unzip set opens the unzipped tab on the same detail
        // screen.
        assertEquals(5, next[0].getIntExtra("intent_data_inbox_pos", -1));
        assertTrue(next[0].getBooleanExtra("intent_data_goto_unzip", false));

        Activity unzipped = Robolectric.buildActivity(InboxDetailActivity.class, next[0]).setup().get();
        // The shown list is searched for instead of using findViewById, which returns the first
        // recyclerview in the tree whether it is visible or not.
        RecyclerView folders = shownList(unzipped.getWindow().getDecorView());
        waitForTitles(folders, "pack");
        // Tapping the folder row enters it, so the same list then shows the folder's contents.
        row(folders, "pack").performClick();
        waitForTitles(folders, "inner");
        TextView path = unzipped.findViewById(R.id.textview_path);
        // The path bar shows the location relative to the unzip directory: /pack after entering
        // pack.
        assertEquals("/pack", path.getText().toString());

        // zip in place: a folder's menu packs it beside itself (with room on the storage)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The stats registered just above give the storage root 100000 total, free and available
        // blocks, so the zip step sees room.
        pickMenu(folders, "inner", R.string.menurecycler_menu_zip);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputDialog, "archive name dialog");
        // Accepts the name the dialog offers; the archive then appears as inner.zip beside the
        // folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitForTitles(folders, "inner", "inner.zip");
        assertTrue(new File(extracted, "inner.zip").isFile());
    }

    @Test
    public void rowMenuRenamesAndDeletesAReceivedFile() throws Exception {
        File pdf = receive(StoragePaths.getInstance().getDocumentDir(), "letter.pdf");
        Activity docs = Robolectric.buildActivity(InboxDetailActivity.class,
                new Intent(app, InboxDetailActivity.class).putExtra("intent_data_inbox_pos", 4)).setup().get();
        RecyclerView list = docs.findViewById(R.id.recyclerview);
        waitForTitles(list, "letter.pdf");

        pickMenu(list, "letter.pdf", R.string.menurecycler_menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edittext_input)).setText("summary");
        // Only the base name summary was typed; the .pdf extension is kept, giving summary.pdf.
        rename.findViewById(R.id.button_right).performClick();
        File renamed = new File(pdf.getParentFile(), "summary.pdf");
        assertTrue(renamed.isFile());
        assertFalse(pdf.exists());
        // This is checked straight after the click, so the database entry must already be renamed
        // by the time the click returns.
        assertEquals(Arrays.asList(renamed), InboxManager.getInstance().listFiles2(4, 0));
        waitForTitles(list, "summary.pdf");

        assertTrue(row(list, "summary.pdf").performLongClick()); // starts the selection: the bar deletes it
        idle();
        barAction(docs, R.string.actionview_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // With no expected titles, this waits until the list has no file rows left.
        waitForTitles(list);
        assertFalse(renamed.exists());
        // Position 0 counts every category, so zero means nothing is left in the inbox.
        assertEquals(0, InboxManager.getInstance().countFiles(0));
    }

    @Test
    public void receivedImagesMakeAGifThroughMore() throws Exception {
        receive(StoragePaths.getInstance().getPhotoDir(), "a.png");
        receive(StoragePaths.getInstance().getPhotoDir(), "b.png");
        Activity images = Robolectric.buildActivity(InboxDetailActivity.class,
                new Intent(app, InboxDetailActivity.class).putExtra("intent_data_inbox_pos", 1)).setup().get();
        RecyclerView grid = images.findViewById(R.id.recyclerview);
        // Waits for two laid-out children, the second with a select area, before both are
        // selected.
        waitFor(() -> lay(grid).getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.layout_select) != null, "two images");
        grid.getChildAt(0).findViewById(R.id.layout_select).performClick();
        grid.getChildAt(1).findViewById(R.id.layout_select).performClick();
        barAction(images, R.string.actionview_more);
        pick(app.getString(R.string.comm_gif));
        // Confirms the GIF dialog opened by the More menu's GIF item.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        Intent[] next = new Intent[1];
        // Polled, because the GIF list is opened only after the dialog's click has returned.
        waitFor(() -> (next[0] = shadowOf(images).getNextStartedActivity()) != null, "GIF list opened");
        assertEquals(GifActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** A file saved into a receive directory and entered into the inbox as the upload handler does. */
    private static File receive(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Names ending in .png get a real 8 x 8 PNG so image code can decode them; every other
            // file is 64 zero bytes.
            if (name.endsWith(".png")) Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[64]);
        }
        InboxManager.getInstance().replaceFile(file.getAbsolutePath(), file);
        return file;
    }

    /** Taps the bottom bar's action with that label. */
    private void barAction(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, app.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the parent of every actionview_item_text label carrying the text, not just the
        // first, then idles once.
        for (View v : found) if (v.getId() == R.id.actionview_item_text) ((View) v.getParent()).performClick();
        idle();
    }

    /**
     * Opens a row's menu through its imageview_menu icon, then taps the entry with the given
     * label.
     */
    private void pickMenu(RecyclerView list, String title, int menuText) {
        row(list, title).findViewById(R.id.imageview_menu).performClick();
        idle();
        pick(app.getString(menuText));
    }

    /**
     * Taps the entry of the most recently shown popup whose title equals text exactly; fails when
     * none does.
     */
    private void pick(String text) {
        RecyclerView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (text.equals(((TextView) item.findViewById(R.id.textview_title)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        fail("no menu item " + text);
    }

    /**
     * Depth-first search for the first shown RecyclerView with id recyclerview; returns null when
     * none is shown.
     */
    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.recyclerview && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the attached row with exactly that title; the error lists the current titles to show
     * what was there.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textview_title);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /**
     * Only rows with both a title and a menu icon count as file rows, which leaves out any child
     * lacking either. Sorting makes comparisons independent of screen order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textview_title);
            if (t != null && list.getChildAt(i).findViewById(R.id.imageview_menu) != null) titles.add(t.getText().toString());
        }
        java.util.Collections.sort(titles);
        return titles;
    }

    /**
     * Reads each category row's desc text in row order; these texts carry the counts.
     */
    private static List<String> descs(ViewGroup rows) {
        List<String> descs = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            descs.add(((TextView) rows.getChildAt(i).findViewById(R.id.itemview_textview_desc)).getText().toString());
        }
        return descs;
    }

    /**
     * The list is laid out again on every poll, so rows added since the last check are attached
     * before titles reads them.
     */
    private static void waitForTitles(RecyclerView list, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        waitFor(() -> want.equals(titles(lay(list))), "rows " + want);
    }

    /**
     * Measures and lays the list out at 1080 x 1920, because a RecyclerView attaches children only
     * during layout; returns the list for chaining.
     */
    private static RecyclerView lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Polls condition each round and fails after 10 s. Each round idles the main looper 600 ms and
     * sleeps 20 ms so other threads can progress.
     */
    private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.call(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            idle();
        }
    }

    /**
     * Advances the main looper 600 ms, running all tasks due by then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
