/*
 * Shows one of three child pages (empty, step or success), chosen by the refresh task that
 * createHandler builds. On each refresh, connected devices lead to the success page. Otherwise an
 * available current network type leads to the step page, and failing both the empty page is shown.
 * Each show method detaches the other two pages if they exist, attaches its own page, reloads it
 * and clears needAutoOpen, which only the empty page receives. Pages are looked up by tag before
 * being created, so instances restored by the child fragment manager are reused.
 */
package com.brivanix.kuaiya.web.ui.link.inner;

import android.support.v4.app.Fragment;

import com.brivanix.kuaiya.web.ui.link.inner.empty.LinkEmptyFragment;
import com.brivanix.kuaiya.web.ui.link.inner.step.LinkStepFragment;
import com.brivanix.kuaiya.web.ui.link.inner.success.LinkSuccessFragment;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;
import com.omniashare.airpush.R;

public class LinkInnerFragment extends BaseFragment {

    private static class LinkInnerHandler extends WeakOwnerTask<LinkInnerFragment> {
        LinkInnerHandler(LinkInnerFragment fragment, int duration) {
            super(fragment, duration);
        }

        /**
         * Skips the refresh when the owner is no longer reachable or has been destroyed.
         */
        private boolean isInvalid(LinkInnerFragment fragment){
            return (fragment == null || fragment.destroyed);
        }

        @Override
        public void onRefresh() {
            LinkInnerFragment fragment = getOwner();
            if(isInvalid(fragment)){
                return;
            }

            if(ConnectionManager.getInstance().hasDevices()){
                fragment.showSuccessPage();
            } else if (NetworkTypeManager.getInstance().isCurrentTypeAvailable()) {
                fragment.showStepPage();
            } else {
                fragment.showEmptyPage();
            }
        }
    }

    private boolean needAutoOpen;
    private LinkEmptyFragment emptyFragment;
    private final String emptyTag = "fragment_tag_link_empty";
    private LinkStepFragment stepFragment;
    private final String stepTag = "fragment_tag_link_step";
    private LinkSuccessFragment successFragment;
    private final String successTag = "fragment_tag_link_success";

    @Override
    public void createHandler() {
        refreshLoader = new LinkInnerHandler(this, 200);
    }

    @Override
    public int getLayoutId() {
        return com.brivanix.kuaiya.web.R.layout.fragment_wrapper;
    }

    /**
     * With create false, as the hide methods call it, this only finds an existing page and never
     * makes one. With create true it always returns a page, and later calls return the same cached
     * instance.
     */
    private LinkEmptyFragment ensureEmptyFragment(boolean create) {
        if (emptyFragment == null) {
            emptyFragment = (LinkEmptyFragment) getChildFragmentManager()
                    .findFragmentByTag(emptyTag);
            if (emptyFragment == null && create) {
                emptyFragment = new LinkEmptyFragment();
            }
        }
        return emptyFragment;
    }

    private void hideEmptyFragment() {
        LinkEmptyFragment fragment = ensureEmptyFragment(false);
        if (fragment != null) {
            detachFragment(fragment);
        }
    }

    private LinkStepFragment ensureStepFragment(boolean create) {
        if (stepFragment == null) {
            stepFragment = (LinkStepFragment) getChildFragmentManager()
                    .findFragmentByTag(stepTag);
            if (stepFragment == null && create) {
                stepFragment = new LinkStepFragment();
            }
        }
        return stepFragment;
    }

    private void hideStepFragment() {
        LinkStepFragment fragment = ensureStepFragment(false);
        if (fragment != null) {
            detachFragment(fragment);
        }
    }

    private LinkSuccessFragment ensureSuccessFragment(boolean create) {
        if (successFragment == null) {
            successFragment = (LinkSuccessFragment) getChildFragmentManager()
                    .findFragmentByTag(successTag);
            if (successFragment == null && create) {
                successFragment = new LinkSuccessFragment();
            }
        }
        return successFragment;
    }

    private void hideSuccessFragment() {
        LinkSuccessFragment fragment = ensureSuccessFragment(false);
        if (fragment != null) {
            detachFragment(fragment);
        }
    }

    private void attachFragment(Fragment fragment, String tag) {
        addChildFragment(R.id.gg, fragment, 3, tag);
    }

    private void detachFragment(Fragment fragment) {
        hideFragment(fragment, 7);
    }

    private void showStepPage() {
        hideEmptyFragment();
        // emptyFragment is still null here if no empty page was ever made, so onLeave runs only on
        // an existing one.
        if (emptyFragment != null) {
            emptyFragment.onLeave();
        }
        hideSuccessFragment();

        attachFragment(ensureStepFragment(true), stepTag);
        // Returns the page cached just above, not a new one.
        ensureStepFragment(true).reload();
        needAutoOpen = false;
    }

    private void showSuccessPage() {
        hideEmptyFragment();
        if (emptyFragment != null) {
            emptyFragment.onLeave();
        }
        hideStepFragment();

        attachFragment(ensureSuccessFragment(true), successTag);
        ensureSuccessFragment(true).reload();
        needAutoOpen = false;
    }

    private void showEmptyPage() {
        hideStepFragment();
        hideSuccessFragment();

        attachFragment(ensureEmptyFragment(true), emptyTag);
        // The flag is handed over before being cleared. After an OK result from the network
        // picker, the empty page gets true once, and later refreshes pass false until the flag is
        // set again.
        ensureEmptyFragment(true).setNeedAutoOpenNetwork(needAutoOpen);
        needAutoOpen = false;
        ensureEmptyFragment(true).reload();
    }

    /**
     * Takes effect on the next page switch and is used only if that switch ends on the empty page.
     */
    public void setNeedAutoOpenNetwork(boolean autoOpen) {
        needAutoOpen = autoOpen;
    }
}
