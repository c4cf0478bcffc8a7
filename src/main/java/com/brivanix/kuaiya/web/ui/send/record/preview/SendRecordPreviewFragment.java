/*
 * A preview screen for send records: when the inherited send action fires, it hands the image
 * currently shown to a listener the caller set. With no listener set, sending does nothing.
 */
package com.brivanix.kuaiya.web.ui.send.record.preview;

import com.brivanix.kuaiya.web.ui.base.preview.UiPreviewFragment;

import java.io.File;

public class SendRecordPreviewFragment extends UiPreviewFragment {
    public interface PreviewSendListener {
        void onSend(File file);
    }

    private PreviewSendListener previewSendListener;

    public void setPreviewSendListener(PreviewSendListener previewSendListener) {
        this.previewSendListener = previewSendListener;
    }

    @Override
    protected void sendImage() {
        if (previewSendListener != null) {
            previewSendListener.onSend(getCurrentImage());
        }
    }
}
