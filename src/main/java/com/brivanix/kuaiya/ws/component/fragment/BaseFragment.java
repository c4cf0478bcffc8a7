/*
 * Adds page bookkeeping on top of BaseListenerFragment: onCreate resets the inherited destroyed
 * flag, picks the page tag and asks the createHandler hook for refreshLoader, while loaded is
 * raised once a view is ready and lowered with that view. The other methods forward to shared
 * code: child fragment changes to the inherited helper and FragmentUtils, activity starts to the
 * inherited animated start, and progress dialogs to the host activity when it is a BaseActivity,
 * so under any other host they do nothing.
 */
package com.brivanix.kuaiya.ws.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.fragment.listener.BaseListenerFragment;

/**
 * Base of the app's pages. On top of the inherited run order (initData, initViews, initDefault,
 * onLoadData, onViewReady) it reads the intent extras first in {@link #initData()}, creates the
 * refresh task in {@link #onCreate(Bundle)} and registers the event listeners in
 * {@link #onViewReady()}. The title, content, view model, pager, list and adapter hooks are not
 * called here: a subclass calls them from its own initViews or initData.
 */
public abstract class BaseFragment extends BaseListenerFragment {

    /**
     * Names the page in analytics: the tag it was added under, or the class name when it has none.
     */
    protected String pageTag;

    /**
     * True from onViewReady, after the first onLoadData of the current view, until that view is
     * destroyed.
     */
    protected boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page removed and added again (the link panel closed and reopened) is alive again.
        destroyed = false;
        // Read once, in onCreate; a tag the page is given by a later transaction is not picked up.
        pageTag = getTag() != null ? getTag() : tag;
        // The hook runs on every onCreate, before the page has a view, so the refresh task exists
        // before any view setup.
        createHandler();
    }

    /**
     * Reads the intent extras before anything else; subclasses that override this call super
     * first.
     */
    @Override
    protected void initData() {
        super.initData();
        // Runs after super, so the base's own initData is done; a subclass that calls super first
        // then finds its extras already in fields.
        readIntentExtras();
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // loaded is raised only after the listeners are registered, so code that checks loaded
        // finds them in place.
        registerEventListeners();
        loaded = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lowered after super, so a view created again starts with loaded false until its own
        // onViewReady.
        loaded = false;
    }

    /**
     * The page's view; throws IllegalStateException before onCreateView or after onDestroyView,
     * when there is none.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view now");
        }
        return view;
    }

    /**
     * Hook: reads the host activity's intent (or the arguments) into fields.
     */
    protected void readIntentExtras() {
    }

    /**
     * Hook: sets up the title bar; called by the subclass's initViews.
     */
    protected void initTitleView() {
    }

    /**
     * Hook: sets up the page body; called by the subclass's initViews.
     */
    protected void initContentView() {
    }

    /**
     * Hook: creates the view model and starts observing it.
     */
    protected void initViewModel() {
    }

    /**
     * Hook: registers the page's listeners through getEventListenerProxy(); overrides call super
     * first. They are removed when the page is destroyed.
     */
    protected void registerEventListeners() {
    }

    /**
     * Hook: assigns refreshLoader, the task that requestRefresh() and every resume with a pending
     * refresh run.
     */
    protected void createHandler() {
    }

    /**
     * Hook: sets up a ViewPager; called by the subclass.
     */
    protected void setupViewPager() {
    }

    /**
     * Hook: sets up a RecyclerView; called by the subclass.
     */
    protected void setupRecyclerView() {
    }

    /**
     * Hook: creates and attaches an adapter; called by the subclass.
     */
    protected void setupAdapter() {
    }

    /**
     * Hook run by reload() before the refresh is requested.
     */
    protected void onReload() {
    }

    /**
     * Runs onReload, then requests a refresh; a page that is not resumed refreshes on its next
     * resume.
     */
    public void reload() {
        // onReload runs first, so any state it resets is in place when the refresh request is
        // made.
        onReload();
        requestRefresh();
    }

    /**
     * Adds the fragment as a child into the container under the tag, or shows it again when it is
     * already added.
     */
    protected void addChildFragment(int containerId, Fragment fragment, int transition, String tag) {
        addChildFragmentWithTag(containerId, fragment, transition, tag);
    }

    /**
     * Hides the fragment in the fragment manager it belongs to (this page's children, or the host's
     * when the fragment is this page); it stays added and can be shown again.
     */
    protected void hideFragment(Fragment fragment, int transition) {
        FragmentUtils.hide(fragment.getFragmentManager(), fragment, transition);
    }

    /**
     * Removes the fragment from the fragment manager it belongs to.
     */
    protected void popStack(Fragment fragment, int transition) {
        FragmentUtils.removeFragment(fragment.getFragmentManager(), fragment, transition);
    }

    /**
     * Starts the activity for a result; the code is both the request code and the enter animation
     * type (11 from the right, 12 from the bottom).
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
        // E.g. code 12: the activity enters from the bottom, and the result later comes back with
        // requestCode 12.
        startActivityForResultWithAnim(intent, requestCode, requestCode);
    }

    /**
     * Shows the host activity's progress dialog with the message; nothing happens once detached.
     */
    public void showProgressDialog(int messageRes, boolean cancelable) {
        FragmentActivity activity = getActivity();
        // instanceof is false for null, which covers a detached page without a separate check.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(messageRes, cancelable);
        }
    }

    public void hideProgressDialog() {
        FragmentActivity activity = getActivity();
        // Same guard as showProgressDialog; with a host that is not a BaseActivity there is no
        // dialog to hide.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        }
    }
}
