/*
 * Supplies CreateGifFragment as this wrapper activity's content and passes each intent that
 * reaches an already running instance to that fragment. The fragment then hands the intent to its
 * view model, just as it does with the launching intent.
 */
package com.brivanix.kuaiya.web.ui.gif.createGif;

import android.content.Intent;

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class CreateGifActivity extends FragmentWrapperActivity {

    @Override
    protected BaseFragment createFragment() {
        return new CreateGifFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The cast relies on createFragment having supplied a CreateGifFragment. A null
            // fragment skips the hand-off.
            CreateGifFragment fragment = (CreateGifFragment) getFragment();
            if (fragment != null) {
                fragment.handleNewIntent(intent);
            }
        }
    }

    @Override
    protected int getFinishAnimationType() {
        return 22;
    }

    @Override
    protected String getFragmentTag() {
        return "CreateGifFragment";
    }
}
