/*
 * Provides the concrete home screen. It puts the link panel into layout_linkfragment and uses a
 * floating button that opens the panel and shows the connection state. Each state change from the
 * base class hides the button, swaps its icon and shows it again. Camera events open the camera,
 * and language changes re-apply texts and refresh the icon. Back presses first close the panel;
 * otherwise they ask for confirmation while connected, or need a double press when not.
 */
package com.brivanix.kuaiya.web.ui.home;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.link.LinkCallback;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier;
import com.brivanix.kuaiya.ws.base.anim.AnimationListener;
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.fab.Fab;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

public class HomeActivity extends BaseHomeActivity implements LinkCallback {

    private Fab linkFab;

    @Override
    public void initViews() {
        super.initViews();
        initFab();
    }

    private void initFab() {
        linkFab = (Fab) findViewById(R.id.fab_link);
        linkFab.setOnClickListener(this);
        setLinkFabIcon(false);
    }

    /**
     * Connected shows a white tinted check mark on a green background with 12 dp padding; not
     * connected shows the link icon on white with no padding.
     */
    private void setLinkFabIcon(boolean state) {
        if (state) {
            linkFab.setIconBg(R.drawable.fab_green_bg);
            linkFab.setIcon(getLinkSuccessDrawable());
        } else {
            linkFab.setIconBg(R.drawable.fab_white_bg);
            linkFab.setIcon(R.drawable.link_fab);
        }
        linkFab.setIconPaddingDp(state ? 12 : 0);
    }

    private Drawable getLinkSuccessDrawable() {
        return DrawableUtils.getTintedDrawable(R.drawable.vc_comm_single_select, R.color.white);
    }

    @Override
    protected void onLinkStateChanged(final boolean state) {
        super.onLinkStateChanged(state);
        updateLinkFab(state);
    }

    private void updateLinkFab(final boolean state) {
        // The icon is swapped only in onAnimationEnd, while the button is hidden, so the change is
        // not seen mid-animation.
        AnimationUtils.hide(linkFab, new AnimationListener() {
            @Override
            public void onAnimationEnd() {
                setLinkFabIcon(state);
                AnimationUtils.show(linkFab);
            }
        });
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(CameraEvents.getEvent(), new CameraEvents.CameraListener() {
            @Override
            public void onCameraOpened(boolean bState) {
                openCamera();
            }
        });
        getEventListenerProxy().register(LanguageChangeNotifier.getInstance(), new LanguageChangeNotifier.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(boolean bState) {
                // Home stays open under the settings screens: its texts and direction follow here
                // (recreating it would end the process, see BaseHomeActivity.onDestroy).
                applyLanguage();
                if (bState) {
                    try {
                        // The icon follows the live connection state, not the event value;
                        // failures are logged so a language switch cannot crash the screen.
                        setLinkFabIcon(ConnectionManager.getInstance().hasDevices());
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open panel is closed first and the back press goes no further.
        if (linkFragmentShown) {
            dismissLinkFragment();
            return;
        }
        boolean hasConnection = ConnectionManager.getInstance().hasDevices();
        if (hasConnection) {
            showExitDialog();
        } else {
            exitOnDoublePress();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_link) {
            openLinkFragment();
        }
    }

    @Override
    protected void attachLinkFragment() {
        FragmentUtils.addWithTag(getSupportFragmentManager(), R.id.layout_linkfragment, getLinkFragment(), 2, linkFragmentTag);
        // This is the only place that sets linkFragmentShown true, so openLinkFragment in the base
        // class depends on it.
        linkFragmentShown = true;
    }

    @Override
    protected void detachLinkFragment() {
        // The shown flag is left unchanged here; dismissLinkFragment and refresh reset it.
        FragmentUtils.removeFragment(getSupportFragmentManager(), getLinkFragment(), 6);
    }

    public boolean isLinkFragmentNotAdded() {
        // Falls back to the fragment manager's tagged fragment when the field is still null, for
        // example before onInitFinished.
        Fragment fragment = linkFragment != null ? linkFragment : getSupportFragmentManager().findFragmentByTag(linkFragmentTag);
        return !FragmentUtils.isFragmentAdded(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getStatusBarColorResId() {
        return R.color.blue_500;
    }
}
