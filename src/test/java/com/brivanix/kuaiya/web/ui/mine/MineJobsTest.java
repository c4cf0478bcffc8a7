/*
 * Tests the "more" screen reached from Home and the screens its rows open. Each test opens screens
 * with open(), which clicks a view, takes the next started intent, checks its class and builds
 * that activity from it; waits poll for up to 10 seconds, advancing the main looper 50 ms each
 * round. Update checks go to a local product server started with a releases file, whose URL is
 * published as a system property. stopProductServer, run after every test, stops that server,
 * clears the property and drops the notifier singleton so one test's state does not reach the
 * next.
 */
package com.brivanix.kuaiya.web.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.kuaiya.productserver.ProductServer;
import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.aboutus.AboutUsActivity;
import com.brivanix.kuaiya.web.ui.aboutus.BdActivity;
import com.brivanix.kuaiya.web.ui.aboutus.UpdateActivity;
import com.brivanix.kuaiya.web.ui.aboutus.versionchange.VersionChangeActivity;
import com.brivanix.kuaiya.web.ui.aboutus.versionchange.VersionHistoryPref;
import com.brivanix.kuaiya.web.ui.camera.CameraActivity;
import com.brivanix.kuaiya.web.ui.feedback.FeedbackActivity;
import com.brivanix.kuaiya.web.ui.guide.GuideActivity;
import com.brivanix.kuaiya.web.ui.help.CommonProblemActivity;
import com.brivanix.kuaiya.web.ui.help.HelpActivity;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.send.record.SendRecordActivity;
import com.brivanix.kuaiya.web.ui.setting.SettingActivity;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.web.ui.shareFriend.FreeShareActivity;
import com.brivanix.kuaiya.web.ui.shareFriend.ShareActivity;
import com.brivanix.kuaiya.web.ui.useRecord.admob_no.UseRecordActivity;
import com.brivanix.kuaiya.web.ui.useRecord.stats.CameraStats;
import com.brivanix.kuaiya.web.ui.useRecord.stats.FileUseRecord;
import com.brivanix.kuaiya.web.ui.userGuide.UserGuideActivity;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils;
import com.brivanix.kuaiya.ws.component.share.ShareLinkUtils;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.WebShareDbHelper;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The "more" tab and the screens its rows open: guide, help, statistics, recommend, about; the login stub. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * The application context, used to read strings and system services and to edit preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Shared with the settings job test, which reaches its screens the same way. */
    public static void idle() {
        // Runs every task now queued on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with the given message if done has not returned true within 10 seconds; between tries
     * it sleeps 20 ms and advances the looper by 50 ms.
     */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.call(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail(what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call sees the next start.
     * The returned activity is set up through resume with that intent.
     */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static ProductServer productServer;

    /** Runs the product server's stand-in with these releases as the app's server; returns its data folder. */
    public static File startProductServer(String releases) throws Exception {
        // The folder is created under the relative "target" directory, so it depends on the
        // working directory the tests run from.
        File folder = Files.createTempDirectory(new File("target").toPath(), "product-server").toFile();
        Files.write(new File(folder, "releases.json").toPath(), releases.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; getUrl() then reports the one it actually
        // bound.
        productServer = new ProductServer(0, new File(folder, "releases.json"), folder);
        productServer.start();
        System.setProperty("kuaiya.product.server", productServer.getUrl());
        return folder;
    }

    @After
    public void stopProductServer() {
        if (productServer != null) {
            productServer.stop();
        }
        // Cleared whether or not a server ran, so no later test sees a URL from an earlier one.
        System.clearProperty("kuaiya.product.server");
        // the notifier holds the preferences of the test that made it: a found release would outlive its test
        ReflectionHelpers.setStaticField(ShareStateNotifier.class, "instance", null);
    }

    /**
     * Opens Home, idles so its setup finishes, then opens the "more" screen through its icon.
     */
    private static Activity mine() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return open(home, R.id.imageview_more, MineActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads the message text of the newest dialog, which assumes that dialog's layout has
     * textview_message.
     */
    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textview_message);
    }

    @Test
    public void moreTabRowsOpenTheirScreensAndShowBadges() {
        // The new-photo flag is cleared first so the camera badge starts hidden; a taken photo
        // must then show it.
        SettingPreferences.getInstance().setRemoteCameraHasNewPhoto(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity mine = mine();
        View badge = mine.findViewById(R.id.itemview_camera).findViewById(R.id.itemview_view_badge);
        assertEquals(View.GONE, badge.getVisibility());
        CameraEvents.getEvent().notifyPhotoTaken(1, "/x/webcamera_1.png");
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());

        // rows and screens are parallel arrays of nine entries each: clicking rows[i] must start
        // screens[i], and the last row is the title's right icon.
        int[] rows = {R.id.itemview_camera, com.omniashare.airpush.R.id.ev, R.id.itemview_userguide, R.id.itemview_share,
                R.id.itemview_about, R.id.itemview_sendrecord, R.id.itemview_use_record, R.id.itemview_help,
                R.id.titleview_imageview_right};
        // no ad is ever loaded, so the statistics open without the ad banner
        Class<?>[] screens = {CameraActivity.class, FeedbackActivity.class, UserGuideActivity.class, ShareActivity.class,
                AboutUsActivity.class, SendRecordActivity.class, UseRecordActivity.class, HelpActivity.class,
                SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            idle();
            // Each start is taken from the queue in turn, so every click has to start exactly the
            // expected activity.
            assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void userGuideShowsAFunctionsStepsAndScreenshots() throws Exception {
        UserGuideActivity guide = open(mine(), R.id.itemview_userguide, UserGuideActivity.class);
        assertEquals(app.getString(R.string.userguide_title), text(guide, R.id.titleview_textview_title));
        // The link row adds the detail fragment to layout_guide_detail and makes that layout
        // visible.
        guide.findViewById(R.id.itemview_guide_link).performClick();
        idle();
        RecyclerView list = guide.findViewById(R.id.layout_guide_detail).findViewById(R.id.recyclerview);
        waitFor("guide items", () -> list.getChildCount() > 1);
        // The first item is the link function's header.
        assertEquals(app.getString(R.string.guidedetail_link_head_title), text(list.getChildAt(0), com.omniashare.airpush.R.id.ln));

        // The second item's right image opens a viewpager inside the detail page.
        list.getChildAt(1).findViewById(R.id.imageview_right).performClick();
        idle();
        assertNotNull(guide.findViewById(R.id.layout_guide_detail).findViewById(R.id.viewpager));
        // Back first goes to the fragment as a BackPressHandler: it closes the viewpager, and the
        // detail fragment stays under its tag.
        guide.onBackPressed();
        idle();
        assertNull(guide.findViewById(R.id.viewpager));
        assertNotNull(guide.getSupportFragmentManager().findFragmentByTag("guide_detail_fragment_tag"));
        // The title's back calls onBackPressed, which this time removes the detail fragment.
        guide.findViewById(R.id.titleview_layout_left).performClick(); // the title's back
        idle();
        assertNull(guide.getSupportFragmentManager().findFragmentByTag("guide_detail_fragment_tag"));
        // With no detail fragment left, back falls through to the default handling and finishes
        // the guide.
        guide.findViewById(R.id.titleview_layout_left).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void helpAnswersOpensTheGuideAndCommonProblems() {
        HelpActivity help = open(mine(), R.id.itemview_help, HelpActivity.class);
        help.findViewById(R.id.itemview_app_desc).performClick();
        idle();
        // The app-description row shows its answer in a dialog.
        assertEquals(app.getString(R.string.help_A1), dialogText());

        help.findViewById(R.id.itemview_look_guide).performClick();
        Intent guide = shadowOf(help).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The default given is true, so a missing extra would fail the check; the guide must be
        // started with the extra set to false.
        assertFalse(guide.getBooleanExtra("data_goto_home_activity", true));

        CommonProblemActivity problems = open(help, R.id.itemview_problem_camera, CommonProblemActivity.class);
        assertEquals(app.getString(R.string.comm_remote_camera), text(problems, R.id.titleview_textview_title));
        problems.findViewById(R.id.itemview_camera_error).performClick();
        idle();
        assertEquals(app.getString(R.string.comm_problem_camera_error_desc), dialogText());
    }

    /**
     * Opens the usage statistics, waits for five charts, scrolls to the last (position 4) so its
     * holder is bound, and returns that chart's new-count text.
     */
    private static TextView cameraChartBadge(Activity mine) throws Exception {
        UseRecordActivity record = open(mine, R.id.itemview_use_record, UseRecordActivity.class);
        RecyclerView charts = record.findViewById(R.id.recyclerview);
        waitFor("charts", () -> charts.getAdapter() != null && charts.getAdapter().getItemCount() == 5);
        charts.scrollToPosition(4);
        waitFor("camera chart", () -> charts.findViewHolderForAdapterPosition(4) != null);
        return charts.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.textview_new);
    }

    @Test
    public void usageStatisticsShowNewCountBadges() throws Exception {
        ConnectionManager.getInstance().disconnect(); // badges count only while no browser is linked
        Activity mine = mine();
        TextView badge = cameraChartBadge(mine);
        ((Activity) badge.getContext()).onBackPressed();
        CameraEvents.getEvent().notifyPhotoTaken(1, "/x/webcamera_1.png");
        // Reopening rebuilds the charts, so the new count includes the announced photo and shows
        // as "+1".
        badge = cameraChartBadge(mine);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("+1", badge.getText().toString());
        badge.performClick();
        idle();
        // Tapping the badge resets the camera's new-added count to 0.
        assertEquals(0, CameraStats.getInstance().getNewAddedCount());

        // first start of a fresh install without camera photos or GIFs: nothing new
        app.getSharedPreferences("pref_name_remote_camera", 0).edit().clear().commit();
        CameraStats imported = new CameraStats();
        imported.count();
        assertEquals(0, imported.getNewAddedCount());

        // sent files are counted once every send has finished, not again on each refresh before
        SQLiteDatabase db = WebShareDbHelper.getInstance().getWritableDatabase();
        // The upload table is emptied and two rows are inserted, and the send preferences are
        // cleared, so the count starts from this data alone.
        db.delete("table_upload", null, null);
        db.insert("table_upload", null, new UploadItem("a.png", 0, 1, "/x/a.png", "", 2, 1).toContentValues());
        db.insert("table_upload", null, new UploadItem("b.png", 0, 1, "/x/b.png", "", 1, 0).toContentValues());
        app.getSharedPreferences("pref_name_send", 0).edit().clear().commit();
        // After two refreshes the total is still 0, so repeated refreshes add nothing to it.
        FileUseRecord.getInstance().refresh();
        FileUseRecord.getInstance().refresh();
        assertEquals(0, FileUseRecord.getInstance().getTotalCount());
    }

    private ShareActivity share() {
        // An installer package name is set for the app before the share screen opens.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        return open(mine(), R.id.itemview_share, ShareActivity.class);
    }

    @Test
    public void recommendShowsTheLinkQrAndSendsLinkOrApk() throws Exception {
        ShareActivity share = share();
        // The QR code section is visible and its image holds a drawable.
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_qrcode).getVisibility());
        assertNotNull(((ImageView) share.findViewById(com.omniashare.airpush.R.id.dt)).getDrawable());

        share.findViewById(R.id.titleview_imageview_right).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RecyclerView) popup.getContentView().findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        String link = app.getString(R.string.share_link_tip) + ShareLinkUtils.getPrimaryShareLink(AppInfo.getPackageName());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Bluetooth: the app's apk is handed to the system's Bluetooth sender
        share.findViewById(R.id.itemview_share_bluetooth).performClick();
        // The Bluetooth send starts only after asynchronous work; peek waits without taking the
        // intent off the queue.
        waitFor("Bluetooth send", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent bluetooth = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, bluetooth.getAction());
        // The ACTION_SEND intent must carry a stream extra, the app's apk.
        assertNotNull(bluetooth.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void freeShareOpensANetworkAndKeepsTheAdSlotHidden() {
        // The GPS provider is enabled and coarse location granted before the free-share screen
        // opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        FreeShareActivity free = open(share(), R.id.itemview_share_free, FreeShareActivity.class);
        idle();
        // Robolectric has no hotspot: the app turns on Wi-Fi Direct (system boundary)
        assertEquals(app.getString(R.string.comm_wifidirect_opening), dialogText());
        ViewGroup ad = free.findViewById(R.id.layout_ad);
        // The ad slot holds exactly one child, and that child is not visible.
        assertEquals(1, ad.getChildCount());
        assertNotEquals(View.VISIBLE, ad.getChildAt(0).getVisibility());
    }

    private AboutUsActivity about() {
        return open(mine(), R.id.itemview_about, AboutUsActivity.class);
    }

    @Test
    public void aboutShowsVersionPrivacyLinkAndChannel() {
        AboutUsActivity about = about();
        assertEquals(app.getString(R.string.aboutus_version_num, AppInfo.getVersionName()), text(about, R.id.textview_version_name));
        // The GDPR text is not visible on the about screen.
        assertNotEquals(View.VISIBLE, about.findViewById(R.id.textview_gdpr).getVisibility());

        about.findViewById(R.id.textview_privacy_statement).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy statement opens an ACTION_VIEW intent with the URL from the string resource.
        assertEquals(app.getString(R.string.statement_privacy_url_airpush), browser.getDataString());

        // Ten taps on the logo produce exactly one toast, whose text is the channel.
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.imageview_logo).performClick();
        }
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(ChannelUtils.getChannel(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckReportsTheUnreachableServer() throws Exception {
        UpdateActivity update = open(about(), R.id.itemview_update, UpdateActivity.class);
        // No product server is started in this test, so the check ends with the network-error text
        // and the update button stays hidden.
        waitFor("network error", () -> text(update, R.id.textview_check_state).equals(app.getString(R.string.comm_network_error)));
        assertEquals(View.GONE, update.findViewById(R.id.button_update).getVisibility());
    }

    /** This app's releases with these version codes, as the releases file lists them. */
    private static String releases(int... codes) throws Exception {
        // Builds the releases file: an object keyed by the package name whose "releases" array has
        // one entry per code; releases(5), for example, gives versionCode 5, versionName "v5" and
        // description "Changes in v5".
        JSONArray list = new JSONArray();
        for (int code : codes) {
            list.put(new JSONObject().put("versionCode", code).put("versionName", "v" + code)
                    .put("description", "Changes in v" + code).put("downloadUrl", "https://example.com/v" + code + ".apk"));
        }
        return new JSONObject().put(AppInfo.getPackageName(), new JSONObject().put("releases", list)).toString();
    }

    @Test
    public void updateCheckShowsTheNewerReleaseAndOpensItsDownload() throws Exception {
        // Offering the installed code and the next one should make the check report the next
        // version's name.
        int next = AppInfo.getVersionCode() + 1;
        startProductServer(releases(next - 1, next));
        UpdateActivity update = open(about(), R.id.itemview_update, UpdateActivity.class);
        String found = app.getString(R.string.comm_update_new_version_info, "v" + next);
        waitFor("new version", () -> text(update, R.id.textview_check_state).equals(found));
        assertEquals("Changes in v" + next, text(update, R.id.textview_update_info));
        update.findViewById(R.id.button_update).performClick();
        // The update button starts an intent whose data is the newer release's download URL.
        assertEquals("https://example.com/v" + next + ".apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckWithOnlyTheInstalledReleaseSaysNewest() throws Exception {
        // A releases file with only the installed code leads to the already-newest text and a
        // hidden button.
        startProductServer(releases(AppInfo.getVersionCode()));
        UpdateActivity update = open(about(), R.id.itemview_update, UpdateActivity.class);
        String newest = app.getString(R.string.comm_update_already_newest_version);
        waitFor("newest", () -> text(update, R.id.textview_check_state).equals(newest));
        assertEquals(View.GONE, update.findViewById(R.id.button_update).getVisibility());
    }

    @Test
    public void versionHistoryListsVersionsNewestFirstAndClearsTheBadge() throws Exception {
        // the row is hidden on the about screen; its click handler is what would open the history
        VersionChangeActivity history = open(about(), R.id.itemview_history_version, VersionChangeActivity.class);
        RecyclerView cards = history.findViewById(R.id.recyclerview);
        waitFor("cards", () -> cards.getChildCount() > 0);
        // The history lists 28 cards, with the 2.0 title first, so the newest version comes first.
        assertEquals(28, cards.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.history_2_0_title), text(cards.getChildAt(0), R.id.textview_version));
        // The first card shows a badge; leaving the screen with back marks the history as seen.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.view_badge).getVisibility());
        history.onBackPressed();
        assertTrue(VersionHistoryPref.getInstance().isHistorySeen());
    }

    @Test
    public void businessContactCopiesTheAddressOrComposesAMail() {
        BdActivity bd = open(about(), R.id.itemview_bd, BdActivity.class);
        // The copy button puts the contact email on the clipboard and confirms it with a toast.
        bd.findViewById(R.id.fab_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.bd_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.bd_email_copied), ShadowToast.getTextOfLatestToast());

        bd.findViewById(R.id.button_contact_us).performClick();
        Intent mail = shadowOf(bd).getNextStartedActivity();
        // Contact starts an ACTION_SENDTO intent whose data's scheme-specific part is the email
        // address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.bd_email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void loginFormDoesNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pressing login starts no activity and leaves the screen open.
        login.findViewById(R.id.button_login).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
