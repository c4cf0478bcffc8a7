/*
 * Shows stored feedback entries in a selectable RecyclerView list. onCreateViewHolder inflates one
 * card layout, and onBindViewHolder passes the item to the holder. The holder fills the texts and
 * wires the tap to whatever item click listener the adapter holds at that moment. Selection state
 * comes from the adapter's check mode and selected set, read through the holder's overrides.
 */
package com.brivanix.kuaiya.web.ui.feedback.lookfeedback;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;

/**
 * One card per stored feedback: type and time, content, sender and device. Taps go to the item
 * click listener, which toggles the selection while it is shown.
 */
public class LookFeedbackAdapter extends SelectableAdapter<Feedback> {

    public LookFeedbackAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedbackHolder(inflateItemView(R.layout.listitem_lookfeedback, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Feedback item = getItem(position);
        // A null item or another holder type is left unbound, so that row keeps whatever it showed
        // before.
        if (item != null && holder instanceof FeedbackHolder) {
            ((FeedbackHolder) holder).bindItem(position, item);
        }
    }

    /**
     * The holder is an inner class, not a static one, so its overrides can reach the adapter's
     * check mode, selection and click listener.
     */
    private class FeedbackHolder extends CheckableViewHolder<Feedback> {
        private final TextView titleText;
        private final TextView contentText;
        private final TextView infoText;
        private final ImageView selectView;

        FeedbackHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textview_title);
            contentText = (TextView) itemView.findViewById(R.id.textview_content);
            infoText = (TextView) itemView.findViewById(R.id.textview_info);
            selectView = (ImageView) itemView.findViewById(R.id.imageview_select);
        }

        @Override
        public ImageView getCheckView() {
            return selectView;
        }

        @Override
        public boolean isSelectionEnabled() {
            return isCheckMode();
        }

        @Override
        public boolean isSelected(Feedback item) {
            return LookFeedbackAdapter.this.isSelected(item);
        }

        void bindItem(final int position, final Feedback item) {
            // For example, a type "Bug" gives "Bug", two spaces, then the time as year-month-day
            // hours:minutes in the device's time zone. A null type prints as "null".
            titleText.setText(item.mType + "  " + DateFormat.format("yyyy-MM-dd HH:mm", item.mTime));
            contentText.setText(item.mContent);
            // Without user info both values stay null, and the concatenation below prints each as
            // the text "null".
            String name = item.mUserInfo != null ? item.mUserInfo.mName : null;
            String email = item.mUserInfo != null ? item.mUserInfo.mEmail : null;
            infoText.setText(name + " <" + email + ">\n" + item.mPhoneModel + ", " + item.mPhoneOs + ", "
                    + item.mAppVersionName + ", " + item.mAppChannel);
            bind(item);
            // The click listener is replaced on every bind, so it carries this row's current
            // position and item. The adapter's listener is looked up at tap time: one set after
            // binding still gets the click, and with none set the tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemClickListener<Feedback> listener = getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(v, position, item);
                    }
                }
            });
        }
    }
}
