/*
 * Lists strings in a RecyclerView for a single-choice dialog, with one selection kept by the
 * adapter itself. Rows come from listitem_single_choice and are bound only when the item is not
 * null. Each ChoiceHolder asks the enclosing adapter whether its position is selected, so every
 * row reads the same selection state when bound. The click listener is set on each bind and, on a
 * tap, moves the selection with setSelectedPosition before forwarding the tap to the adapter's
 * item click listener.
 */
package com.brivanix.kuaiya.ws.component.dialog.singlechoice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder.ImageSelectHolder;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder.SingleSelectHolder;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;

/**
 * Rows of text for SingleChoiceDialog; the selected row shows a check mark, and a tap selects the
 * row before the item click listener hears of it.
 */
public class SingleChoiceAdapter extends SingleSelectHolder<String> {

    public SingleChoiceAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceHolder(inflateItemView(R.layout.listitem_single_choice, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String item = getItem(position);
        // A null item leaves the row as inflated or as last bound, and holders of any other type
        // are left untouched.
        if (item != null && holder instanceof ChoiceHolder) {
            ((ChoiceHolder) holder).bindData(position, item);
        }
    }

    private class ChoiceHolder extends ImageSelectHolder<String> {
        private final TextView titleView;

        ChoiceHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textview_choice);
            // mSelectImageView is a field of the base holder; it is assigned here in the
            // constructor, so it is set before the first bindData.
            mSelectImageView = (ImageView) itemView.findViewById(R.id.imageview_choice_select);
        }

        @Override
        public boolean isSelected(int pos, String data) {
            // Delegates to the enclosing adapter, so all rows share one selected position instead
            // of each holder keeping its own.
            return SingleChoiceAdapter.this.isSelected(pos, data);
        }

        @Override
        public void bindData(final int position, final String item) {
            super.bindData(position, item);
            titleView.setText(item);
            // The listener is replaced on every bind, so it always carries the position and item
            // of the current binding; a recycled row never acts for its old item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                    // The listener is read at tap time, so one set after the rows were bound still
                    // hears the tap; with none set, a tap only selects.
                    OnItemClickListener<String> listener = getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(v, position, item);
                    }
                }
            });
        }
    }
}
