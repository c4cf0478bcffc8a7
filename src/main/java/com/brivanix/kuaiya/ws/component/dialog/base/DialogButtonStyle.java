/*
 * Four button looks for dialogs; the constants carry no data beyond their names.
 */
package com.brivanix.kuaiya.ws.component.dialog.base;

/**
 * Look of a dialog button: NORMAL grey text, BLUE and PRESS_BLUE blue text on the blue
 * background, RED for destructive actions.
 */
public enum DialogButtonStyle {
	NORMAL,
	BLUE,
	PRESS_BLUE,
	RED
}
