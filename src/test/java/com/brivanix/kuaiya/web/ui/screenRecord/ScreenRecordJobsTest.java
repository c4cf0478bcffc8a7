/*
 * Drives the screen-record flow through real activities under Robolectric. It first sets overlay
 * permission, audio permission and a resolver for the platform's consent intent, then finds the
 * bar among the views the shadow window manager holds. Each step after that reads the next started
 * intent and builds that activity itself: the settings screen, the capture request and the
 * recordings list. Time moves only when idle advances the main looper, so every click that
 * schedules work is followed by an idle before its intent is read.
 */
package com.brivanix.kuaiya.web.ui.screenRecord;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.mine.MineActivity;
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlManager;
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlView;
import com.brivanix.kuaiya.web.ui.screenRecord.setting.ScreenRecordPrefs;
import com.brivanix.kuaiya.web.ui.screenRecord.setting.ScreenRecordSettingActivity;
import com.brivanix.kuaiya.ws.component.screen_projection.RequestScreenCaptureActivity;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recording bar as ControlManager lays it over the screen: settings, then record → countdown →
 * the system's screen-capture consent (MediaProjection itself is the system's: the test stops at
 * the consent intent and answers it with a refusal) → back to idle and the recordings list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordJobsTest {

    /**
     * shadowOf(app) collects intents started from any context of the application, which is where
     * the bar's own starts are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The ControlManager singleton keeps its bar in the window manager past the test, so
        // hiding it keeps a later test from finding a stale ControlView.
        ControlManager.INSTANCE.hideControl();
    }

    @Test
    public void recordBarSettingsCountdownConsentAndRecordingsList() throws Exception {
        // The bar is added as an overlay window, so the overlay check is set to pass before the
        // More tab is opened.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaProjectionManager projection = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent intent as the platform builds it; its component is compared with what
        // RequestScreenCaptureActivity actually starts.
        Intent consent = projection.createScreenCaptureIntent();
        ResolveInfo system = new ResolveInfo();
        system.activityInfo = new ActivityInfo();
        system.activityInfo.packageName = "com.android.systemui";
        system.activityInfo.name = "MediaProjectionPermissionActivity";
        // Registers a system activity for the consent intent so the package manager can resolve it
        // to a component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(consent, system);
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();

        // More tab → Screen record
        Robolectric.buildActivity(MineActivity.class).setup().get().findViewById(R.id.itemview_screen_record).performClick();
        // The shadow window manager lists every view added to it; if several ControlViews are
        // present, the loop keeps the last one.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ControlView bar = null;
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) if (v instanceof ControlView) bar = (ControlView) v;
        assertNotNull("record bar not shown", bar);

        // settings: the audio switch is saved on leaving
        bar.findViewById(R.id.fab_setting).performClick();
        // The settings click schedules its work, so looper time has to pass before the started
        // intent is read.
        idle(Duration.ofMillis(300));
        Intent toSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordSettingActivity.class.getName(), toSettings.getComponent().getClassName());
        ActivityController<ScreenRecordSettingActivity> settings = Robolectric.buildActivity(ScreenRecordSettingActivity.class, toSettings).setup();
        idle(Duration.ofMillis(300));
        // Reads the current value first so the check holds whichever way the preference starts.
        boolean before = ScreenRecordPrefs.INSTANCE.isRecordAudio();
        settings.get().findViewById(R.id.switchitemview_audio).performClick();
        settings.get().onBackPressed();
        assertEquals(!before, ScreenRecordPrefs.INSTANCE.isRecordAudio());

        // record: 3-2-1, then the consent screen is asked for
        bar.findViewById(R.id.fab_record).performClick();
        // Four seconds of simulated looper time carries the countdown through to its end, so the
        // next started intent is the capture request.
        idle(Duration.ofSeconds(4));
        Intent toRequest = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestScreenCaptureActivity.class.getName(), toRequest.getComponent().getClassName());
        // The output path is chosen before consent is asked and lies inside the record folder.
        assertTrue(ControlView.Companion.getMRecordingPath().startsWith(StoragePaths.getInstance().getScreenRecordDir()));
        ActivityController<RequestScreenCaptureActivity> request = Robolectric.buildActivity(RequestScreenCaptureActivity.class, toRequest).setup();
        // The request activity starts the consent for a result; the shadow keeps that request so
        // it can be answered below.
        Intent asked = shadowOf(request.get()).getNextStartedActivityForResult().intent;
        assertEquals(consent.getComponent(), asked.getComponent());

        // refused: the bar is idle again (settings button back) and the recordings list opens
        shadowOf(request.get()).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // Answering with RESULT_CANCELED sends the refusal back, and the bar's return to idle runs
        // on the looper, hence the idle.
        idle(Duration.ofMillis(500));
        assertTrue(request.get().isFinishing());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.fab_setting).getVisibility());
        Intent toRecordings = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordActivity.class.getName(), toRecordings.getComponent().getClassName());

        // Gives the list one file to show; createNewFile returns false when the file remains from
        // an earlier run, hence the exists fallback.
        File recording = new File(StoragePaths.getInstance().getScreenRecordDir(), "ScreenRecord_1.mp4");
        assertTrue(recording.createNewFile() || recording.exists());
        Activity recordings = Robolectric.buildActivity(ScreenRecordActivity.class, toRecordings).setup().get();
        android.support.v7.widget.RecyclerView grid = recordings.findViewById(R.id.recyclerview);
        // The list fills off the main thread, so each round sleeps 20 ms of real time and idles
        // the looper, for up to ten wall-clock seconds.
        for (long end = System.nanoTime() + 10_000_000_000L; grid.getAdapter() == null || grid.getAdapter().getItemCount() < 1; Thread.sleep(20)) {
            if (System.nanoTime() > end) throw new AssertionError("no recordings listed");
            idle(Duration.ofMillis(300));
        }
    }

    /**
     * Advances the main looper's clock by d and runs every task due in that span; no real time
     * passes.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
