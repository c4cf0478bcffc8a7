/*
 * Empty TitleListener implementation; subclasses override only the click callbacks they need.
 */
package com.brivanix.kuaiya.ws.component.view.titleview;

public class TitleListenerAdapter implements TitleListener {

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onMenuClick() {

    }
}
