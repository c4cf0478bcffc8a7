/*
 * Tests the QR share flow. A file is written to external storage, QrShareActivity is started the
 * way the file lists start it, and the sharing way is chosen in QrShareWayActivity. The QR page is
 * then checked against a real WebShareService HTTP server on a free local port. Wi-Fi Direct state
 * is faked with LinkJobsTest.p2p, and pages are awaited with its waitForPage and waitFor helpers.
 * The @After method stops sharing, turns the fake group off, and destroys the service while
 * clearing the port property.
 */
package com.brivanix.kuaiya.web.ui.qrshare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.qrshare.share.QrStepFragment;
import com.brivanix.kuaiya.web.ui.qrshare.share.empty.QrEmptyFragment;
import com.brivanix.kuaiya.web.ui.qrshare.way.QrShareWayActivity;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.WebShareService;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareFileHolder;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.ShareFileHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.latestDialog;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.p2p;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.text;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitFor;
import static com.brivanix.kuaiya.web.ui.link.LinkJobsTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR share of files to another phone, started as the file lists start it. */
@RunWith(RobolectricTestRunner.class)
public class QrShareJobsTest {

    /**
     * Set only by startServer; when a test never started the server it stays null, and tearDown
     * skips destroying it.
     */
    private ServiceController<WebShareService> service;

    @After
    public void tearDown() throws Exception {
        ShareFileHandler.stopSharing();
        p2p(false, null, null);
        if (service != null) {
            service.destroy();
            System.clearProperty("kuaiya.http.port");
        }
    }

    @Test
    public void qrPageShowsTheUrlAndCodeOnTheChosenNetwork() throws Exception {
        // The server is started first so its port is known when the QR URL is checked.
        int port = startServer();
        p2p(true, "DIRECT-qr-Phone", "pass9876");
        File file = write("DCIM/photo.jpg", 3000);
        QrShareActivity qr = openQrShare(file);
        // The tip must show one file and the formatted size of its 3000 bytes.
        assertEquals(qr.getString(R.string.qrshare_file_info, 1, FileUtils.formatSize(3000)),
                text(qr.getWindow().getDecorView(), R.id.textview_tip));
        // no WLAN: the WLAN page, which opens the WLAN settings by itself
        waitForPage(qr, QrEmptyFragment.class);
        // The WLAN page starts the settings activity on its own; the intent is peeked while
        // waiting and then taken.
        waitFor(qr, () -> shadowOf(qr).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(qr).getNextStartedActivity().getAction());

        // chooseWay returns the intent that opened the chooser, and for the Wi-Fi Direct row it
        // must carry network type 0; -1 is only the default used when the extra is missing.
        assertEquals(0, chooseWay(qr, R.id.itemview_wifidirect).getIntExtra("intent_extra_network_type", -1));
        View v = waitForPage(qr, QrStepFragment.class).getView();
        // The URL must start with the fixed host, the server's port and the /qr path; it is
        // awaited because the page fills it in once the network is known.
        waitFor(qr, () -> text(v, R.id.textview_url).startsWith("http://192.168.49.1:" + port + "/qr"));
        assertEquals("DIRECT-qr-Phone", text(v, R.id.textview_network));
        assertEquals("pass9876", text(v, R.id.textview_password));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageview_qrcode).getVisibility());

        // the other phone opens the page
        String local = text(v, R.id.textview_url).replace("192.168.49.1", "127.0.0.1");
        HttpURLConnection page = (HttpURLConnection) new URL(local).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The page body must list the shared file's name.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("photo.jpg"));
        }
    }

    @Test
    public void emptyPageOpensTheChosenNetworkThenShowsTheQrPage() throws Exception {
        startServer();
        QrShareActivity qr = openQrShare(write("Download/doc.pdf", 100));
        chooseWay(qr, R.id.itemview_wifidirect);
        // With no group up, the empty page's button offers to open Wi-Fi Direct, and
        // WifiDirectManager must then report that it is opening.
        assertEquals(qr.getString(R.string.comm_wifidirect_open), text(waitForPage(qr, QrEmptyFragment.class).getView(), R.id.button_empty));
        waitFor(qr, () -> WifiDirectManager.getInstance().isOpening());

        // Once the fake group comes up, the page must switch from the empty page to the QR step.
        p2p(true, "DIRECT-qr-Phone", "pass9876");
        View step = waitForPage(qr, QrStepFragment.class).getView();
        waitFor(qr, () -> text(step, R.id.textview_url).contains("/qr"));
    }

    @Test
    public void leavingAsksWhileAPhoneIsStillDownloading() throws Exception {
        int port = startServer();
        p2p(true, "DIRECT-qr-Phone", "pass9876");
        // 8 << 20 is 8,388,608 bytes, so reading 1024 of them leaves the download still in
        // progress.
        QrShareActivity qr = openQrShare(write("Movies/big.mp4", 8 << 20));
        chooseWay(qr, R.id.itemview_wifidirect);
        View step = waitForPage(qr, QrStepFragment.class).getView();
        waitFor(qr, () -> text(step, R.id.textview_url).contains("/qr"));
        // Requests the shared file at index 0 directly over loopback.
        HttpURLConnection download = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/qr/file?i=0").openConnection();
        assertEquals(200, download.getResponseCode());
        InputStream body = download.getInputStream();
        // Reads only the first kilobyte and keeps the stream open so the download stays active.
        body.read(new byte[1024]);
        waitFor(qr, ShareFileHandler::isSharing);

        // While a download is active, back must not finish the activity; confirming the exit tip
        // must finish it, stop sharing and clear the held QR share file.
        qr.onBackPressed();
        assertFalse(qr.isFinishing());
        latestDialog(qr, R.string.qrshare_exit_tip).findViewById(R.id.button_right).performClick();
        assertTrue(qr.isFinishing());
        assertFalse(ShareFileHandler.isSharing());
        assertNull(QrShareFileHolder.getQrShareFile());
        // Closed only after the checks, so the transfer stayed open while leaving was tested.
        body.close();
    }

    private int startServer() throws Exception {
        int port;
        // Binds port 0 to get a free port number and closes the socket, then publishes the number
        // as kuaiya.http.port before the service is created.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("kuaiya.http.port", String.valueOf(port));
        service = Robolectric.buildService(WebShareService.class).create();
        return port;
    }

    private QrShareActivity openQrShare(File file) {
        // Grants coarse location, then builds Home only as the context for startWithFile.
        // QrShareActivity is built from the intent that call started, so it gets the same extras
        // as on the real entry path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        QrShareActivity.Companion.startWithFile(home, file);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(QrShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QrShareActivity.class, intent).setup().get();
    }

    /** The title's network button, the choice, and its result handed back to the QR page. */
    private static Intent chooseWay(Activity qr, int row) {
        // Lets pending posts run so that the title's network button is shown before its visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = qr.findViewById(R.id.titleview_imageview_right);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        Intent way = shadowOf(qr).getNextStartedActivity();
        assertEquals(QrShareWayActivity.class.getName(), way.getComponent().getClassName());
        Activity choose = Robolectric.buildActivity(QrShareWayActivity.class, way).setup().get();
        choose.findViewById(row).performClick();
        assertTrue(choose.isFinishing());
        // Hands the chooser's result code and result intent back to the QR activity as the result
        // for the way intent.
        shadowOf(qr).receiveResult(way, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        return way;
    }

    private static File write(String path, int size) throws Exception {
        // Writes size zero bytes at path under external storage, creating parent folders first;
        // for example, "DCIM/photo.jpg" with 3000 makes a 3000-byte file.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
