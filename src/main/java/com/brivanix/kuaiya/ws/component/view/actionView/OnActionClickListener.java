package com.brivanix.kuaiya.ws.component.view.actionView;

/**
 * Told which action of an ActionView was picked, from the bar or from its "more" popup.
 */
public interface OnActionClickListener {

    /** action is the action id the item was added with (see ActionView). */
    void onActionClick(int action);
}
