/*
 * Shows a dialog whose content layout holds a RecyclerView filled by a caller-supplied
 * SingleSelectHolder adapter. Callers create a Builder with an Activity, call setAdapter, and then
 * call build or show. When the dialog is created, onCreate finds the list, gives it a linear
 * layout manager and a divider, and attaches the builder's adapter.
 */
package com.brivanix.kuaiya.ws.component.dialog.singlechoice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.holder.SingleSelectHolder;
import com.brivanix.kuaiya.ws.component.dialog.base.BaseWrapperDialog;
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;

public class SingleChoiceDialog extends BaseWrapperDialog {

    /**
     * Holds the concrete Builder so that onCreate can read the adapter, which the base builder
     * type does not carry.
     */
    private Builder builder2;
    private RecyclerView recyclerView;

    private SingleChoiceDialog(Builder builder) {
        super(builder);
        this.builder2 = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(AppResources.Id.recyclerview);
        recyclerView.setLayoutManager(new WsLinearLayoutManager(getContext()));
        ItemSizeCalculator.addDivider(recyclerView , AppResources.DrawableIds.divider_recyclerview_black200);

        //adapter
        recyclerView.setAdapter(builder2.adapter);
    }

    public static class Builder extends BaseWrapperDialog.WrapperDialogBuilder {

        private SingleSelectHolder<?> adapter;

        public Builder(Activity context) {
            super(context);
            // The layout set here must contain the view with id recyclerview, because onCreate
            // casts that view to RecyclerView.
            setContentLayout(AppResources.Layout.dialog_choice);
        }

        public Builder setAdapter(SingleSelectHolder<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public SingleChoiceDialog build() {
            return new SingleChoiceDialog(this);
        }

        public SingleChoiceDialog show() {
            SingleChoiceDialog dialog = build();
            // Any Exception or Error thrown while showing is printed and swallowed, and the dialog
            // is returned either way, even if it is not on screen.
            try {
                dialog.show();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }
}
