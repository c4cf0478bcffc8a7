/*
 * Robolectric tests that drive the send screens through their real views. Each test builds
 * activities, finds views by their shown text across every window, taps them and advances the main
 * looper until background loading settles. setUp builds one storage volume with a fixed set of
 * small files registered in TestMediaStore, and clears FileProvider's cached roots and the upload
 * table so no test sees another's state. tearDown destroys the activities made through open() and
 * drops the connection and socket client 4. link() installs a proxy socket as client 4 that
 * records every string sent into offered. Send tests check those strings alongside the records
 * UploadManager keeps.
 */
package com.brivanix.kuaiya.web.ui.send;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.TestMediaStore;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.inbox.InboxActivity;
import com.brivanix.kuaiya.web.ui.link.LinkActivity;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardNotifier;
import com.brivanix.kuaiya.web.ui.mine.MineActivity;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.record.SendRecordActivity;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.HeaderFooterWrapperAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.WebShareDbHelper;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.upload.FileUploadNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The send area's jobs: the type lists SendMediaActivity hosts, their row and bulk actions, the send record and the upload service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendJobsTest.QuietFileObserver.class)
public class SendJobsTest {

    /**
     * Test host part: Robolectric's FileObserver keeps an inotify instance per observer for the
     * whole run (128 per user on this machine, shared by parallel runs); these jobs do not rest on
     * folder-change events, so observers watch nothing here.
     */
    @Implements(FileObserver.class)
    public static class QuietFileObserver {
        /**
         * Robolectric runs this in place of the real constructor body, so an observer built from a
         * path creates no inotify instance.
         */
        @Implementation
        protected void __constructor__(String path, int mask) {
        }

        /**
         * The constructor that takes a list of files is silenced the same way, so neither
         * constructor reaches the platform watcher.
         */
        @Implementation
        protected void __constructor__(List<File> files, int mask) {
        }

        /**
         * Starting does nothing, so no folder-change event is ever delivered to code under test.
         */
        @Implementation
        protected void startWatching() {
        }

        /**
         * Stopping does nothing as well; with nothing started there is nothing to release.
         */
        @Implementation
        protected void stopWatching() {
        }
    }

    /**
     * The Robolectric application; the static helpers reach the same object through
     * RuntimeEnvironment.getApplication().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test method, so this list starts empty in each test; link()'s
     * proxy appends each string payload passed to send.
     */
    private final List<String> offered = new ArrayList<>();
    /**
     * Only controllers made by open() land here, so only those activities are paused, stopped and
     * destroyed after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The storage volume root, derived in setUp from the app's external files folder.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Installed before any TestMediaStore.add call below, so every file written in setUp is
        // registered with it.
        TestMediaStore.install();
        // Both storage permissions start granted; tileAsksForStorageThenOpensTheTypeList denies
        // write again to force the request flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One storage volume as on a device: its root holds the app's Android/data folder and the user's files.
        String files = app.getExternalFilesDirs(null)[0].getAbsolutePath();
        // For example, a files folder of /s/v/Android/data/p/files gives /s/v as the root. A path
        // without "/Android/data/" gives indexOf -1, and substring then throws.
        root = new File(files.substring(0, files.indexOf("/Android/data/")));
        // Environment.getExternalStorageDirectory() now answers with this root, so the app's
        // storage paths and the test's files agree.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Registers block counts for the root, so StatFs queries the app makes there return
        // nonzero totals instead of failing on an unknown path.
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        // Ten files of 1024 zero bytes each. Tests count on this exact set: for example, one PDF,
        // one text file, two pngs under Pictures and one jpg under DCIM/Camera.
        for (String path : new String[]{"DCIM/Camera/a.jpg", "Pictures/b.png", "Pictures/c.png", "Music/song.mp3",
                "Movies/m1.mp4", "Movies/m2.mp4", "Other/x.mp4", "Documents/report.pdf", "Documents/notes.txt", "Download/tool.apk"}) {
            // put also creates the parent folders and registers the file with TestMediaStore.
            put(path, 1024);
        }
        // A real archive with one entry, so unzipping it in the archive tests produces a "pack"
        // folder.
        File zip = new File(root, "Download/pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("inside.txt"));
            out.write("zipped".getBytes());
        }
        // Registered after the try block has closed the stream, so the finished zip is on disk
        // when it is added.
        TestMediaStore.add(zip);
        // FileProvider keeps the roots of the first test that used it: give it this test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so get(null) reads it. Clearing the map makes FileProvider
        // build its roots again against this test's root.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the upload database outlives a test (a singleton): start each test without records
        WebShareDbHelper.getInstance().getWritableDatabase().delete("table_upload", null, null);
    }

    @After
    public void tearDown() {
        // Runs the lifecycle backwards from setup(): pause, then stop, then destroy.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        // Without this, the next test would start linked; sendingNeedsALinkedBrowser relies on
        // beginning unconnected.
        ConnectionManager.getInstance().disconnect();
        // Removes the proxy socket link() registered under client id 4.
        RemoteControlManager.getInstance().removeClient(4, RemoteControlManager.getInstance().getClient(4));
    }

    // ---- jobs

    @Test
    public void tileAsksForStorageThenOpensTheTypeList() {
        // Denied before Home is built, so tapping a tile has to ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built directly rather than through open(), so tearDown does not destroy it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taps the home tile whose label is "Documents".
        tap("Documents");
        // Only the write permission is requested, and as a one-element array.
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        shadowOf(home).getNextStartedActivity(); // the system's permission screen
        // The shadow grant comes before the result, so any check the activity makes while handling
        // the result sees the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(home, true);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The Documents tile opens the send screen at position 11, the same value media(11) uses
        // in documentCategoryListsItsFiles.
        assertEquals(11, next.getIntExtra("intent_data_send_pos", -1));
        // open() builds SendMediaActivity with this intent's extras.
        open(next);
        // Each category row counts its files from setUp: report.pdf makes PDF 1 and notes.txt
        // makes Text 1.
        assertEquals("1", ((TextView) row("PDF").findViewById(R.id.textview_num)).getText().toString());
        assertEquals("1", ((TextView) row("Text").findViewById(R.id.textview_num)).getText().toString());
    }

    @Test
    public void homeBadgesFollowMessagesUploadsAndNotices() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The unread flag is set first and then the listeners are notified, so the message badge
        // reads the new state.
        ClipboardManager.getInstance().setHasUnreadMessage(true);
        ClipboardNotifier.getInstance().notifyListeners();
        FileUploadNotifier.getInstance().notifyFileUploaded("upload", true);
        // Both badges appear only after the main looper runs, so the test waits for them rather
        // than asserting at once.
        waitFor(() -> home.findViewById(R.id.badge_message).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.badge_inbox).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.imageview_inbox).performClick();
        // Asserted without waiting: the click itself hides the inbox badge before InboxActivity is
        // started.
        assertEquals(View.GONE, home.findViewById(R.id.badge_inbox).getVisibility());
        assertEquals(InboxActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedImagesAreOfferedToTheBrowser() {
        // Linking first sends the selection to the proxy socket instead of the link screen.
        link();
        open(media(13));
        pick("b.png");
        pick("c.png");
        action(R.string.actionview_send);
        UploadItem item = waitForRecord();
        // A multi-file selection is recorded with type 1, as in
        // bottomBarSendsAndDeletesTheSelection. A folder sent from its row menu gets type 2 below.
        assertEquals(1, item.type);
        assertEquals(1, item.uploadPos);
        // The offered text itself is used as the failure message, so a mismatch shows what was
        // sent.
        assertTrue(offered.get(0), offered.get(0).contains("b.png") && offered.get(0).contains("c.png"));
    }

    @Test
    public void cameraTabShowsTheCameraPhotos() {
        open(media(13));
        tap(app.getString(R.string.comm_camera));
        // Only DCIM/Camera/a.jpg lies under a camera folder, so the camera tab holds exactly that
        // photo.
        waitFor(() -> photos().equals(Collections.singletonList("a.jpg")));
    }

    @Test
    public void galleryFolderOpensAndSendsItsImages() {
        link();
        Activity a = open(media(13));
        tap(app.getString(R.string.comm_gallery));
        // Sends the whole Pictures folder from its row menu rather than picking single photos.
        menu("Pictures", R.string.menurecycler_menu_send);
        UploadItem item = waitForRecord();
        assertEquals(2, item.type);
        // A folder send records the folder's own absolute path, not the paths of its images.
        assertEquals(new File(root, "Pictures").getAbsolutePath(), item.path);
        tap("Pictures");
        // Tapping the folder row starts a folder screen carrying the folder path as an extra.
        Intent folder = shadowOf(a).getNextStartedActivity();
        assertEquals(new File(root, "Pictures").getAbsolutePath(), folder.getStringExtra("intent_data_image_folder_path"));
        open(folder);
        // Both pngs of Pictures show; a.jpg from DCIM does not.
        waitFor(() -> photos().size() == 2 && photos().containsAll(Arrays.asList("b.png", "c.png")));
    }

    @Test
    public void deletingAFolderOrAnArtistClosesItsProgress() {
        open(media(13));
        tap(app.getString(R.string.comm_gallery));
        menu("Pictures", R.string.menurecycler_menu_delete);
        // The right button confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // Read right after the confirm, so this is the progress dialog the delete opened; the wait
        // then needs both the file gone and that dialog dismissed.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !new File(root, "Pictures/b.png").exists() && !progress.isShowing());

        // media(10) shows video folders, where "Movies" is a row (see videoFoldersAndOtherVideos).
        open(media(10));
        menu("Movies", R.string.menurecycler_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        android.app.Dialog videoProgress = ShadowDialog.getLatestDialog();
        waitFor(() -> !new File(root, "Movies/m1.mp4").exists() && !videoProgress.isShowing());

        open(media(12));
        tap(app.getString(R.string.comm_artist));
        // The artist name comes from the first row, so the test does not depend on what artist
        // TestMediaStore reports for song.mp3.
        menu(((TextView) firstRow().findViewById(R.id.textview_title)).getText().toString(), R.string.menurecycler_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        android.app.Dialog artistProgress = ShadowDialog.getLatestDialog();
        waitFor(() -> !new File(root, "Music/song.mp3").exists() && !artistProgress.isShowing());
    }

    @Test
    public void selectedImagesMakeAGif() throws Exception {
        // The setUp images are zero bytes and cannot be decoded, so both are overwritten with real
        // 8x8 PNGs before the GIF is made.
        for (String name : new String[]{"b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(root, "Pictures/" + name))) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Activity a = open(media(13));
        pick("b.png");
        pick("c.png");
        action(R.string.actionview_more);
        tap(app.getString(R.string.comm_gif));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // A one-element array lets the lambda below store the started intent for the assertions
        // after the wait.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(com.brivanix.kuaiya.web.ui.gif.GifActivity.class.getName(), next[0].getComponent().getClassName());
        // The GIF is written into the web camera GIF folder under the name webshare1.gif and must
        // not be empty.
        assertTrue(new File(StoragePaths.getInstance().getWebCameraGifDir(), "webshare1.gif").length() > 0);
    }

    @Test
    public void pickModeReturnsTheChosenImages() {
        // The pick-mode extra turns the grid into a chooser that returns a result instead of
        // sending.
        Activity a = open(media(13).putExtra("intent_data_image_is_pick_image", true));
        pick("b.png");
        // The title's right text shows once an image is picked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.titleview_textview_right).getVisibility());
        a.findViewById(R.id.titleview_textview_right).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result lists absolute paths; only b.png was picked.
        assertEquals(Collections.singletonList(new File(root, "Pictures/b.png").getAbsolutePath()),
                shadowOf(a).getResultIntent().getStringArrayListExtra("intent_data_image_picked_imagelist"));
    }

    @Test
    public void allFilesBrowsesFoldersAndZipsOneInPlace() {
        Activity a = open(media(0));
        // Opens the Documents folder; waiting for report.pdf confirms the list is inside it.
        tap("Documents");
        text("report.pdf");
        // Tapping the path bar goes back up to the root, where Documents is a row that can be
        // ticked.
        tap(a.findViewById(R.id.textview_path));
        check("Documents");
        action(R.string.actionview_more);
        tap(app.getString(R.string.actionview_zip));
        // Zipping shows a dialog only after background work, so the test waits for it to be shown
        // before confirming.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        text("Documents.zip");
        // The archive lands beside the folder, in the storage root, named after it.
        assertTrue(new File(root, "Documents.zip").isFile());
    }

    @Test
    public void apkListOffersInstall() {
        open(media(6));
        menu("tool.apk", R.string.menurecycler_menu_install);
        // The install intent is read from the application's started activities, not the
        // activity's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getDataString(), install.getDataString().endsWith("tool.apk"));
    }

    @Test
    public void bigFilesFollowTheSizeFilterAndAreDeleted() throws Exception {
        File big = new File(root, "Movies/big.mkv");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // A sparse file of 11 × 1024 × 1024 = 11,534,336 bytes. It passes a 10 MB size filter
            // but not 50 MB, so it only shows after the filter is changed.
            f.setLength(11 * 1024 * 1024);
        }
        TestMediaStore.add(big);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.itemview_clean)); // Home's clean-up row, through the storage permission
        Intent clean = shadowOf(home).getNextStartedActivity();
        // The clean-up row opens the send screen at position 9.
        assertEquals(9, clean.getIntExtra("intent_data_send_pos", -1));
        open(clean);
        tap(app.getString(R.string.comm_file_big));
        // The filter label first reads "50 MB"; tapping it offers other sizes.
        tap(text("50 MB"));
        tap("10 MB");
        // The middle button confirms the chosen size.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_middle).performClick();
        menu("big.mkv", R.string.menurecycler_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitFor(() -> !big.exists());
    }

    @Test
    public void unusedApksShowTheirActionBarAndAreSearched() throws Exception {
        // apks of the app itself, at the installed version: unused
        for (String name : new String[]{"copy.apk", "second.apk"}) {
            File apk = new File(root, "Download/" + name);
            // The packaged resources built for this test run are copied in as the app's own apk.
            Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
            TestMediaStore.add(apk);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.itemview_clean));
        Activity clean = open(shadowOf(home).getNextStartedActivity());
        // Both copies are listed, in name order.
        waitFor(() -> titles().equals(Arrays.asList("copy.apk", "second.apk")));
        // The bottom action container shows on this list without any row being selected first.
        assertEquals(View.VISIBLE, clean.findViewById(R.id.layout_menurecycler_bottom_container).getVisibility());
        ((EditText) clean.findViewById(R.id.dmsearchview_edittext)).setText("sec");
        // Typing "sec" narrows the list to second.apk alone.
        waitFor(() -> titles().equals(Collections.singletonList("second.apk")));
    }

    @Test
    public void artistRowOpensItsSongs() {
        Activity a = open(media(12));
        tap(app.getString(R.string.comm_artist));
        // Tapping an artist row opens that artist's songs, at position 2.
        tap(firstRow());
        Intent songs = shadowOf(a).getNextStartedActivity();
        assertEquals(2, songs.getIntExtra("intent_data_send_pos", -1));
        open(songs);
        text("song.mp3");
    }

    @Test
    public void documentCategoryListsItsFiles() {
        Activity a = open(media(11));
        tap("PDF");
        Intent list = shadowOf(a).getNextStartedActivity();
        // The PDF category opens the send screen at position 4.
        assertEquals(4, list.getIntExtra("intent_data_send_pos", -1));
        open(list);
        waitFor(() -> titles().equals(Collections.singletonList("report.pdf")));
    }

    @Test
    public void videoFoldersAndOtherVideos() {
        Activity a = open(media(10));
        // Movies is shown as a video folder.
        text("Movies");
        tap(app.getString(R.string.comm_other_video));
        Intent other = shadowOf(a).getNextStartedActivity();
        // The other-videos entry opens position 3.
        assertEquals(3, other.getIntExtra("intent_data_send_pos", -1));
        open(other);
        // Other/x.mp4 is listed by its title "x", without the extension.
        waitFor(() -> titles().equals(Collections.singletonList("x")));
    }

    @Test
    public void archiveUnzipsIntoTheUnzippedTab() {
        open(media(7));
        menu("pack.zip", R.string.menurecycler_menu_unzip);
        // The archive unzips into a "pack" entry, and the unzipped tab becomes the selected one.
        text("pack");
        assertTrue(text(app.getString(R.string.comm_unzipped)).isSelected());
    }

    @Test
    public void archiveOpenedFromAnotherAppIsUnzipped() {
        // The same screen opened with ACTION_VIEW on the zip's file URI unzips it as well.
        open(media(7).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(root, "Download/pack.zip"))));
        text("pack");
        assertTrue(text(app.getString(R.string.comm_unzipped)).isSelected());
    }

    @Test
    public void appGridSendsAndUninstalls() {
        link();
        Activity apps = open(media(5));
        // The grid lists this test app by its label.
        String name = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        // Tapping the app tile opens its menu; the menu entries are then tapped by their labels.
        tap(name);
        tap(app.getString(R.string.menurecycler_menu_send));
        UploadItem item = waitForRecord();
        // The app send is recorded with upload position 5 and the package name as its path.
        assertEquals(5, item.uploadPos);
        assertEquals(app.getPackageName(), item.path);
        // The "\/" sequences are turned back into "/" first, because the sent text escapes
        // slashes; the app's installed apk path must appear in it.
        assertTrue(offered.get(0), offered.get(0).replace("\\/", "/").contains(app.getApplicationInfo().sourceDir));
        tap(name);
        tap(app.getString(R.string.menurecycler_menu_bluetooth)); // the installed apk, through the file provider
        assertEquals(Intent.ACTION_SEND, shadowOf(apps).getNextStartedActivity().getAction());
        tap(name);
        tap(app.getString(R.string.menurecycler_menu_uninstall));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Uninstall asks the system with a package: URI for this app.
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }

    @Test
    public void rowMenuSendsRenamesAndDeletes() {
        link();
        open(media(4));
        menu("notes.txt", R.string.menurecycler_menu_send);
        // The row-menu send records the file's absolute path.
        assertEquals(new File(root, "Documents/notes.txt").getAbsolutePath(), waitForRecord().path);
        menu("notes.txt", R.string.menurecycler_menu_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_input)).setText("memo");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // The rename keeps the .txt extension: "memo" gives memo.txt.
        assertTrue(new File(root, "Documents/memo.txt").isFile());
        menu("report.pdf", R.string.menurecycler_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitFor(() -> !new File(root, "Documents/report.pdf").exists());
    }

    @Test
    public void bottomBarSendsAndDeletesTheSelection() {
        link();
        Activity a = open(media(4));
        // Waiting for a row first means select-all acts on a loaded list.
        text("report.pdf");
        a.findViewById(R.id.titleview_imageview_select_all).performClick();
        action(R.string.actionview_send);
        UploadItem item = waitForRecord();
        assertEquals(1, item.type);
        // Select all put both Documents files into one record.
        assertEquals(2, item.getPaths().size());
        // Only report.pdf is ticked for the delete, and the test expects notes.txt to stay.
        check("report.pdf");
        action(R.string.actionview_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitFor(() -> !new File(root, "Documents/report.pdf").exists());
        assertTrue(new File(root, "Documents/notes.txt").exists());
    }

    @Test
    public void searchFiltersAndSortOrders() {
        // Dated a minute ahead, report.pdf becomes the newest file regardless of when setUp wrote
        // it.
        assertTrue(new File(root, "Documents/report.pdf").setLastModified(System.currentTimeMillis() + 60_000));
        Activity a = open(media(4));
        // The default order is by date.
        waitFor(() -> titles().equals(Arrays.asList("report.pdf", "notes.txt"))); // newest first
        EditText search = a.findViewById(R.id.dmsearchview_edittext);
        search.setText("rep");
        waitFor(() -> titles().equals(Collections.singletonList("report.pdf")));
        // Clearing the search brings both files back.
        search.setText("");
        waitFor(() -> titles().size() == 2);
        // The search bar's right icon opens the sort choices; choosing by file name puts notes.txt
        // first.
        tap(a.findViewById(R.id.dmsearchview_imageview_right));
        tap(app.getString(R.string.comm_file_name));
        waitFor(() -> titles().equals(Arrays.asList("notes.txt", "report.pdf")));
    }

    @Test
    public void sendRecordListsResendsAndDeletesEarlierSends() {
        link();
        // Sends once directly, which makes the record the send-record screen lists.
        UploadManager.getInstance().sendFile(new File(root, "Documents/notes.txt"), 4);
        // Drops the first send's offer, so the wait below counts only the resend.
        offered.clear();
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.itemview_sendrecord).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(SendRecordActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SendRecordActivity.class, next).setup();
        menu("notes.txt", R.string.menurecycler_menu_send);
        waitFor(() -> offered.size() == 1);
        // A resend reuses the existing record instead of adding a second one.
        assertEquals(1, UploadManager.getInstance().getRecords().size());
        menu("notes.txt", R.string.menurecycler_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitFor(() -> UploadManager.getInstance().getRecords().isEmpty());
    }

    @Test
    public void sendingNeedsALinkedBrowser() {
        BaseActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Location permission is granted and GPS enabled before the checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With no connection, ensureConnected returns true and the link screen is started once the
        // looper runs.
        assertTrue(UploadManager.ensureConnected(home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ConnectionManager.getInstance().connect("127.0.0.1");
        // Connected but without a socket client, it still returns true and shows the not-connected
        // toast.
        assertTrue(UploadManager.ensureConnected(home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.send_websocket_not_connect), ShadowToast.getTextOfLatestToast());
        link();
        // With the proxy socket linked it returns false, and sending goes ahead.
        assertFalse(UploadManager.ensureConnected(home));
        File file = new File(root, "Documents/report.pdf");
        UploadManager.getInstance().sendFile(file, 4);
        assertEquals(file.getAbsolutePath(), UploadManager.getInstance().getRecords().get(0).path);
        // The slash escapes are undone before checking that the offer contains the file's absolute
        // path.
        assertTrue(offered.get(0), offered.get(0).replace("\\/", "/").contains(file.getAbsolutePath()));
    }

    // ---- helpers

    private File put(String path, int size) throws Exception {
        // The file is written as size zero bytes, its parent folders are created, and it is
        // registered with TestMediaStore.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        TestMediaStore.add(file);
        return file;
    }

    /** A linked browser whose send-to-browser socket records what the phone offers. */
    private void link() {
        // Connects to the loopback address and starts the remote control manager before the client
        // is added.
        ConnectionManager.getInstance().connect("127.0.0.1");
        RemoteControlManager.getInstance().start();
        // The socket is a dynamic proxy, so no network is used: every interface call lands in the
        // handler below.
        RemoteControlManager.getInstance().addClient(4, (WebSocket) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebSocket.class}, (proxy, method, args) -> {
                    // Only String payloads are recorded; binary sends are ignored.
                    if (method.getName().equals("send") && args[0] instanceof String) offered.add((String) args[0]);
                    // isOpen answers true, other boolean methods false and everything else null,
                    // so a method returning another primitive type would throw when null is
                    // unboxed.
                    return method.getName().equals("isOpen") ? Boolean.TRUE : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
    }

    private UploadItem waitForRecord() {
        // Returns element 0 of getRecords() once the list is non-empty.
        waitFor(() -> !UploadManager.getInstance().getRecords().isEmpty());
        return UploadManager.getInstance().getRecords().get(0);
    }

    private Intent media(int pos) {
        // The position extra picks which list SendMediaActivity shows.
        return new Intent(app, SendMediaActivity.class).putExtra("intent_data_send_pos", pos);
    }

    private Activity open(Intent intent) {
        // This always builds SendMediaActivity, whatever component the intent names, and setup()
        // takes it through create, start, resume and visible.
        ActivityController<SendMediaActivity> controller = Robolectric.buildActivity(SendMediaActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private void answerPermission(Activity activity, boolean granted) {
        // Answers with the request code the activity used, so the activity matches the result to
        // its own request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The result handler may start activities or load lists, so the looper is advanced before
        // the test goes on.
        settle();
    }

    private static void settle() {
        // Three rounds of 200 ms looper time, 600 ms in all, each followed by a 10 ms real sleep
        // so background threads can post results.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            // The deadline is 10,000,000,000 ns, 10 s of real time. The condition is checked
            // before every round, so one already true costs no wait.
            for (long end = System.nanoTime() + 10_000_000_000L; !condition.call(); sleep()) {
                // fail throws an AssertionError, which is not an Exception, so it passes the catch
                // below unchanged.
                if (System.nanoTime() > end) fail("timed out");
                // Each round advances the looper by 50 ms, then the loop sleeps 10 ms of real
                // time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition itself come out as assertion failures.
            throw new AssertionError(e);
        }
    }

    /** Windows on screen, newest first (dialogs and popups over their activity). */
    private static List<View> windows() {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        List<View> views = new ArrayList<>();
        // Inserting at index 0 reverses the order in which the roots are returned.
        for (String name : g.getViewRootNames()) views.add(0, g.getRootView(name));
        return views;
    }

    private static TextView find(View v, String text, int id) {
        // A hidden view and its whole subtree are skipped, so text on an inactive tab or a
        // dismissed dialog never matches.
        if (!v.isShown()) return null;
        // An id of 0 matches any id; otherwise the view's id must equal it as well as its text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (id == 0 || v.getId() == id)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first in child order; the first match wins.
                TextView found = find(((ViewGroup) v).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown text, waited for (lists load in the background). */
    private static TextView text(String text) {
        return text(text, 0);
    }

    private static TextView text(String text, int id) {
        TextView[] found = new TextView[1];
        waitFor(() -> {
            // Windows are searched newest first, so a dialog's text is found before the same text
            // on the activity under it.
            for (View w : windows()) if ((found[0] = find(w, text, id)) != null) return true;
            return false;
        });
        return found[0];
    }

    private static void tap(String text) {
        tap(text(text));
    }

    private static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Settling after each tap lets the screen the tap opens or updates appear before the next
        // step.
        settle();
    }

    private static View row(String title) {
        View v = text(title);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Ticks the row's check box. */
    private static void check(String title) {
        // The row's select image does the ticking, not a click on the row itself.
        row(title).findViewById(R.id.imageview_select).performClick();
        settle();
    }

    private static View firstRow() {
        RecyclerView list = shownList();
        // Waits for a child that holds a title, as the first child may not be a titled row until
        // the list has loaded.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.textview_title) != null);
        return list.getChildAt(0);
    }

    private static void menu(String title, int action) {
        View row = row(title);
        View icon = row.findViewById(R.id.imageview_menu);
        // Rows show either a menu icon or nothing; without a visible icon the menu opens by long
        // press.
        if (icon != null && icon.isShown()) icon.performClick(); else row.performLongClick();
        settle();
        // The menu entry is then found and tapped by its label.
        tap(RuntimeEnvironment.getApplication().getString(action));
    }

    private static void action(int label) {
        // Limited to the bottom bar's item text id, so labels such as send are not matched in a
        // row menu.
        tap(text(RuntimeEnvironment.getApplication().getString(label), R.id.actionview_item_text));
    }

    private static RecyclerView shownList() {
        for (View w : windows()) {
            // Windows come newest first, so a list inside a dialog wins over the activity's list.
            RecyclerView list = shownList(w);
            if (list != null) return list;
        }
        throw new AssertionError("no list");
    }

    private static RecyclerView shownList(View v) {
        if (!v.isShown()) return null;
        // Only RecyclerViews with the recyclerview id count.
        if (v instanceof RecyclerView && v.getId() == R.id.recyclerview) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row titles of the shown list. */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = shownList();
        // Only children currently laid out are read, and a child without a title view is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textview_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Names of the items of the shown list (photo cells have no text). */
    private static List<String> photos() {
        List<String> names = new ArrayList<>();
        // Every data item of the shown list is taken to be a File.
        for (Object item : items(shownList())) names.add(((File) item).getName());
        return names;
    }

    private static List<?> items(RecyclerView list) {
        try {
            // The wrapper's inner adapter holds the data; reflection reads it.
            Field inner = HeaderFooterWrapperAdapter.class.getDeclaredField("mAdapter");
            inner.setAccessible(true);
            // This fails unless the list's adapter is a HeaderFooterWrapperAdapter around a
            // SelectableAdapter.
            return ((SelectableAdapter<?>) inner.get(list.getAdapter())).getData();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ticks the photo's check area. */
    private static void pick(String name) {
        RecyclerView grid = shownList();
        // The grid loads in the background, so it waits until the photo is in the data.
        waitFor(() -> photos().contains(name));
        // Header rows shift adapter positions: with one header, data index 0 is adapter position
        // 1.
        int position = photos().indexOf(name) + ((HeaderFooterWrapperAdapter) grid.getAdapter()).getHeaderCount();
        // The photo's holder must be laid out; otherwise findViewHolderForAdapterPosition returns
        // null.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_select).performClick();
        settle();
    }
}
