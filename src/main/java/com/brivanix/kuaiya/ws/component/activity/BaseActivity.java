/*
 * Gives each screen a fixed onCreate sequence, a foreground flag, one progress dialog, a lazily
 * made EventBus that is cleared on destroy, and runtime permission requests. Each permission
 * request is stored under a request code from a rotating range. Whichever path ends it (the system
 * dialog, a settings screen or the explanation's cancel button) goes through onPermissionResult,
 * which removes the entry and calls back once. Activity results that are not permission answers
 * and were started with 16-bit codes are also handed to the added fragments.
 */
package com.brivanix.kuaiya.ws.component.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.SparseArray;
import android.view.View;

import com.brivanix.kuaiya.ws.base.compat.LocaleUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.common.event.EventBus;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.activity.ui.BaseUiActivity;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.dialog.progress.DmProgressDialog;
import com.githang.statusbar.StatusBarCompat;

/**
 * Base of the app's screens. onCreate runs, in this order: readIntentExtras, the content view of
 * getLayoutId() (none for -1), the status bar colour of getStatusBarColorResId(), createHandler,
 * initViews, initRecyclerView, initData, registerEventListeners, onInitFinished. The title, view
 * model, adapter and pager hooks are not called here: a subclass calls them from its own hooks.
 */
public abstract class BaseActivity extends BaseUiActivity implements View.OnClickListener {

    /**
     * Request codes of the permission requests started here (activity codes must fit 16 bits).
     */
    private static final int FIRST_PERMISSION_REQUEST_CODE = 0x7f00;

    /**
     * True once onDestroy has run.
     */
    protected boolean destroyed;

    /**
     * True between onResume and onPause.
     */
    public boolean isForeground;

    /**
     * The delayed refresh createHandler() assigns; scheduleRefresh() runs it, onDestroy cancels
     * it.
     */
    protected WeakOwnerTask<?> weakTask;

    private EventBus eventListenerProxy;

    private DmProgressDialog progressDialog;

    /**
     * Open permission requests keyed by request code; an entry lives from addPendingPermission
     * until onPermissionResult answers it.
     */
    private final SparseArray<PendingPermission> pendingPermissions = new SparseArray<>();

    /**
     * Only ever incremented; its low 8 bits pick the next code.
     */
    private int permissionRequestCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so views inflated from the layout read their texts in the
        // chosen locale.
        applyLanguage();
        readIntentExtras();
        int layoutId = getLayoutId();
        // With -1 no content view is set here, and the later hooks still run.
        if (layoutId != -1) {
            setContentView(layoutId);
        }
        // Example: white has luminance 1.0, above 0.5, so the bar gets dark icons; black has 0 and
        // gets light ones.
        int color = ResourcesUtil.getColor(getStatusBarColorResId());
        // Dark icons on a light bar, light icons on a dark one.
        StatusBarCompat.setStatusBarColor(this, color, ColorUtils.calculateLuminance(color) > 0.5);
        createHandler();
        initViews();
        initRecyclerView();
        initData();
        registerEventListeners();
        onInitFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Set before anything else, so code that runs during the rest of the teardown already sees
        // true.
        destroyed = true;
        // Dismissed before super.onDestroy, since a dialog still showing when its activity goes
        // away leaks its window.
        hideProgressDialog();
        if (weakTask != null) {
            weakTask.cancel();
        }
        super.onDestroy();
        if (eventListenerProxy != null) {
            // Clearing removes every listener registered through getEventListenerProxy, so
            // notifiers stop calling this destroyed screen.
            eventListenerProxy.clear();
        }
    }

    /**
     * The content layout, or -1 for a screen without one.
     */
    public abstract int getLayoutId();

    /**
     * Hook: reads the intent into fields, before anything else.
     */
    protected void readIntentExtras() {
    }

    /**
     * Hook: looks up and sets up the views of the content layout.
     */
    protected void initViews() {
    }

    /**
     * Hook: sets up the title bar; called by the subclass's initViews.
     */
    protected void initTitleView() {
    }

    /**
     * Hook: sets up the list, after initViews.
     */
    protected void initRecyclerView() {
    }

    /**
     * Hook: creates the list adapter; called by the subclass.
     */
    protected void initAdapter() {
    }

    /**
     * Hook: sets up a ViewPager; called by the subclass.
     */
    protected void setupViewPager() {
    }

    /**
     * Hook: loads the screen's data, after the views.
     */
    protected void initData() {
    }

    /**
     * Hook: creates the view model and starts observing it; called by the subclass.
     */
    protected void initViewModel() {
    }

    /**
     * Hook: assigns weakTask, before the views.
     */
    protected void createHandler() {
    }

    /**
     * Hook: registers the screen's listeners through getEventListenerProxy(); overrides call super
     * first. They are removed in onDestroy.
     */
    protected void registerEventListeners() {
    }

    /**
     * Hook: runs last in onCreate, once views, data and listeners are set up; overrides call super
     * first.
     */
    protected void onInitFinished() {
    }

    /**
     * The status bar colour resource of this screen.
     */
    protected int getStatusBarColorResId() {
        return statusBarColorResId;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The listener registrations of this screen, all removed when it is destroyed.
     */
    protected EventBus getEventListenerProxy() {
        // Created on first use, so a screen that registers nothing never allocates one and
        // onDestroy skips the clear.
        if (eventListenerProxy == null) {
            eventListenerProxy = new EventBus();
        }
        return eventListenerProxy;
    }

    /**
     * Starts the activity for a result; the code is both the request code and the enter animation
     * type (11 from the right, 12 from the bottom).
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResultWithAnim(intent, requestCode, requestCode);
    }

    /**
     * Runs the refresh of weakTask after its delay; calls made while one is pending join it.
     */
    protected void scheduleRefresh() {
        if (weakTask != null) {
            // Does nothing when createHandler assigned no weakTask.
            weakTask.refresh();
        }
    }

    /**
     * Gives this screen's resources the locale the application resources use now (at creation and
     * after a language change), so texts read from them afterwards are in that language, and lays
     * the screen out in that locale's direction.
     */
    protected void applyLanguage() {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Changes the configuration object in place, and updateConfiguration then applies it to
        // this screen's resources; an Arabic locale, for example, gives the decor view a
        // right-to-left direction.
        config.setLocale(LocaleUtils.getLocale());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        getWindow().getDecorView().setLayoutDirection(config.getLayoutDirection());
    }

    /**
     * Shows the progress dialog with the message, replacing the one shown before.
     */
    public void showProgressDialog(int messageRes, boolean cancelable) {
        // Hiding first means only one progress dialog is ever referenced, so hideProgressDialog
        // and onDestroy can always dismiss it.
        hideProgressDialog();
        DmProgressDialog.Builder builder = new DmProgressDialog.Builder(this);
        builder.setMessage(messageRes);
        builder.setCancelable(cancelable);
        progressDialog = builder.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * WRITE_SETTINGS counts as held when the app may write system settings.
     */
    public boolean hasPermission(String permission) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            // Below Android 6.0 (API 23) WRITE_SETTINGS is granted at install, so it counts as
            // held; from then on only Settings.System.canWrite tells.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
        }
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int explainRes, PermissionCallback callback) {
        requestPermission(permission, getString(explainRes), callback);
    }

    /**
     * Calls back at once when the permission is held. Otherwise asks the system, first showing the
     * explanation when the user denied it before; after a "don't ask again" denial the
     * explanation offers the app's settings page. WRITE_SETTINGS goes through
     * requestSettingsPermission.
     */
    public void requestPermission(final String permission, String explain, PermissionCallback callback) {
        // A held permission is answered synchronously, before this method returns, and takes no
        // request code.
        if (hasPermission(permission)) {
            callback.onGranted(permission);
            return;
        }
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            requestSettingsPermission(permission, explain, callback);
            return;
        }
        // The code is taken before any dialog is shown, so the cancel button of the explanation
        // can answer the same entry with a denial.
        final int requestCode = addPendingPermission(permission, explain, callback);
        // True only when the user denied before without choosing not to be asked again; on a first
        // request it is false and the system dialog appears at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showPermissionExplain(requestCode, R.string.comm_sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * For permissions the user grants on a system settings screen (WRITE_SETTINGS): shows the
     * explanation, then that screen; the callback follows when the user comes back.
     */
    public void requestSettingsPermission(String permission, String explain, PermissionCallback callback) {
        if (hasPermission(permission)) {
            callback.onGranted(permission);
            return;
        }
        final int requestCode = addPendingPermission(permission, explain, callback);
        // WRITE_SETTINGS opens its own system screen; any other permission passed here opens the
        // app's details page, where it can be turned on.
        final String action = Manifest.permission.WRITE_SETTINGS.equals(permission)
                ? Settings.ACTION_MANAGE_WRITE_SETTINGS : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        showPermissionExplain(requestCode, R.string.permission_go_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" uri points either screen at this app.
                Intent intent = new Intent(action, Uri.parse("package:" + getPackageName()));
                try {
                    // The settings screen's result code says nothing about the grant, so
                    // onActivityResult checks hasPermission again when the user returns.
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If no screen can be opened, the request ends as denied instead of staying
                    // pending.
                    onPermissionResult(requestCode, false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PendingPermission pending = pendingPermissions.get(requestCode);
        // A code this activity did not hand out is ignored here.
        if (pending == null) {
            return;
        }
        // An empty grantResults, which the system gives when the request was interrupted, counts
        // as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        onPermissionResult(requestCode, granted);
        // The length check keeps an interrupted request from showing the settings dialog; the
        // callback already got onDenied above, and this dialog only offers the settings page
        // without calling back again.
        if (grantResults.length > 0 && !granted
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, pending.permission)) {
            // "Don't ask again": the system will not ask any more, only the settings page can grant it.
            showSettingsExplain(pending.explain);
        }
    }

    /**
     * Results of the permission settings screens are answered here; every other result the
     * activity itself asked for also goes to its fragments (results of fragments' own requests
     * reach them through the fragment manager).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PendingPermission pending = pendingPermissions.get(requestCode);
        if (pending != null) {
            onPermissionResult(requestCode, hasPermission(pending.permission));
            return;
        }
        // Codes this activity starts must fit in 16 bits, so any higher bit, as in 0x10005, marks
        // a result that is not its own, and it is not forwarded again.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // Only the fragments this activity's manager holds directly get the result; child
        // fragments are not reached from here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private int addPendingPermission(String permission, String explain, PermissionCallback callback) {
        // Codes run from 0x7f00 to 0x7fff: the 300th request (count 299) gets 0x7f00 + (299 &
        // 0xff) = 0x7f2b. After 256 requests the codes repeat, and put replaces any entry still
        // under that code.
        int requestCode = FIRST_PERMISSION_REQUEST_CODE + (permissionRequestCount++ & 0xff);
        pendingPermissions.put(requestCode, new PendingPermission(permission, explain, callback));
        return requestCode;
    }

    private void onPermissionResult(int requestCode, boolean granted) {
        PendingPermission pending = pendingPermissions.get(requestCode);
        if (pending == null) {
            return;
        }
        // Removed before calling back, so a second answer for the same code, such as a late
        // activity result, finds nothing and is dropped; a callback that starts another request
        // gets a new entry.
        pendingPermissions.remove(requestCode);
        if (granted) {
            pending.callback.onGranted(pending.permission);
        } else {
            pending.callback.onDenied(pending.permission);
        }
    }

    /**
     * The explanation with cancel (denied) and the positive button that goes on with the request.
     */
    private void showPermissionExplain(final int requestCode, int positiveRes, View.OnClickListener positive) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
        builder.setTitle(R.string.comm_tip);
        // addPendingPermission has just added the entry, so the lookup is not null here.
        builder.setMessage(pendingPermissions.get(requestCode).explain);
        builder.setNegativeButton(R.string.comm_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPermissionResult(requestCode, false);
            }
        });
        builder.setPositiveButton(positiveRes, positive);
        // Not cancelable, so the user must press one of the two buttons, and each of them leads to
        // an answer for the pending request.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only offers the settings page; nothing calls back when the user returns from it, since the
     * request was already answered as denied.
     */
    private void showSettingsExplain(String explain) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
        builder.setTitle(R.string.comm_tip);
        builder.setMessage(explain);
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.permission_go_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingsUtil.openSettings(BaseActivity.this);
            }
        });
        builder.show();
    }

    /**
     * What a request code stands for until it is answered: the permission, the text for the
     * explanation dialogs and the callback to notify.
     */
    private static final class PendingPermission {
        final String permission;
        final String explain;
        final PermissionCallback callback;

        PendingPermission(String permission, String explain, PermissionCallback callback) {
            this.permission = permission;
            this.explain = explain;
            this.callback = callback;
        }
    }
}
