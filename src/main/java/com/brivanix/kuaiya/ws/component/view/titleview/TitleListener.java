/*
 * Callback contract for the title bar's three click events: title, back and menu.
 */
package com.brivanix.kuaiya.ws.component.view.titleview;

public interface TitleListener {

    void onTitleClick();

    void onBackClick();

    void onMenuClick();
}
