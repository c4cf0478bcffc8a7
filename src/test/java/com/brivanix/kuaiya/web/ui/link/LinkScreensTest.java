/*
 * Robolectric tests open LinkActivity as its own screen, reached either from
 * UploadManager.ensureConnected when nothing is linked or from ShakeToLink's accelerometer
 * listener, and check that it closes once ConnectionManager reports a link. A third test shares
 * two files into LinkAndSendActivity, checks they are preselected, that sending is refused before
 * a link, and that exactly one upload record holding both paths is added after linking.
 * ShakeToLink's private sensor fields are read by reflection, and the waiting and dialog helpers
 * come from LinkJobsTest.
 */
package com.brivanix.kuaiya.web.ui.link;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.link.inner.empty.LinkEmptyFragment;
import com.brivanix.kuaiya.web.ui.link.shake.ShakeToLink;
import com.brivanix.kuaiya.web.ui.setting.link.LinkSettingActivity;
import com.brivanix.kuaiya.web.ui.link.shareSend.LinkAndSendActivity;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.latestDialog;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The link page as its own screen (send without a link, shake) and link-and-send of shared files. */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {

    @After
    public void tearDown() {
        // ConnectionManager is a process-wide singleton, so each test's link is dropped here.
        ConnectionManager.getInstance().disconnect();
    }

    @Test
    public void sendWithoutLinkOpensTheLinkPageWhichClosesOnceLinked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no link, ensureConnected returns true and starts LinkActivity, which the test then
        // builds from that intent.
        assertTrue(UploadManager.ensureConnected(home));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        waitForPage(link, LinkEmptyFragment.class);
        // Linking closes the page within 400 ms of looper time.
        ConnectionManager.getInstance().connect("127.0.0.1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(link.isFinishing());
    }

    @Test
    public void shakeOpensTheLinkPageWithAFirstShakeTip() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The setting is turned on before Home is built, so ShakeToLink has registered its
        // listener when Home starts.
        SettingPreferences.getInstance().setLinkShakeToLink(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SensorManager sensors = (SensorManager) field("sensorManager");
        SensorEventListener listener = (SensorEventListener) field("sensorListener");
        assertTrue(shadowOf(sensors).hasListener(listener));

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The first event, with x at 3, starts nothing; the second, with x at 18, opens the link
        // page marked as opened by a shake.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{3f, 9.8f, 2f}).build());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{18f, 9.8f, 2f}).build());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("intent_extra_shake", false));

        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        // The first shake shows a tip; its middle button records that the tip was shown.
        latestDialog(link, R.string.setting_link_first_shake_message).findViewById(R.id.button_middle).performClick();
        assertTrue(SettingPreferences.getInstance().isLinkFirstShakeTipShown());

        // the tip's setting: turned off on the link settings screen, the shake is no longer heard
        Robolectric.buildActivity(LinkSettingActivity.class).setup().get().findViewById(R.id.switchitemview_shake).performClick();
        assertFalse(SettingPreferences.getInstance().isLinkShakeToLink());
        // Turning the switch off clears the setting and also unregisters the listener from the
        // sensor manager.
        assertFalse(shadowOf(sensors).hasListener(listener));
    }

    @Test
    public void sharedFilesArePreselectedAndSentOnceLinked() throws Exception {
        File a = write("Download/a.pdf");
        File b = write("Download/b.txt");
        // The files are shared the way other apps send several files: ACTION_SEND_MULTIPLE with
        // file URIs in EXTRA_STREAM.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), LinkAndSendActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        LinkAndSendActivity activity = Robolectric.buildActivity(LinkAndSendActivity.class, share).setup().get();
        ViewGroup bar = activity.findViewById(R.id.bottombar);
        // The send button is the bottom bar's second child; its label holds the count of
        // preselected files, 2 here once both are loaded.
        TextView send = (TextView) bar.getChildAt(1);
        LinkJobsTest.waitFor(activity, () -> send.getText().toString().equals(activity.getString(R.string.linkandsend_send, 2)));

        // Sending before a link is refused with a toast.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.send_link_first), ShadowToast.getTextOfLatestToast());

        // UploadManager's records persist across tests, so the count is taken first and only the
        // single new record is asserted.
        int before = UploadManager.getInstance().getRecords().size();
        ConnectionManager.getInstance().connect("127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        send.performClick();
        ArrayList<UploadItem> records = UploadManager.getInstance().getRecords();
        assertEquals(before + 1, records.size());
        UploadItem sent = null;
        // The newest record by time is the one this send made; it must hold both paths in the
        // order shared.
        for (UploadItem item : records) {
            if (sent == null || item.time > sent.time) sent = item;
        }
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), sent.getPaths());

        // Back does not close the screen by itself; it asks first, and only confirming finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        latestDialog(activity, R.string.linkandsend_cancel_tip).findViewById(R.id.button_right).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads a private field of the ShakeToLink.INSTANCE singleton.
     */
    private static Object field(String name) throws Exception {
        Field f = ShakeToLink.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ShakeToLink.INSTANCE);
    }

    /**
     * Creates a 100-byte file of zeros under external storage, making its parent directories
     * first.
     */
    private static File write(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        return file;
    }
}
