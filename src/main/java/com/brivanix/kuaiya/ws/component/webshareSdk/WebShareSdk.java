/*
 * A process-wide singleton that starts and stops the sharing service stack and tracks the app's
 * current foreground activity. start2 stores the Application weakly and hands asset unpacking plus
 * the start of the connection, heartbeat, network, service, remote-control and inbox managers to a
 * background executor. It then binds WebShareService and registers lifecycle callbacks. stop
 * reverses this on the calling thread and clears the Application reference last. Both the
 * Application and the recorded activity are held through WeakReferences, so the getters can return
 * null before start2 or after collection.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.archive.ArchiveExtractor;
import com.brivanix.kuaiya.ws.component.control.ServiceController;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.HeartbeatTimer;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.WebShareService;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.helper.WebRequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class WebShareSdk {

    /**
     * Prefixed to the message of the exception start2 throws.
     */
    public static final String logTag = "a";

    private static WebShareSdk instance = null;

    /**
     * Weak so the singleton does not keep the Application alive. getApplication returns null
     * before start2 and after stop.
     */
    private WeakReference<Application> appRef;
    /**
     * Replaced by recordActivity from the lifecycle callbacks; stop does not reset it.
     */
    private WeakReference<Activity> topActivityRef;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ServiceConnection serviceConnection;
    /**
     * Asset name that copyRootZip copies into the share directory and then extracts there.
     */
    private String rootZipName = "root.zip";

    private WebShareSdk() {
    }

    /**
     * Lazily creates the singleton on first call, checking again inside the class lock so
     * concurrent first calls create only one instance.
     */
    public static WebShareSdk getInstance() {
        if (instance == null) {
            synchronized (WebShareSdk.class) {
                if (instance == null) {
                    instance = new WebShareSdk();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return appRef != null ? appRef.get() : null;
    }

    public Activity getTopActivity() {
        return topActivityRef != null ? topActivityRef.get() : null;
    }

    /**
     * application must be non-null. appRef is set first because the background task, the bind and
     * registerActivityCallbacks all read it through getApplication.
     */
    public void start2(Application application) {
        if (application == null) {
            throw new IllegalArgumentException(logTag + " start(), context is null");
        }

        appRef = new WeakReference<>(application);

        // The copy and the manager starts run on the executor, so start2 returns before the
        // managers are running. The managers start only after the archive copy has finished and
        // extraction has been queued.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                copyRootZip();

                ConnectionManager.getInstance().start();
                HeartbeatTimer.getInstance().start();
                NetworkTypeManager.getInstance().startListening();
                ServiceController.getInstance().start();
                RemoteControlManager.getInstance().start();
                InboxManager.getInstance().init();
            }
        });

        try {
            // The connection callbacks are empty. The bind creates the service through
            // BIND_AUTO_CREATE, and the connection object is kept so stop can unbind it.
            this.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent intent = new Intent(getApplication(), WebShareService.class);
            getApplication().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        registerActivityCallbacks();
    }

    /**
     * One try wraps every step, so an exception ends the remaining teardown and is only logged.
     */
    public void stop() {
        try {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;

            ConnectionManager.getInstance().shutdown();
            getApplication().unbindService(serviceConnection);
            HeartbeatTimer.getInstance().stop();
            InboxManager.getInstance().release();
            WebRequestHelper.INSTANCE.release();
            ServiceController.getInstance().stop();
            RemoteControlManager.getInstance().stop();
            if (!LayoutDirectionUtils.isLegacyDevice() || LayoutDirectionUtils.isForceHotspot()) {
                WifiApManager.INSTANCE.stop(getApplication());
            }
            NetworkTypeManager.getInstance().stopListening();

            // Cleared last because every earlier step calls getApplication.
            appRef = null;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the activity on create, start and resume; the other four callbacks do nothing. The
     * callbacks object is kept in a field so stop can unregister it.
     */
    private void registerActivityCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                recordActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                recordActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                recordActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

        };

        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Splash screens and any activity whose class name does not start with "com.brivanix" never
     * replace the recorded top activity.
     */
    public void recordActivity(Activity activity) {
        if (activity == null) return;
        String activityClsSimpleName = activity.getClass().getSimpleName();
        // The simple-name check comes first, so a SplashActivity is skipped whatever its package.
        if(activityClsSimpleName.equals("SplashActivity")) return;
        String activityClsName = activity.getClass().getName();
        if (activityClsName.startsWith("com.brivanix")) {
            topActivityRef = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Runs on the executor thread from start2. It creates the share directory if needed, clears it
     * through FileUtils.cleanDir, and streams the bundled asset into it in 1024-byte chunks. It
     * then starts asynchronous extraction into the same directory. Any failure is logged, and the
     * managers still start afterwards.
     */
    private void copyRootZip() {
        try {
            String rootPath = StoragePaths.getInstance().getSharePath();
            new File(rootPath).mkdirs();
            FileUtils.cleanDir(rootPath, false);
            String path = rootPath + File.separator + rootZipName;

            File file = new File(path);
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(path);
            InputStream is = getApplication().getAssets().open(rootZipName);
            int len = 0;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-byte
            // read.
            while ((len = is.read(buf)) > 0)
            {
                fos.write(buf, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();

            ArchiveExtractor.extractAsync(file, rootPath, false, null);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
