/*
 * Declares a single back-press callback that returns a boolean.
 */
package com.brivanix.kuaiya.ws.component.fragment;

public interface BackPressHandler {
    boolean handleBackPressed();
}
