/*
 * Callbacks, one per tab, that TitleTabView calls after a user's tap has moved the selection to
 * that tab.
 */
package com.brivanix.kuaiya.ws.component.view.titletabview;

/**
 * Told which tab of a TitleTabView the user picked. Only a tap on a tab that was not selected is
 * reported; selecting a tab from code is not.
 */
public interface TitleTabViewListener {

    void onLeftTabSelected();

    void onMiddleTabSelected();

    void onRightTabSelected();
}
