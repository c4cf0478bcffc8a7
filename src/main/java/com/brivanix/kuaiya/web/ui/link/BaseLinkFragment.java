/*
 * Hosts a LinkInnerFragment as a child and reloads it whenever the link situation may have
 * changed: a network change, a share-state change, message state 2, a return from the network
 * picker, a title-bar reload, or the panel becoming visible again. initViews resolves the inner
 * fragment before adding it, so every later reload has a target. The NetworkTypeManager and
 * SettingsPrefs singletons hold the shared state. Resets put the network type back to 0, while the
 * network listener picks the best available type. Subclasses supply the title, back and menu
 * behaviour and can react to connection changes through onConnectionChanged.
 */
package com.brivanix.kuaiya.web.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.web.ui.link.inner.LinkInnerFragment;
import com.brivanix.kuaiya.web.ui.link.privacy.PrivacyActivity;
import com.brivanix.kuaiya.web.ui.link.selectnetwork.SelectNetworkActivity;
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils;
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListener;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.MessageAdapter;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;
import com.omniashare.airpush.R;

import java.util.ArrayList;

public class BaseLinkFragment extends BaseFragment implements TitleListener {

    private LinkInnerFragment innerFragment;
    /**
     * The same tag adds the child and finds it again after the child fragment manager restores it,
     * so a restored instance is reused instead of being added twice.
     */
    private final String innerFragmentTag = "fragment_tag_link_inner";

    protected LinearLayout innerContainer;
    protected TitleView titleView;

    @Override
    public int getLayoutId() {
        return com.brivanix.kuaiya.web.R.layout.fragment_base_link;
    }

    @Override
    public void initViews() {
        innerContainer = (LinearLayout) getView().findViewById(R.id.gg);
        initTitleView();
        // Must run before addChildFragment: despite its name it resolves innerFragment, which is
        // still null on the first pass.
        handleBackPressed();

        addChildFragment(com.brivanix.kuaiya.web.R.id.layout_linkinner_fragment, innerFragment,
                3, innerFragmentTag);

        // 拦截事件
        innerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the container, so none reaches views
                // behind it.
                return true;
            }
        });
    }

    /**
     * Keeps an existing reference, else takes the child found by tag, else creates a new one; a
     * new instance is not added to any container here.
     */
    private void handleBackPressed() {
        if (innerFragment == null) {
            innerFragment = (LinkInnerFragment) getChildFragmentManager().findFragmentByTag(innerFragmentTag);
            if (innerFragment == null) {
                innerFragment = new LinkInnerFragment();
            }
        }
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) getView().findViewById(R.id.m4);
        titleView.setOnTitleViewListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            // The flag only reaches the empty page: LinkInnerFragment hands it over only if the
            // reload ends on that page, and the step and success pages clear it.
            if (resultCode == Activity.RESULT_OK) {
                innerFragment.setNeedAutoOpenNetwork(true);
                innerFragment.reload();
            }
        }
    }

    protected void openPrivacy() {
        Intent intent = new Intent(getActivity(), PrivacyActivity.class);
        launchActivityForResult(intent, 12);
    }

    /**
     * No action by default; HomeLinkFragment overrides it.
     */
    @Override
    public void onBackClick() {
    }

    /** Leaves the link screen: closes the activity that hosts this panel. */
    protected void exitLink() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onReload() {
        resetLinkState();
    }

    @Override
    public void onMenuClick() {
    }

    /** The title opens the choice of link network; its result (request 4) reloads the page. */
    @Override
    public void onTitleClick() {
        launchActivityForResult(new Intent(getActivity(), SelectNetworkActivity.class), 4);
    }

    /**
     * Restores defaults in order: auto-open from saved settings, network type 0, then a reload so
     * the inner fragment picks its page from this reset state.
     */
    private void resetLinkState() {
        innerFragment.setNeedAutoOpenNetwork(SettingsPrefs.getInstance().getAutoOpenNetwork());

        // reset network type
        NetworkTypeManager.getInstance().setNetworkType(0);

        // reset inner state
        innerFragment.reload();
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(NetworkChangeNotifier.getInstance(), new NetworkChangeNotifier.NetworkChangeListener() {
            @Override
            public void onNetworkChange(ArrayList<Integer> arrayList) {
                // Re-chosen before reloading: the chosen type while its network is up, otherwise
                // the best one now up, so the inner page follows the network just turned on.
                NetworkTypeManager.getInstance().setNetworkType(NetworkTypeManager.getInstance().getBestNetworkType());

                // network change
                innerFragment.reload();
            }
        });

        // The subclass hook runs before the reload, so it sees the new state before the inner page
        // changes.
        getEventListenerProxy().register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {
            @Override
            public void onShareStateChanged(boolean isConnected) {
                onConnectionChanged(isConnected);
                innerFragment.reload();
            }
        });

        getEventListenerProxy().register(MessageAdapter.getInstance(), new MessageAdapter.MessageHolder() {
            @Override
            public void onStateChanged(int state) {
                // Other states leave the page as it is.
                if (state == 2) {
                    innerFragment.reload();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing triggers a refresh; hiding leaves the inner page untouched.
        if (!hidden) {
            refreshLinkInner();
        }
    }

    private void refreshLinkInner() {
        // With devices connected nothing is reset, so the success page stays as it is.
        if(ConnectionManager.getInstance().hasDevices()){
            return;
        }
        NetworkTypeManager.getInstance().setNetworkType(0);
        // Resolves innerFragment again in case this runs before initViews has set it.
        handleBackPressed();
        innerFragment.reload();
    }

    /**
     * Empty hook, called from the share listener just before the inner reload.
     */
    protected void onConnectionChanged(boolean isConnected) {
    }

    /**
     * Returns true only when LayoutDirectionUtils.isAtLeastMarshmallow() holds and the best network type is 0
     * or 1; otherwise false.
     */
    public static boolean isShareActive() {
        boolean nanEnable = LayoutDirectionUtils.isAtLeastMarshmallow();

        if (nanEnable) {
            int currType = NetworkTypeManager.getInstance().getBestNetworkType();
            return (currType == 0
                    || currType == 1);
        }
        return false;
    }
}
