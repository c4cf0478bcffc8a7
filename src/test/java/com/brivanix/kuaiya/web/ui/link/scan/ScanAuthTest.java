/*
 * Tests the link page's scan path and the scanner's result dialog. The first test runs a loopback
 * HTTP server at the scanned code's path: the scanned code makes Home start the auth screen, which
 * posts to that server; a connection then finishes it, while a 404 reply makes a fresh auth screen
 * show an invalid-code dialog. The second test hands the scanner a plain web address through its
 * private result handler and checks that the dialog can copy it or open it. Shared singletons such
 * as the connection and network type are reset after each test.
 */
package com.brivanix.kuaiya.web.ui.link.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.link.LinkJobsTest;
import com.brivanix.kuaiya.web.ui.link.inner.step.LinkStepFragment;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.latestDialog;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitFor;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Linking by scanning the browser's QR code (mobile-data mode). The camera preview and its decoding
 * are the system boundary: the scanner's result is handed on as the decoder hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAuthTest {

    /**
     * A field, so that tearDown can stop the server even when the test fails partway.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The connection and network-type singletons outlive the test, so they are reset here;
        // stop(0) closes the server without waiting for open exchanges.
        ConnectionManager.getInstance().disconnect();
        NetworkTypeManager.getInstance().setNetworkType(0);
        if (server != null) server.stop(0);
    }

    @Test
    public void scannedWebCodeAuthorizesTheBrowserOrReportsAnInvalidCode() throws Exception {
        // status is read on every request, so the second half of the test can switch replies to
        // 404; posts counts the requests received.
        AtomicInteger status = new AtomicInteger(200);
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port on the loopback address, and the code string
        // below is built from the actual port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/mobiles/scan", exchange -> {
            posts.incrementAndGet();
            // The request body is read in full before replying; a length of -1 sends headers only,
            // with no response body.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        String code = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/mobiles/scan?id=42";

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Sets the network type that the link page reads; tearDown puts it back to 0.
        NetworkTypeManager.getInstance().setNetworkType(3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab_link).performClick();
        LinkStepFragment step = waitForPage(home, LinkStepFragment.class);
        View scanView = step.getView().findViewById(R.id.linkstep_scanview);
        // The scan view may appear only after the page is set up, so the test waits for it before
        // clicking.
        waitFor(home, () -> scanView.getVisibility() == View.VISIBLE);
        scanView.findViewById(R.id.button_scan).performClick();
        // The camera permission the click requested is granted through the link test's helper, and
        // only then is the scanner started.
        LinkJobsTest.grantRequested(home, Manifest.permission.CAMERA);
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // the scanner returns the web page's code
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data_scan_web_qrcode", code));
        // Handing back the scanned code makes Home start the auth screen next.
        Intent auth = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        ActivityController<AuthActivity> waitingScreen = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        Activity waiting = waitingScreen.get();
        // The auth screen sends its POST from a background context; the wait ends once exactly one
        // request has arrived.
        waitFor(waiting, () -> posts.get() == 1);
        // A connection to the loopback address is what lets the waiting screen finish.
        ConnectionManager.getInstance().connect("127.0.0.1");
        waitFor(waiting, waiting::isFinishing);
        // the system destroys the finished screen, so only the next one hears the next scan's outcome
        waitingScreen.pause().stop().destroy();

        // With the link dropped and the server answering 404, a new auth screen built from the
        // same intent takes the failure path.
        ConnectionManager.getInstance().disconnect();
        status.set(404);
        Activity refused = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
        waitFor(refused, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The invalid-code dialog is looked up by its message, and its middle button finishes the
        // screen.
        latestDialog(refused, R.string.auth_fail_reason_qrcode_invalid).findViewById(R.id.button_middle).performClick();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void otherScannedTextOffersOpenCopyOrCancel() throws Exception {
        Activity scanner = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // handleResult is private, so it is called through reflection with the decoded text, just
        // as the camera decoder would deliver it.
        Method decoded = ScanActivity.class.getDeclaredMethod("handleResult", String.class);
        decoded.setAccessible(true);
        decoded.invoke(scanner, "https://example.org/page");
        shadowOf(Looper.getMainLooper()).idle();
        // Text other than a web code keeps the scanner open and shows a result dialog.
        assertFalse(scanner.isFinishing());
        Dialog result = latestDialog(scanner, 0);
        // The middle button copies the text to the system clipboard; the right button then starts
        // an ACTION_VIEW intent whose data is the same text.
        result.findViewById(R.id.button_middle).performClick();
        assertEquals("https://example.org/page",
                scanner.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        result.findViewById(R.id.button_right).performClick();
        Intent open = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/page", open.getDataString());
    }
}
