/*
 * Base fragment that logs every lifecycle callback under the concrete subclass's simple name and
 * tracks two flags. resumed is set in onResume and cleared in onPause, and it also follows
 * hide/show changes; destroyed is set once the view, the fragment or the attachment is torn down.
 * Subclasses add or hide child fragments through the child fragment manager using the protected
 * FragmentUtils helpers. onCreateView returns null, so a subclass that needs a view must override
 * it.
 */
package com.brivanix.kuaiya.ws.component.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.base.log.Logger;

public abstract class DmBaseFragment extends Fragment {
    /**
     * Computed per instance from the runtime class, so log lines name the concrete subclass rather
     * than this base.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Set by onDestroyView, onDestroy and onDetach, and never reset in this class, so it stays
     * true even if the fragment later builds a new view.
     */
    public boolean destroyed;
    /**
     * True between onResume and onPause; onHiddenChanged also sets it to the inverse of hidden.
     */
    protected boolean resumed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(tag, "on attach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(tag, "on create");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "on create view");
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Anything thrown while the superclass handles the new view is printed rather than
        // propagated to the caller.
        try {
            Logger.debug(tag, "on view created");
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(tag, "on activity created");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.debug(tag, "on start");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.debug(tag, "on resume");
        super.onResume();
        resumed = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(tag, "on hidden, hidden is " + hidden);
        // A fragment shown again through hide/show counts as resumed, even though onResume is not
        // called for that change.
        resumed = !hidden;
    }

    @Override
    public void onPause() {
        Logger.debug(tag, "on pause");
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        Logger.debug(tag, "on stop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.debug(tag, "on destroy view");
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "on destroy");
        destroyed = true;
        super.onDestroy();
        // The component Logger call runs after the superclass teardown, and any failure in it is
        // printed so that onDestroy still completes.
        try {
            com.brivanix.kuaiya.ws.component.util.Logger.log(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        destroyed = true;
        Logger.debug(tag, "on detach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(tag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when the fragment is detached and getActivity returns null.
     */
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected boolean isFragmentShown(Fragment fragment) {
        return FragmentUtils.isShown(fragment);
    }

    protected void addChildFragment(int containerId, Fragment fragment, int transition) {
        FragmentUtils.add(getChildFragmentManager(), containerId, fragment, transition);
    }
    /**
     * The tag lets later findFragmentByTag lookups locate the same child instance.
     */
    protected void addChildFragmentWithTag(int containerId, Fragment fragment, int transition, String tag) {
        FragmentUtils.addWithTag(getChildFragmentManager(), containerId, fragment, transition, tag);
    }

    /**
     * Hides the fragment through the child fragment manager.
     */
    protected void hideChildFragment(Fragment fragment, int transition) {
        FragmentUtils.hide(getChildFragmentManager(), fragment, transition);
    }
}
