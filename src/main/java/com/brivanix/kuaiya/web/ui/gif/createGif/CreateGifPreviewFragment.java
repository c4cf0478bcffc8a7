/*
 * Preview screen used by CreateGifFragment, with its action view turned off.
 */
package com.brivanix.kuaiya.web.ui.gif.createGif;

import com.brivanix.kuaiya.web.ui.base.preview.UiPreviewFragment;

public class CreateGifPreviewFragment extends UiPreviewFragment {

    @Override
    protected boolean hasActionView() {
        return false;
    }
}
