/*
 * Drives the settings and feedback screens end to end under Robolectric, starting from the "more"
 * screen and following each row to the screen it opens. The shared helpers come from MineJobsTest.
 * `open` takes a starting activity, a view id and the expected screen class, and returns that
 * screen. `idle` and `waitFor` let background work finish before a check runs. The language, the
 * grid size, the EEA switch and the stored feedback outlive a single test through their managers
 * and data sources. That is why tests put settings back, and why the feedback checks compare
 * counts taken before and after.
 */
package com.brivanix.kuaiya.web.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.aboutus.AboutUsActivity;
import com.brivanix.kuaiya.web.ui.feedback.FeedbackActivity;
import com.brivanix.kuaiya.web.ui.feedback.FeedbackManager;
import com.brivanix.kuaiya.web.ui.feedback.lookfeedback.LookFeedbackActivity;
import com.brivanix.kuaiya.web.ui.feedback.lookfeedback.LookFeedbackDataSource;
import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.web.ui.feedback.model.UserInfo;
import com.brivanix.kuaiya.web.ui.feedback.selecttype.SelectTypeActivity;
import com.brivanix.kuaiya.web.ui.feedback.setting.FbsActivity;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.mine.MineActivity;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageManager;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageUtils;
import com.brivanix.kuaiya.web.ui.multiLanguage.MultiLanguageActivity;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.setting.developerOptions.DeveloperOptionsActivity;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.web.ui.setting.imagegrid.ImageGridSettingActivity;
import com.brivanix.kuaiya.web.ui.setting.inbox.InboxSettingActivity;
import com.brivanix.kuaiya.web.ui.setting.link.LinkSettingActivity;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.gdpr.GdprActivity;
import com.brivanix.kuaiya.ws.component.glide.WsAppGlideModule;
import com.brivanix.kuaiya.ws.component.view.itemview.InputItemView;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.storage.StoragePaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.brivanix.kuaiya.web.ui.mine.MineJobsTest.idle;
import static com.brivanix.kuaiya.web.ui.mine.MineJobsTest.open;
import static com.brivanix.kuaiya.web.ui.mine.MineJobsTest.startProductServer;
import static com.brivanix.kuaiya.web.ui.mine.MineJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Settings and feedback, reached from the "more" tab, and the screens their rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * The application context, used to resolve expected strings and to reach the package manager,
     * so assertions follow whatever locale is active.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test to clear the stored language choice and apply English again. Otherwise
     * the Arabic chosen in chosenLanguageIsAppliedAppWide would leak into later tests, and their
     * string comparisons would fail.
     */
    @After
    public void restoreLanguage() {
        LanguageManager.getInstance().setLanguage("");
        LanguageManager.applyLocale("English");
    }

    /**
     * Builds the "more" screen through its whole lifecycle, then idles so work it posted has run
     * before any row is clicked.
     */
    private static Activity mine() {
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        idle();
        return mine;
    }

    /**
     * The settings screen is reached through the right-hand image in the title bar of the "more"
     * screen.
     */
    private static SettingActivity settings() {
        return open(mine(), R.id.titleview_imageview_right, SettingActivity.class);
    }

    /**
     * Reads the description text an ItemView shows, such as the current language or the cache
     * size.
     */
    private static String desc(Activity activity, int itemId) {
        return ((ItemView) activity.findViewById(itemId)).getDesc();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The overload for rows inside another view, where the same child id repeats across rows and
     * must be looked up under that row.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingActivity settings = settings();
        // Before any choice is stored, the language row describes itself as following the system.
        assertEquals(app.getString(R.string.comm_multi_language_follow_system), desc(settings, R.id.itemview_multi_language));
        // The rows array and the screens array are parallel: the click on rows[i] must start
        // screens[i], so the two must be edited together.
        int[] rows = {R.id.itemview_connection, R.id.itemview_inbox, R.id.itemview_filemanager, R.id.itemview_imagegrid,
                R.id.itemview_multi_language, R.id.itemview_developer};
        Class<?>[] screens = {LinkSettingActivity.class, InboxSettingActivity.class, FileManageSettingActivity.class,
                ImageGridSettingActivity.class, MultiLanguageActivity.class, DeveloperOptionsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // activity its own click started.
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void clearCacheDeletesTheImageCacheAndShowsTheNewSize() throws Exception {
        // Puts 4096 bytes into the image disk cache before settings opens, so the shown size is
        // known in advance and formats like FileUtils.formatSize(4096).
        File cached = new File(WsAppGlideModule.getDiskCachePath(app), "thumb.0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = settings();
        // The size appears only after background work, hence waitFor rather than an immediate
        // check.
        waitFor("size shown", () -> desc(settings, R.id.itemview_clear_cache).equals(FileUtils.formatSize(4096)));
        settings.findViewById(R.id.itemview_clear_cache).performClick();
        waitFor("file deleted", () -> !cached.exists());
        // After clearing, the row must show the size of an empty cache, and the dialog shown
        // during clearing must be closed.
        waitFor("size updated", () -> desc(settings, R.id.itemview_clear_cache).equals(FileUtils.formatSize(0)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageGridColumnsAreSaved() {
        ImageGridSettingActivity grid = open(settings(), R.id.itemview_imagegrid, ImageGridSettingActivity.class);
        // Picking three columns saves 3 at once, changes the tip text and shows the check mark on
        // the three-column choice.
        grid.findViewById(R.id.gridNumView_three).performClick();
        assertEquals(3, SettingPreferences.getInstance().getImageGridNum());
        assertEquals(app.getString(R.string.setting_imagegrid_three), text(grid, R.id.textview_tip));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.imageview_select_three).getVisibility());
        // The media screen is built only after the choice is saved, so its grid span of 3 shows
        // the screen reads the saved column count when it is created.
        Activity images = Robolectric.buildActivity(SendMediaActivity.class,
                new Intent(app, SendMediaActivity.class).putExtra("intent_data_send_pos", 13)).setup().get();
        RecyclerView photos = images.findViewById(R.id.recyclerview);
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        // Switching to four moves the check mark: the three-column one becomes INVISIBLE, not
        // GONE.
        grid.findViewById(R.id.gridNumView_four).performClick();
        assertEquals(4, SettingPreferences.getInstance().getImageGridNum());
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.imageview_select_three).getVisibility());
    }

    /**
     * Opens the language list, waits until the row at the given index exists, and clicks it. The
     * index is a position in the list, so reordering the languages changes which one each test
     * picks.
     */
    private static void chooseLanguage(SettingActivity settings, int row) throws Exception {
        MultiLanguageActivity languages = open(settings, R.id.itemview_multi_language, MultiLanguageActivity.class);
        RecyclerView list = languages.findViewById(R.id.recyclerview);
        waitFor("languages", () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(com.omniashare.airpush.R.id.layout_root).performClick();
        idle();
        // Choosing a language finishes the list screen, which returns the user to settings.
        assertTrue(languages.isFinishing());
    }

    /**
     * The title of the first tile in the home grid, used to see whether already-running screens
     * pick up a new language.
     */
    private static String homeTile(HomeActivity home) {
        RecyclerView grid = home.findViewById(R.id.recyclerview);
        return ((TextView) grid.getChildAt(0).findViewById(R.id.textview_title)).getText().toString();
    }

    @Test
    public void chosenLanguageIsAppliedAppWide() throws Exception {
        // Home is built first and kept, so the checks below show the language change reaching a
        // screen that existed before the change.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        Activity mine = open(home, R.id.imageview_more, MineActivity.class);
        SettingActivity settings = open(mine, R.id.titleview_imageview_right, SettingActivity.class);
        // Row 4 of the list is Arabic. The settings row then shows the language's own name, and
        // new screens get translated titles.
        chooseLanguage(settings, 4);
        assertEquals("Arabic", LanguageManager.getInstance().getLanguage());
        assertEquals("العربية", desc(settings, R.id.itemview_multi_language));
        ImageGridSettingActivity grid = open(settings, R.id.itemview_imagegrid, ImageGridSettingActivity.class);
        assertEquals("شبكة الصور", text(grid, R.id.titleview_textview_title));
        // Arabic also switches layout to right-to-left, both on a newly opened screen and on the
        // older home window.
        assertEquals(View.LAYOUT_DIRECTION_RTL, grid.getWindow().getDecorView().getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
        // Home tiles refresh after the change rather than at once, so the check waits for the
        // translated title.
        waitFor("home in Arabic", () -> homeTile(home).equals("الصور"));
        assertEquals("تنظيف: ملفات APK غير المستخدمة والملفات الكبيرة",
                text(home.findViewById(R.id.itemview_clean), R.id.itemview_textview_title));
        assertEquals("تسجيل الشاشة", text(mine.findViewById(R.id.itemview_screen_record), R.id.itemview_textview_title));

        // Row 0 brings English back. A fresh grid screen is opened because the earlier instance
        // was made under Arabic.
        chooseLanguage(settings, 0);
        grid = open(settings, R.id.itemview_imagegrid, ImageGridSettingActivity.class);
        assertEquals("Image grid", text(grid, R.id.titleview_textview_title));
        assertEquals(View.LAYOUT_DIRECTION_LTR, grid.getWindow().getDecorView().getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_LTR, home.getWindow().getDecorView().getLayoutDirection());
        waitFor("home in English", () -> homeTile(home).equals("Images"));
        // After going back, the empty language name maps to the device's default locale.
        assertEquals(Locale.getDefault(), LanguageUtils.toLocale(""));
    }

    @Test
    public void linkBandAndInboxFoldersSettings() {
        SettingActivity settings = settings();
        LinkSettingActivity link = open(settings, R.id.itemview_connection, LinkSettingActivity.class);
        // The 2.4 GHz band is selected by default. Choosing 5 GHz saves true in SettingsPrefs and
        // unchecks 2.4 GHz, because the two are radio buttons in one choice.
        assertTrue(((RadioButton) link.findViewById(R.id.radiobutton_2_4g)).isChecked());
        link.findViewById(R.id.radiobutton_5g).performClick();
        assertTrue(SettingsPrefs.getInstance().getWifiDirect5g());
        assertFalse(((RadioButton) link.findViewById(R.id.radiobutton_2_4g)).isChecked());
        // Selects 2.4 GHz again so the band is left as the test found it.
        link.findViewById(R.id.radiobutton_2_4g).performClick();

        InboxSettingActivity inbox = open(settings, R.id.itemview_inbox, InboxSettingActivity.class);
        ViewGroup folders = inbox.findViewById(R.id.layout_folders);
        // The inbox screen lists seven folder rows, and the first one shows the image path from
        // StoragePaths.
        assertEquals(7, folders.getChildCount());
        assertEquals(StoragePaths.getInstance().getImagePath(), ((ItemView) folders.getChildAt(0)).getDesc());
    }

    @Test
    public void sdCardAccessShowsTheStepsAndAsksTheSystemForTheFolder() {
        FileManageSettingActivity manage = open(settings(), R.id.itemview_filemanager, FileManageSettingActivity.class);
        // The file-manager screen lists four steps for granting SD card access.
        assertEquals(4, ((RecyclerView) manage.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Registers an app that can handle ACTION_OPEN_DOCUMENT_TREE so the request can resolve.
        // The button must then start that intent for a result.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                ShadowResolveInfo.newResolveInfo("Files", "com.android.documentsui"));
        manage.findViewById(R.id.button_auth).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(manage).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void developerOptionsSaveEeaAndReviewStoredFeedback() throws Exception {
        // Feedback is stored before developer options open, so the review list has at least this
        // entry to show.
        Feedback feedback = new Feedback();
        feedback.mContent = "stored one";
        LookFeedbackDataSource.add(feedback);
        DeveloperOptionsActivity dev = open(settings(), R.id.itemview_developer, DeveloperOptionsActivity.class);
        assertFalse(SettingPreferences.getInstance().isEeaEnabled());
        // The EEA row toggles the saved flag: off at first, on after one click.
        dev.findViewById(R.id.itemview_eea).performClick();
        assertTrue(SettingPreferences.getInstance().isEeaEnabled());
        // the consent answer follows the switch: About offers the EEA ad settings
        AboutUsActivity about = open(mine(), R.id.itemview_about, AboutUsActivity.class);
        waitFor("GDPR entry", () -> about.findViewById(R.id.textview_gdpr).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.textview_gdpr).performClick();
        assertEquals(GdprActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // A second click turns EEA back off so later tests start without it.
        dev.findViewById(R.id.itemview_eea).performClick();

        LookFeedbackActivity look = open(dev, R.id.itemview_feedback, LookFeedbackActivity.class);
        RecyclerView list = look.findViewById(R.id.recyclerview);
        // The wait checks that the last row holds a content text view, not only that rows exist.
        // The list fills in the background and may still be laying out when it is first read.
        waitFor("stored feedback", () -> list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.textview_content) != null);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("stored one", ((TextView) row.findViewById(R.id.textview_content)).getText().toString());
        // Selects the row, then the title's right-hand action asks for confirmation. The dialog's
        // right button confirms the deletion.
        row.performClick();
        look.findViewById(R.id.titleview_textview_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // The deletion must empty both the stored data and the list adapter.
        waitFor("deleted", () -> new LookFeedbackDataSource().getCount() == 0 && list.getAdapter().getItemCount() == 0);
    }

    /**
     * Stores blank contact details before opening the form from the "more" screen, so every
     * feedback test starts without a saved name or email.
     */
    private FeedbackActivity feedback() {
        FeedbackManager.persistUserInfo(new UserInfo("", ""));
        return open(mine(), com.omniashare.airpush.R.id.ev, FeedbackActivity.class);
    }

    @Test
    public void feedbackIsSubmittedAndTheFormReset() throws Exception {
        // Feedback may already be stored by other tests, so the count taken beforehand is the
        // baseline and is not assumed to be zero.
        int before = new LookFeedbackDataSource().getCount();
        FeedbackActivity form = feedback();
        InputItemView content = form.findViewById(R.id.inputitemview_content);
        // Submitting with no content does not send; it only shows the empty-content toast.
        form.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals(app.getString(R.string.feedback_submit_empty_tip), ShadowToast.getTextOfLatestToast());

        content.setInput("Cannot link");
        form.findViewById(R.id.button_submit).performClick();
        idle();
        // no email stored: the app asks, "submit" sends anyway (the upload to the maker's server fails silently)
        assertEquals(app.getString(R.string.feedback_write_email_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_message)).getText().toString());
        // The left button of the email prompt goes on with the submission. Success resets the
        // form: the input becomes empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        idle();
        assertEquals(app.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getInput());
        waitFor("stored feedback", () -> new LookFeedbackDataSource().getCount() == before + 1);
        // The first entry of page 0 is the one just submitted, and its type defaults to the
        // "other" category because no type was picked.
        Feedback stored = new LookFeedbackDataSource().loadPage(0).get(0);
        assertEquals("Cannot link", stored.mContent);
        assertEquals(app.getString(R.string.comm_other), stored.mType);
    }

    @Test
    public void submittedFeedbackArrivesAtTheProductServer() throws Exception {
        // startProductServer returns a folder; the server's copy of each submission is expected in
        // feedback.json inside it.
        File store = new File(startProductServer("{}"), "feedback.json");
        FeedbackActivity form = feedback();
        // Contact details are saved after the form has opened. The email then reaching the server
        // shows they are read at submit time, and having an email skips the prompt seen in the
        // previous test.
        FeedbackManager.persistUserInfo(new UserInfo("Ann", "ann@example.com"));
        ((InputItemView) form.findViewById(R.id.inputitemview_content)).setInput("Cannot link");
        form.findViewById(R.id.button_submit).performClick();
        waitFor("feedback at the server", () -> store.length() > 0);
        // The server receives the Feedback as JSON using its field names: mContent, mType and a
        // nested mUserInfo with mEmail.
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(store.toPath()), "UTF-8"));
        assertEquals("Cannot link", sent.getString("mContent"));
        assertEquals(app.getString(R.string.comm_other), sent.getString("mType"));
        assertEquals("ann@example.com", sent.getJSONObject("mUserInfo").getString("mEmail"));
    }

    @Test
    public void pickedFeedbackTypeIsReturnedToTheForm() {
        FeedbackActivity form = feedback();
        form.findViewById(R.id.itemview_selecttype).performClick();
        // The type picker is started with the form's current type, "other", passed as the "type"
        // extra.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(app.getString(R.string.comm_other), pick.getStringExtra("type"));
        SelectTypeActivity types = Robolectric.buildActivity(SelectTypeActivity.class, pick).setup().get();
        RecyclerView list = types.findViewById(R.id.recyclerview);
        // The picker offers eight types. The first row is the "link" type, and clicking it
        // finishes the picker with RESULT_OK and that type in the "type" extra.
        assertEquals(8, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(com.omniashare.airpush.R.id.layout_root).performClick();
        assertTrue(types.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
        Intent result = shadowOf(types).getResultIntent();
        assertEquals(app.getString(R.string.comm_link), result.getStringExtra("type"));

        // The picker's result is handed back to the form by hand, and the type row's description
        // then shows the picked type.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.comm_link), desc(form, R.id.itemview_selecttype));
    }

    @Test
    public void feedbackContactInfoIsSavedOnBack() {
        FbsActivity contact = open(feedback(), R.id.titleview_imageview_right, FbsActivity.class);
        ((InputItemView) contact.findViewById(R.id.inputitemview_name)).setInput("Ann");
        ((InputItemView) contact.findViewById(R.id.inputitemview_email)).setInput("ann@example.com");
        // The name and email are saved when the screen is left through the title's back area, with
        // no separate save button.
        contact.findViewById(R.id.titleview_layout_left).performClick();
        assertTrue(contact.isFinishing());
        UserInfo saved = FeedbackManager.loadUserInfo();
        assertEquals("Ann", saved.mName);
        assertEquals("ann@example.com", saved.mEmail);
    }
}
