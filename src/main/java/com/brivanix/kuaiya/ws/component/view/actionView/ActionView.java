/*
 * Builds a horizontal bar of equal-width action items from integer action ids and routes their
 * taps. addItemView turns an id into an icon and a label through getIconRes and getTextRes,
 * inflates an item, and inserts it at the child position that matches its slot key in itemViews.
 * Taps go straight to the OnActionClickListener, except for the more id, which opens a
 * DmListPopupWindow built from the ids stored by setMoreActionList. The bar's enabled state is
 * copied to every item, both when it changes and when an item is added later.
 */
package com.brivanix.kuaiya.ws.component.view.actionView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;

import java.util.ArrayList;

/**
 * A bottom bar of actions, each shown as icon and label in a numbered slot. Action ids: 0 send,
 * 1 QR share, 2 Bluetooth, 3 share, 5 zip, 6 copy, 7 delete, 8 remove, 9 details, 10 pick
 * pictures, 11 take a photo, 12 pick captures, 13 confirm, 14 more. "More" opens a popup of the
 * actions given to setMoreActionList. A tap on any other action, in the bar or in the popup, is
 * reported with its id to the OnActionClickListener.
 */
public class ActionView extends LinearLayout {

    /**
     * The item with this id opens the popup instead of reaching the listener, and getTextRes gives
     * it its default label.
     */
    private static final int ACTION_MORE = 14;

    /** Slot index to item view; items are laid out in slot order. */
    private final SparseArray<View> itemViews = new SparseArray<>();
    /**
     * Ids for the popup, already stripped of null and unknown entries by setMoreActionList.
     */
    private final ArrayList<Integer> moreActions = new ArrayList<>();
    /**
     * May stay null; taps are then dropped, but the more item still opens its popup.
     */
    private OnActionClickListener listener;

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background from XML attributes or a style is kept, and the default colour is set only
        // when none was given.
        if (getBackground() == null) {
            setBackgroundColor(ResourcesUtil.getColor(R.color.actionview_bg));
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the item for actionId into slot index; an item already in that slot is replaced.
     * Unknown action ids are ignored.
     */
    public void addItemView(int index, final int actionId) {
        // A zero icon resource marks an id that getIconRes does not know, for example 4, so no
        // item is created.
        if (getIconRes(actionId) == 0) {
            return;
        }
        // Replacing by slot keeps at most one child per key, which the insert position computed
        // below relies on.
        View old = itemViews.get(index);
        if (old != null) {
            removeView(old);
        }
        // Inflated without a parent; the weight-1 params given at insertion share the bar's width
        // equally among the items.
        View itemView = inflate(getContext(), R.layout.view_actionview_item, null);
        ((ImageView) itemView.findViewById(R.id.actionview_item_icon)).setImageDrawable(
                DrawableUtils.getVectorDrawable(getIconRes(actionId), R.color.actionview_icon_color));
        ((TextView) itemView.findViewById(R.id.actionview_item_text)).setText(getTextRes(actionId));
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more item never reaches the listener itself.
                if (actionId == ACTION_MORE) {
                    showMorePopup(v);
                } else if (listener != null) {
                    listener.onActionClick(actionId);
                }
            }
        });
        // Items added while the bar is disabled start disabled and dimmed to 0.4, the same as
        // setEnabled does.
        itemView.setEnabled(isEnabled());
        itemView.setAlpha(isEnabled() ? 1f : 0.4f);
        // Example: with slots 0 and 2 present, put(1) makes indexOfKey(1) return 1, so the new
        // item goes between them. This holds only while the items are the bar's only children.
        itemViews.put(index, itemView);
        // SparseArray keys are sorted, so the position among the slots is the child position.
        addView(itemView, itemViews.indexOfKey(index),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The actions the "more" item offers, in popup order. */
    public void setMoreActionList(ArrayList<Integer> actions) {
        // Replaces the whole list; null leaves it empty, and a tap on the more item then does
        // nothing.
        moreActions.clear();
        if (actions != null) {
            for (Integer action : actions) {
                if (action != null && getIconRes(action) != 0) {
                    moreActions.add(action);
                }
            }
        }
    }

    /** Enables or disables every item; disabled items are dimmed and ignore taps. */
    @Override
    public void setEnabled(boolean enabled) {
        // The bar is updated first, so items added afterwards pick up the state through
        // isEnabled().
        super.setEnabled(enabled);
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.valueAt(i);
            itemView.setEnabled(enabled);
            itemView.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    private void showMorePopup(View anchor) {
        // No popup is shown when no more actions are set.
        if (moreActions.isEmpty()) {
            return;
        }
        ArrayList<PopupItem> items = new ArrayList<>();
        for (int action : moreActions) {
            items.add(new PopupItem(getIconRes(action), R.color.actionview_icon_color, getTextRes(action)));
        }
        // This snapshot matches the popup rows, so a setMoreActionList call while the popup is
        // open cannot shift which id a row position maps to.
        final ArrayList<Integer> actions = new ArrayList<>(moreActions);
        DmListPopupWindow popupWindow = new DmListPopupWindow(getContext());
        popupWindow.setContent(R.string.actionview_more, items, -1, new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions outside the snapshot are ignored.
                if (listener != null && position >= 0 && position < actions.size()) {
                    listener.onActionClick(actions.get(position));
                }
            }
        });
        // At the bottom of the screen the popup does not fit below the anchor, so it opens above.
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Zero means an unknown id; addItemView and setMoreActionList use it to reject ids.
     */
    private static int getIconRes(int actionId) {
        switch (actionId) {
            case 0:
                return R.drawable.vc_actionview_send;
            case 1:
                return R.drawable.vc_actionview_qr_share;
            case 2:
                return R.drawable.vc_actionview_bluetooth;
            case 3:
                return R.drawable.vc_actionview_share;
            case 5:
                return R.drawable.vc_actionview_zip;
            case 6:
                return R.drawable.vc_actionview_copy;
            case 7:
                return R.drawable.vc_actionview_delete;
            case 8:
                return R.drawable.vc_actionview_remove;
            case 9:
                return R.drawable.vc_actionview_detail;
            case 10:
                return R.drawable.vc_actionview_select_image;
            case 11:
                return R.drawable.vc_actionview_take_photo;
            case 12:
                return R.drawable.vc_actionview_capture_record;
            case 13:
                return R.drawable.vc_actionview_confirm;
            case 15:
                return R.drawable.vc_actionview_select_image;
            case ACTION_MORE:
                return R.drawable.vc_actionview_more;
            default:
                return 0;
        }
    }

    /**
     * Any id without a case, the more id included, gets the more label. Callers only reach this
     * with ids that getIconRes accepted.
     */
    private static int getTextRes(int actionId) {
        switch (actionId) {
            case 0:
                return R.string.actionview_send;
            case 1:
                return R.string.actionview_qr_share;
            case 2:
                return R.string.actionview_bluetooth;
            case 3:
                return R.string.actionview_share;
            case 5:
                return R.string.actionview_zip;
            case 6:
                return R.string.actionview_copy;
            case 7:
                return R.string.actionview_delete;
            case 8:
                return R.string.actionview_remove;
            case 9:
                return R.string.actionview_detail;
            case 10:
                return R.string.actionview_select_image;
            case 11:
                return R.string.actionview_take_photo;
            case 12:
                return R.string.actionview_capture_record;
            case 13:
                return R.string.actionview_confirm;
            case 15:
                return R.string.comm_gif;
            default:
                return R.string.actionview_more;
        }
    }
}
