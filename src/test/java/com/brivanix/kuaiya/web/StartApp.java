/*
 * Drives the app's start by hand under Robolectric. It resolves the launcher activity, creates
 * WebShareService itself, starts the product server and publishes its URL, then builds each
 * activity in turn and advances the main looper for a fixed span before it follows the next
 * started intent. The final activity's decor view is printed as an indented tree and drawn into a
 * PNG.
 */
package com.brivanix.kuaiya.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaiya.productserver.ProductServer;
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.WebShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's default includes skip it):
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the manifest's launcher activity under Robolectric (with the manifest's Application),
 * lets it run for -Dstart.millis (default 2000) of main-looper time, follows the activities it
 * starts, prints the last screen's view tree with its texts and writes -Dstart.png. The last
 * screen is left running: Home ends the process when it is destroyed. The product server's
 * stand-in (stubs/) runs on a free port with its releases file, set as kuaiya.product.server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to this package, so only the app's own launcher activity can
        // match; get(0) throws if the manifest declares none.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Robolectric does not create bound services: the host part of WebShareSdk.start2's bind.
        Robolectric.buildService(WebShareService.class).create();
        // Port 0 lets the server pick a port; the property is set from getUrl after start, so the
        // URL carries the real port, and before any activity is built.
        ProductServer productServer = new ProductServer(0,
                new File("stubs/com/brivanix/kuaiya/productserver/releases.json"), new File("target/product-server"));
        productServer.start();
        System.setProperty("kuaiya.product.server", productServer.getUrl());
        // Long.getLong reads a system property, so -Dstart.millis=500 gives 500, and a missing or
        // non-numeric value gives 2000.
        long millis = Long.getLong("start.millis", 2000);
        Activity activity = run(name, main, millis);
        // At most three hops after the first activity, so at most four screens; an intent without
        // a component ends the chain.
        for (int hop = 0; hop < 3; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = run(next.getComponent().getClassName(), next, millis);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // With the w360dp-h640dp-xhdpi qualifiers the screen is 720 by 1280 pixels, since xhdpi is
        // 2x, and the bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity run(String className, Intent intent, long millis) throws Exception {
        System.out.println("activity: " + className);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Looper time advances in steps of 100 ms, rounded up: the default 2000 gives 20 steps and
        // about 400 ms of real sleep, and start.millis=250 gives 3 steps and 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20); // the app's own threads (counts, loading) run in real time
        }
        return activity;
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A line reads like TextView #title [0,48 720x96] "Home": the class, the id name if any,
        // left and top within the parent, the size in pixels, then the text for text views.
        System.out.println(indent + view.getClass().getSimpleName() + id + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
