/*
 * Hosts the screen for one inbox category. readIntentExtras must run before the other two
 * overrides: it reads the category position from the intent and logs that category's name.
 * createFragment and getFragmentTag then both branch on that stored position, so the fragment and
 * its tag always match: position 1 gives the image list, 5 gives the archive tab list, and every
 * other value gives the media list.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail;

import com.brivanix.kuaiya.web.ui.inbox.detail.image.InboxImageFragment;
import com.brivanix.kuaiya.web.ui.inbox.detail.media.InboxMediaFragment;
import com.brivanix.kuaiya.web.ui.inbox.detail.media.zip.InboxZipTabFragment;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

/**
 * 收件箱详情界面
 */
public class InboxDetailActivity extends FragmentWrapperActivity {

    private int inboxPos;

    @Override
    public void readIntentExtras() {
        // Defaults to 0 when the extra is absent. The fragment's own readIntentExtras reads the
        // same key, so both agree on the category.
        inboxPos = getIntent().getIntExtra("intent_data_inbox_pos", 0);
        String typeName = getTypeName(inboxPos);
        EventLogger.logEvent("inbox_goto_detail_type", typeName);
    }

    @Override
    protected BaseFragment createFragment() {
        if (inboxPos == 1) {
            return new InboxImageFragment();
        }
        if (inboxPos == 5) {
            return new InboxZipTabFragment();
        }
        return new InboxMediaFragment();
    }

    /**
     * Each branch must mirror createFragment; for example, position 5 yields both
     * InboxZipTabFragment and the tag "InboxZipTabFragment".
     */
    @Override
    protected String getFragmentTag() {
        if (inboxPos == 1) {
            return "InboxImageFragment";
        }
        if (inboxPos == 5) {
            return "InboxZipTabFragment";
        }
        return "InboxMediaFragment";
    }

    /**
     * Maps positions 0 to 7 to analytics names; for example, 3 gives "video". Any other value,
     * such as -1 or 8, falls back to "all", the same as 0.
     */
    private String getTypeName(int inboxPos) {
        switch (inboxPos) {
            case 0:
                return "all";
            case 1:
                return "image";
            case 2:
                return "audio";
            case 3:
                return "video";
            case 4:
                return "document";
            case 5:
                return "zip";
            case 6:
                return "apk";
            case 7:
                return "other";
            default:
                return "all";
        }
    }
}
