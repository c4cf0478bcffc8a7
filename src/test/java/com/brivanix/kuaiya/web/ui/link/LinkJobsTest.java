/*
 * Robolectric tests drive Home's link button and the link panel through its empty, step and
 * success pages, the network chooser, the privacy screen and the link sound, checking the intents
 * started, the dialogs, the clipboard and the toasts. All state lives in process-wide singletons
 * (ConnectionManager, NetworkTypeManager, WifiDirectManager, PrivacyManager), so each test sets
 * what it needs before opening the panel. The public static helpers at the end are also used by
 * the other link test classes: waitFor pumps the main looper until a condition holds, waitForPage
 * finds a visible fragment through nested managers, latestDialog checks the top dialog, and p2p
 * feeds a Wi-Fi Direct connection change into WifiDirectManager.
 */
package com.brivanix.kuaiya.web.ui.link;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.link.inner.empty.LinkEmptyFragment;
import com.brivanix.kuaiya.web.ui.link.inner.step.LinkStepFragment;
import com.brivanix.kuaiya.web.ui.link.inner.success.LinkSuccessFragment;
import com.brivanix.kuaiya.web.ui.link.privacy.PrivacyActivity;
import com.brivanix.kuaiya.web.ui.link.selectnetwork.SelectNetworkActivity;
import com.brivanix.kuaiya.web.ui.setting.link.LinkSettingActivity;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.component.dialog.image.ImageDialog;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.privacy.PrivacyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The link panel and its pages, opened with Home's link button. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

    @After
    public void tearDown() throws Exception {
        // The singletons outlive each test, so the link, the Wi-Fi Direct group and the network
        // type are all reset here; without this a later test would open the panel on a leftover
        // page.
        ConnectionManager.getInstance().disconnect();
        p2p(false, null, null);
        NetworkTypeManager.getInstance().setNetworkType(0);
    }

    @Test
    public void linkButtonAsksForLocationThenOpensThePanel() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocationManager location = home.getSystemService(LocationManager.class);
        // With GPS off, the link button first shows the GPS explanation, and its right button
        // leads to the system location settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.fab_link).performClick();
        latestDialog(home, R.string.permission_explain_open_gps).findViewById(R.id.button_right).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // With GPS on, the next gate is the location permission: the middle button only requests
        // it, and the panel stays closed until the result arrives as granted.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.fab_link).performClick();
        latestDialog(home, R.string.permission_explain_location_auth).findViewById(R.id.button_middle).performClick();
        assertFalse(home.isLinkFragmentShown());
        grantRequested(home, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(home.isLinkFragmentShown());
        View empty = waitForPage(home, LinkEmptyFragment.class).getView();
        assertEquals(home.getString(R.string.comm_wlan_connect), text(empty, R.id.button_empty));

        home.onBackPressed(); // closed, then opened again: its page shows again
        // The close must run through the looper before the button is clicked again, or the click
        // would hit a panel that is still shown.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.fab_link).performClick();
        View again = waitForPage(home, LinkEmptyFragment.class).getView();
        assertEquals(home.getString(R.string.comm_wlan_connect), text(again, R.id.button_empty));
    }

    @Test
    public void chosenNetworkIsTurnedOnAndItsStepsShown() throws Exception {
        HomeActivity home = openPanel();
        // The empty page's button leads to the system Wi-Fi settings rather than to an in-app
        // screen.
        waitForPage(home, LinkEmptyFragment.class).getView().findViewById(R.id.button_empty).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // The chooser runs as its own activity, and its result code is handed back to Home by
        // hand, which mimics returning from it.
        panel(home).findViewById(R.id.titleview_layout_title).performClick();
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectNetworkActivity.class.getName(), choose.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SelectNetworkActivity.class, choose).setup().get();
        select.findViewById(R.id.itemview_wifidirect).performClick();
        // Picking the Wi-Fi Direct item stores type 2 in the singleton, which Home reads when the
        // result comes back.
        assertEquals(2, NetworkTypeManager.getInstance().getNetworkType());
        shadowOf(home).receiveResult(choose, shadowOf(select).getResultCode(), null);
        waitFor(home, () -> WifiDirectManager.getInstance().isOpening()); // opened by the reloaded page
        // While the group is being opened, a dialog with the opening message must be on top.
        latestDialog(home, R.string.comm_wifidirect_opening);

        // Once a group owned by this device is reported, the step page shows the group's name.
        p2p(true, "DIRECT-ab-Phone", "secret12");
        View step = waitForPage(home, LinkStepFragment.class).getView();
        waitFor(home, () -> "DIRECT-ab-Phone".equals(text(step, R.id.textview_network)));
    }

    @Test
    public void manualStepsShowTheNetworkAndTheirActionsWork() throws Exception {
        // The group is reported before the panel opens, so the step page finds it already formed
        // instead of starting to open one.
        p2p(true, "DIRECT-ab-Phone", "secret12");
        NetworkTypeManager.getInstance().setNetworkType(2);
        HomeActivity home = openPanel();
        View v = waitForPage(home, LinkStepFragment.class).getView();
        // The URL is built from the group owner address that p2p sets. The port is not fixed, so
        // only the prefix is compared, and the page fills the URL asynchronously, hence the wait.
        waitFor(home, () -> text(v, R.id.textview_url).startsWith("http://192.168.49.1:"));
        assertEquals("DIRECT-ab-Phone", text(v, R.id.textview_network));

        // Tapping the password row puts the passphrase on the clipboard and posts a toast; the
        // idle lets the toast show before it is read.
        v.findViewById(R.id.layout_password).performClick();
        assertEquals("secret12", home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.comm_password_copied, "secret12"), ShadowToast.getTextOfLatestToast());

        // Tapping the URL shows it as a QR code in an ImageDialog, which is dismissed so it does
        // not cover the next dialogs.
        v.findViewById(R.id.textview_url).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof ImageDialog && qr.isShowing());
        qr.dismiss();

        v.findViewById(R.id.textview_channel).performClick();
        assertEquals(LinkSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Closing the group asks for confirmation first; the right button confirms it.
        v.findViewById(R.id.fab_close).performClick();
        latestDialog(home, R.string.comm_wifidirect_sure_to_close).findViewById(R.id.button_right).performClick();
    }

    @Test
    public void linkedPageShowsTheModeAndDisconnectsAfterConfirm() throws Exception {
        p2p(true, "DIRECT-ab-Phone", "secret12");
        NetworkTypeManager.getInstance().setNetworkType(2);
        // The SSID and a client address are set and delivered through the looper before the panel
        // opens, so the panel starts on the success page.
        ConnectionManager.getInstance().setConnectedSsid("192.168.49.1");
        ConnectionManager.getInstance().connect("192.168.49.7");
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = openPanel();
        View success = waitForPage(home, LinkSuccessFragment.class).getView();
        waitFor(home, () -> home.getString(R.string.link_success_wifidirect_mode).equals(text(success, R.id.textview_linkmode)));
        // Exit asks for confirmation; after confirming, no devices remain and the panel falls back
        // to the step page.
        success.findViewById(R.id.fab_exit).performClick();
        latestDialog(home, R.string.link_success_exit_tip).findViewById(R.id.button_right).performClick();
        assertFalse(ConnectionManager.getInstance().hasDevices());
        waitForPage(home, LinkStepFragment.class); // the steps to link again
    }

    @Test
    public void linkingPlaysTheSoundClosesThePanelAndTurnsTheButtonGreen() throws Exception {
        // ShadowMediaPlayer only prepares a data source that has media info registered, so the
        // success sound's resource URI is given an 800 ms duration here; without it the player
        // would not play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.link_success),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        HomeActivity home = openPanel();
        ConnectionManager.getInstance().connect("127.0.0.1");
        // The 600 ms wait lets the delayed steps after linking run while the 800 ms sound has not
        // yet ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // successSound is a static field, which is why get is called with null.
        Field sound = LinkSoundPlayer.class.getDeclaredField("successSound");
        sound.setAccessible(true);
        assertTrue(((MediaPlayer) sound.get(null)).isPlaying());
        assertFalse(home.isLinkFragmentShown());
        View icon = home.findViewById(R.id.fab_link).findViewById(R.id.fab_imageview_icon);
        // A linked state is checked through the drawable resource the link button's icon
        // background was created from.
        waitFor(home, () -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.fab_green_bg);
    }

    @Test
    public void privacyIconOpensTogglesThatChangeBrowserAccess() {
        HomeActivity home = openPanel();
        panel(home).findViewById(R.id.titleview_imageview_right).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        PrivacyManager prefs = PrivacyManager.getInstance();
        // The current value is read first because PrivacyManager keeps its state across tests, so
        // only the flip is asserted.
        boolean image = prefs.isImagePrivacyEnabled();
        privacy.findViewById(R.id.selectitemview_image).performClick();
        assertEquals(!image, prefs.isImagePrivacyEnabled());

        TextView all = privacy.findViewById(R.id.titleview_textview_right);
        // The right title label names the action of the next click: showing privacy_disenable_all
        // means everything is on now.
        boolean allOn = all.getText().toString().equals(privacy.getString(R.string.privacy_disenable_all));
        all.performClick();
        // After the click, video and screen share are both enabled exactly when they were not all
        // on before, and the label swaps to the opposite action.
        assertEquals(!allOn, prefs.isVideoPrivacyEnabled() && prefs.isScreenSharePrivacyEnabled());
        assertEquals(privacy.getString(allOn ? R.string.privacy_enable_all : R.string.privacy_disenable_all), all.getText().toString());
    }

    /**
     * Opens Home with the location permission already granted, so the button skips the permission
     * dialog, and waits for the panel to be shown. The 600 ms lets Home's delayed startup work run
     * before the click.
     */
    private static HomeActivity openPanel() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        home.findViewById(R.id.fab_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isLinkFragmentShown());
        return home;
    }

    private static View panel(HomeActivity home) {
        // The panel is found by the tag "LinkFragment" in Home's own fragment manager.
        return home.getSupportFragmentManager().findFragmentByTag("LinkFragment").getView();
    }

    // Shared with this area's other test classes.

    /** The shown (not hidden) fragment of that class, searched through the child managers. */
    public static <T extends Fragment> T waitForPage(FragmentActivity activity, Class<T> page) {
        // The lambda can only write to an effectively final local, so a one-element array carries
        // the fragment found out of the condition.
        Object[] found = new Object[1];
        waitFor(activity, () -> (found[0] = find(activity.getSupportFragmentManager(), page)) != null);
        return page.cast(found[0]);
    }

    /**
     * Depth-first search: each added fragment is checked itself before its children. Only a
     * fragment with a view that is not hidden counts, so a page kept but hidden behind another is
     * passed over. Returns null when nothing matches.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (f == null || !f.isAdded()) continue;
            if (type.isInstance(f) && f.getView() != null && !f.isHidden()) return f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Runs the main looper (and lets the app's own threads run) until the condition holds. */
    public static void waitFor(Activity activity, BooleanSupplier condition) {
        // The deadline is ten seconds of real time. Each round advances the looper clock by 50 ms
        // and then sleeps 10 ms, which gives the app's other threads time to post their results.
        // The condition is checked before the deadline, so one that holds on the last round still
        // passes.
        for (long end = System.nanoTime() + 10_000_000_000L; ; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("condition not met on " + activity);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The dialog on top, shown, with that message (0: any). */
    public static Dialog latestDialog(Activity activity, int messageRes) {
        // Dialogs posted to the main looper only show after an idle. getLatestDialog is the dialog
        // created last, which must also still be showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        if (messageRes != 0) {
            // The message is read from textview_message in the dialog's window; passing 0 skips
            // this check.
            assertEquals(activity.getString(messageRes), text(dialog.getWindow().getDecorView(), R.id.textview_message));
        }
        return dialog;
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        // A WsButton's text is read from its inner TextView; any other view is cast directly, so
        // the id must point to a TextView or a WsButton.
        return ((TextView) (view instanceof WsButton ? ((WsButton) view).getTextView() : view)).getText().toString();
    }

    /** The user allows the permission the activity asked the system for last. */
    public static void grantRequested(Activity activity, String permission) {
        // Only the first permission of the last request is checked against the one expected.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // The grant is recorded in the app before the callback is delivered, so a permission check
        // made during the callback already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's Wi-Fi Direct connection broadcast (this device owning a group, or none), handed
     * to WifiDirectManager's receiver (registered once per process, on the first test's context).
     */
    public static void p2p(boolean owner, String name, String passphrase) throws Exception {
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // A connected state goes with a formed group owned by this device; a disconnected state
        // goes with no group and no owner address.
        NetworkInfo.State state = owner ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        intent.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), 13, 0, true, state));
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = info.isGroupOwner = owner;
        info.groupOwnerAddress = owner ? InetAddress.getByName("192.168.49.1") : null;
        intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
        // Group name and passphrase are only put on the intent for an owner, so they may be null
        // when owner is false.
        if (owner) {
            WifiP2pGroup group = new WifiP2pGroup();
            group.setNetworkName(name);
            group.setPassphrase(passphrase);
            intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group);
        }
        // The private handler is called by reflection on the singleton, delivering the change
        // synchronously instead of going through the system.
        Method receiver = WifiDirectManager.class.getDeclaredMethod("onConnectionChanged", Intent.class);
        receiver.setAccessible(true);
        receiver.invoke(WifiDirectManager.getInstance(), intent);
    }
}
