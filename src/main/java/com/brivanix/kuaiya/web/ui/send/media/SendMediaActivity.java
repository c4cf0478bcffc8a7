/*
 * Hosts one send-media screen, chosen by the integer extra intent_data_send_pos. initData reads
 * the value once; createFragment, getFragmentTag and getTagForUmeng then each map that same value
 * to a fragment, a fragment tag and an event label. The three mappings must stay in step. Values 0
 * and 8 share the all-files fragment, tag and label, and any unmatched value yields null,
 * fragment_unknown and unknown.
 */
package com.brivanix.kuaiya.web.ui.send.media;

import com.brivanix.kuaiya.web.ui.send.media.app.SendAppFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.all.SendAllFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.apk.SendApkFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.audio.SendAudioTabFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.audio.song.SendSongFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.clean.SendCleanTabFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.document.SendDocumentFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.document.folder.SendDocumentFolderFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.video.SendVideoFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.video.folder.SendVideoFolderFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.zip.SendZipTabFragment;
import com.brivanix.kuaiya.web.ui.send.media.image.SendImageGridFragment;
import com.brivanix.kuaiya.web.ui.send.media.image.SendImageTabFragment;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

public class SendMediaActivity extends FragmentWrapperActivity {

    /**
     * Screen selector taken from the launching intent. It is -1 when the extra is absent, and -1
     * matches no case in the three mappings.
     */
    private int sendPos;

    @Override
    public void initData() {

        // Must be read before the logging call below, because getTagForUmeng derives its label
        // from sendPos. For example, an extra of 12 logs audio_tab.
        sendPos = getIntent().getIntExtra("intent_data_send_pos", -1);

        EventLogger.logEvent("upload_goto_media_type", getTagForUmeng());
    }

    @Override
    protected BaseFragment createFragment() {

        // Values with no branch here, such as -1, fall through to null. A new value also
        // needs a case in getFragmentTag and getTagForUmeng, or it gets the unknown tag and label.
        if (sendPos == 13) {
            // Each value has exactly one branch, so the order of these checks does not change the
            // result.
            return new SendImageTabFragment();
        }

        if (sendPos == 1) {
            return new SendImageGridFragment();
        }

        if (sendPos == 12) {
            return new SendAudioTabFragment();
        }

        if (sendPos == 2) {
            return new SendSongFragment();
        }

        if (sendPos == 10) {
            return new SendVideoFolderFragment();
        }

        if (sendPos == 3) {
            return new SendVideoFragment();
        }

        if (sendPos == 5) {
            return new SendAppFragment();
        }

        // Both 0 and 8 map to the all-files list, and the two switch statements below repeat this
        // same pairing.
        if (sendPos == 0 || sendPos == 8) {
            return new SendAllFragment();
        }

        if (sendPos == 11) {
            return new SendDocumentFolderFragment();
        }

        if (sendPos == 4) {
            return new SendDocumentFragment();
        }

        if (sendPos == 7) {
            return new SendZipTabFragment();
        }

        if (sendPos == 6) {
            return new SendApkFragment();
        }

        if (sendPos == 9) {
            return new SendCleanTabFragment();
        }


        return null;
    }

    @Override
    protected String getFragmentTag() {
        // Uses the same value set as createFragment. For example, sendPos 10 gives
        // fragment_video_folder, matching the SendVideoFolderFragment created there.
        switch (sendPos) {
            case 13:
                return "fragment_image_tab";
            case 12:
                return "fragment_audio_tab";
            case 10:
                return "fragment_video_folder";
            case 11:
                return "fragment_document_folder";
            case 8:
            case 0:
                return "fragment_all";
            case 5:
                return "fragment_app";
            case 6:
                return "fragment_apk";
            case 1:
                return "fragment_image_grid";
            case 2:
                return "fragment_song";
            case 3:
                return "fragment_video";
            case 4:
                return "fragment_document";
            case 7:
                return "fragment_zip";
            case 9:
                return "fragment_clean_tab";
        }
        return "fragment_unknown";

    }

    /**
     * Supplies the label sent with the upload_goto_media_type event in initData. It mirrors
     * getFragmentTag without the fragment_ prefix, so 9 gives clean_tab.
     */
    private String getTagForUmeng() {
        switch (sendPos) {
            case 13:
                return "image_tab";
            case 12:
                return "audio_tab";
            case 10:
                return "video_folder";
            case 11:
                return "document_folder";
            case 8:
            case 0:
                return "all";
            case 5:
                return "app";
            case 6:
                return "apk";
            case 1:
                return "image_grid";
            case 2:
                return "song";
            case 3:
                return "video";
            case 4:
                return "document";
            case 7:
                return "zip";
            case 9:
                return "clean_tab";
        }
        return "unknown";

    }
}
