/*
 * Hosts a single BaseFragment in the window's content view and lets it handle back presses first.
 * onCreate looks for a fragment already restored under getFragmentTag. Only when there is none
 * does it ask createFragment for a new one and add it under that same tag, so the lookup finds it
 * after the next recreation.
 */
package com.brivanix.kuaiya.ws.component.activity.wrapper;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

/**
 * A screen that is one fragment filling the window. The fragment is created after the init hooks,
 * so createFragment and getFragmentTag may use what readIntentExtras and initData read; after a
 * recreation the restored fragment under the tag is used again.
 */
public abstract class FragmentWrapperActivity extends BaseActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentTag = getFragmentTag();
        // After a recreation the fragment manager has already restored the fragment, so adding a
        // new one here would stack a second copy on top of it.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (restored instanceof BaseFragment) {
            fragment = (BaseFragment) restored;
            return;
        }
        fragment = createFragment();
        if (fragment == null) {
            // Nothing to show for this intent.
            finish();
            return;
        }
        // The tag given here is what findFragmentByTag looks up after a recreation, so
        // getFragmentTag must return the same value every time.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragmentTag)
                .commit();
    }

    /**
     * No layout of its own: the fragment goes into the window's content view.
     */
    @Override
    public int getLayoutId() {
        return -1;
    }

    /**
     * The fragment to show, or null to close the screen.
     */
    protected abstract BaseFragment createFragment();

    protected abstract String getFragmentTag();

    /**
     * The shown fragment; null before onCreate and when createFragment gave none.
     */
    protected BaseFragment getFragment() {
        return fragment;
    }

    /**
     * The fragment handles back first when it is a BackPressHandler.
     */
    @Override
    public void onBackPressed() {
        // isAdded keeps a detached fragment from being asked. A true from handleBackPressed
        // consumes the press; otherwise the normal back handling runs.
        if (fragment instanceof BackPressHandler && fragment.isAdded()
                && ((BackPressHandler) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
