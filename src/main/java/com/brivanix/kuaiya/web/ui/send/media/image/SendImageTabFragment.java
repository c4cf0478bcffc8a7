/*
 * Hosts the three image pages behind one title tab: all images on the left, the camera folder in
 * the middle and album folders on the right. Each page sends its tab clicks to its parent
 * fragment, which is this one.
 */
package com.brivanix.kuaiya.web.ui.send.media.image;

import com.brivanix.kuaiya.web.ui.send.media.image.folder.SendImageFolderFragment;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.titletab.PreviewTitleTabFragment;

/**
 * 拍摄-包含所有、拍摄、相册
 *
 */
public class SendImageTabFragment extends PreviewTitleTabFragment {
    @Override
    protected BaseFragment createLeftFragment() {
        return new SendImageAllFragment();
    }

    @Override
    protected BaseFragment createMiddleFragment() {
        return new SendImageCameraFragment();
    }

    @Override
    protected BaseFragment createRightFragment() {
        return new SendImageFolderFragment();
    }
}
