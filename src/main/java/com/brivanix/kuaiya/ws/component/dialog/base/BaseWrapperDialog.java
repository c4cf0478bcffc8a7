/*
 * Lays out a dialog with an optional title, a content view inflated from a layout chosen by a
 * subclass, and up to three buttons in left, middle and right slots. A WrapperDialogBuilder
 * collects the title, the content layout and each button's text, style and listener; the dialog
 * keeps that builder and reads it in onCreate. onCreate first moves a lone left or right button
 * into the middle slot, then fills every slot that has text, and finally sets visibility and
 * backgrounds from the button count. Every button dismisses the dialog before it calls its
 * listener.
 */
package com.brivanix.kuaiya.ws.component.dialog.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.component.AppResources;

/**
 * 统一处理NormalDialog，MessageDialog样式的Dialog
 */
public class BaseWrapperDialog extends BaseDialog {
	/**
	 * Read in onCreate and changed there by moveSingleButtonToMiddle, so afterwards the builder
	 * may no longer hold what the caller set.
	 */
	private WrapperDialogBuilder builder;
	/**
	 * Sampled once in onCreate; in a light theme the left and right slots swap their drawables.
	 */
	private boolean isLightTheme;
	/************************************布局***********************************/
	protected TextView titleView;// 标题控件
	private View divider1;
	protected RelativeLayout middleLayout;// 中间内容的布局容器
	protected View contentView;// 中间内容部分view
	private View divider2;// 中间内容和底部按钮区域的分割线
	private LinearLayout buttonsLayout;// 底部内容按钮布局
	protected Button leftButton;// 左边按钮
	private View divider3;
	protected Button middleButton;// 中间按钮
	private View divider4;
	protected Button rightButton;// 右边按钮

	/*************************************容器类**********************************/
	public static class WrapperDialogBuilder extends DialogBuilder {
		protected String title;

		/**
		 * Inflated into middleLayout in onCreate; subclasses set it through setContentLayout.
		 */
		protected int contentLayoutRes;

		protected String leftText;
		protected DialogButtonStyle leftStyle;
		protected View.OnClickListener leftListener;

		protected String middleText;
		protected DialogButtonStyle middleStyle;
		public View.OnClickListener middleListener;

		protected String rightText;
		protected DialogButtonStyle rightStyle;
		protected View.OnClickListener rightListener;

		public WrapperDialogBuilder(Activity activity) {
			super(activity);
		}

		public WrapperDialogBuilder setTitle(int rid) {
			// Ids of 0 or less are ignored, and a failed lookup is printed and leaves the title
			// unchanged; the button setters that take ids behave the same way.
			if (rid > 0) {
				try {
					return setTitle(getActivity().getString(rid));
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
			return this;
		}

		public WrapperDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		protected WrapperDialogBuilder setContentLayout(int layoutRes) {
			this.contentLayoutRes = layoutRes;
			return this;
		}

		/**
		 * Negative fills the left slot, neutral the middle slot and positive the right slot.
		 */
		public WrapperDialogBuilder setNegativeButton(int rid, View.OnClickListener listener) {
			return setNegativeButton(rid, DialogButtonStyle.NORMAL, listener);
		}

		public WrapperDialogBuilder setNegativeButton(int rid, DialogButtonStyle style, View.OnClickListener listener) {
			if (rid > 0) {
				try {
					return setNegativeButton(getActivity().getString(rid), style, listener);
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
			return this;
		}

		public WrapperDialogBuilder setNegativeButton(String text, DialogButtonStyle style,
												  View.OnClickListener listener) {
			this.leftText = text;
			this.leftStyle = style;
			this.leftListener = listener;
			return this;
		}

		public WrapperDialogBuilder setNeutralButton(int rid, View.OnClickListener listener) {
			return setNeutralButton(rid, DialogButtonStyle.NORMAL, listener);
		}

		public WrapperDialogBuilder setNeutralButton(int rid, DialogButtonStyle style, View.OnClickListener listener) {
			if (rid > 0) {
				try {
					return setNeutralButton(getActivity().getString(rid), style, listener);
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
			return this;
		}

		public WrapperDialogBuilder setNeutralButton(String text, DialogButtonStyle style,
													View.OnClickListener listener) {
			this.middleText = text;
			this.middleStyle = style;
			this.middleListener = listener;
			return this;
		}

		public WrapperDialogBuilder setPositiveButton(int rid, View.OnClickListener listener) {
			return setPositiveButton(rid, DialogButtonStyle.NORMAL, listener);
		}

		public WrapperDialogBuilder setPositiveButton(int rid, DialogButtonStyle style, View.OnClickListener listener) {
			if (rid > 0) {
				try {
					return setPositiveButton(getActivity().getString(rid), style, listener);
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
			return this;
		}

		public WrapperDialogBuilder setPositiveButton(String text, DialogButtonStyle style,
												   View.OnClickListener listener) {
			this.rightText = text;
			this.rightStyle = style;
			this.rightListener = listener;
			return this;
		}
	}

	protected BaseWrapperDialog(WrapperDialogBuilder builder) {
		super(builder);
		this.builder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.dialog_base_wrapper);

		// Read before any button background is chosen, since the left and right background setters
		// depend on it.
		isLightTheme = LayoutUtils.Companion.isLightTheme();

		titleView = (TextView) findViewById(AppResources.Id.textview_title);
		divider1 = findViewById(AppResources.Id.view_line1);
		middleLayout = (RelativeLayout) findViewById(AppResources.Id.layout_middle);
		// Inflated without a parent and then added with full width, content height and horizontal
		// centering, so the parameters given here are the ones that apply.
		contentView = LayoutInflater.from(getContext()).inflate(builder.contentLayoutRes, null, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		middleLayout.addView(contentView, params);
		divider2 = findViewById(AppResources.Id.view_line2);
		buttonsLayout = (LinearLayout) findViewById(AppResources.Id.layout_buttons);
		leftButton = (Button) findViewById(AppResources.Id.button_left);
		divider3 = findViewById(AppResources.Id.view_line3);
		middleButton = (Button) findViewById(AppResources.Id.button_middle);
		divider4 = findViewById(AppResources.Id.view_line4);
		rightButton = (Button) findViewById(AppResources.Id.button_right);

		// Without a title, both the title view and the divider under it are hidden.
		if (!TextUtils.isEmpty(builder.title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(builder.title);
		} else {
			titleView.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		}

		// 初始化按钮区域
		moveSingleButtonToMiddle();
		// Counts the slots with non-empty text, so it can reach at most three, one per slot.
		int buttonNum = 0;
		if (!TextUtils.isEmpty(builder.leftText)) {
			buttonNum++;
			setButtonText(leftButton, builder.leftText, builder.leftStyle);
			setButtonClickListener(leftButton, builder.leftListener);
			// Backgrounds set here belong to each slot; with exactly one button, setButtonsNum
			// later replaces the middle background with the single-button one.
			setLeftButtonBg(builder.leftStyle);
		}
		if (!TextUtils.isEmpty(builder.middleText)) {
			buttonNum++;
			setButtonText(middleButton, builder.middleText, builder.middleStyle);
			setButtonClickListener(middleButton, builder.middleListener);
			setMiddleButtonBg(builder.middleStyle);
		}
		if (!TextUtils.isEmpty(builder.rightText)) {
			buttonNum++;
			setButtonText(rightButton, builder.rightText, builder.rightStyle);
			setButtonClickListener(rightButton, builder.rightListener);
			setRightButtonBg(builder.rightStyle);
		}
		// Runs after all slots are filled because visibility and the single-button background
		// depend on the final count.
		setButtonsNum(buttonNum);
	}

	/**
	 * A lone negative or positive button is shown in the middle slot, so its text, style and
	 * listener move there.
	 */
	private void moveSingleButtonToMiddle() {
		boolean hasLeft = !TextUtils.isEmpty(builder.leftText);
		boolean hasRight = !TextUtils.isEmpty(builder.rightText);
		// Nothing moves when a middle button already exists, or when left and right are both set
		// or both empty. For example, with only a positive button titled OK, the middle slot takes
		// OK with its style and listener and the right slot is cleared to null.
		if (!TextUtils.isEmpty(builder.middleText) || hasLeft == hasRight) {
			return;
		}
		if (hasLeft) {
			builder.setNeutralButton(builder.leftText, builder.leftStyle, builder.leftListener);
			builder.setNegativeButton(null, null, null);
		} else {
			builder.setNeutralButton(builder.rightText, builder.rightStyle, builder.rightListener);
			builder.setPositiveButton(null, null, null);
		}
	}

	private void setLeftButtonBg(DialogButtonStyle style) {
		int bgResId = -1;
		// In a light theme the left slot gets the right-hand drawables (NORMAL gives
		// dialog_button_right_bg); in other themes it gets the left-hand ones. BLUE and PRESS_BLUE
		// share a background and differ only in text color.
		switch (style) {
			case NORMAL:
				bgResId = isLightTheme ? AppResources.DrawableIds.dialog_button_right_bg :
						AppResources.DrawableIds.dialog_button_left_bg;
				break;
			case BLUE:
			case PRESS_BLUE:
				bgResId = isLightTheme ? AppResources.DrawableIds.dialog_button_right_blue_bg :
						AppResources.DrawableIds.dialog_button_left_blue_bg;
				break;
			case RED:
				bgResId = isLightTheme ? AppResources.DrawableIds.dialog_button_right_red_bg :
						AppResources.DrawableIds.dialog_button_left_red_bg;
				break;
			default:
				break;
		}

		// -1 remains when no case matched, and then the layout's own background is kept.
		if (bgResId > 0) {
			leftButton.setBackgroundResource(bgResId);
		}
	}

	private void setMiddleButtonBg(DialogButtonStyle style) {
		int bgResId = -1;
		// The middle drawables do not depend on the theme.
		switch (style) {
			case NORMAL:
				bgResId = AppResources.DrawableIds.dialog_button_middle_bg;
				break;
			case BLUE:
			case PRESS_BLUE:
				bgResId = AppResources.DrawableIds.dialog_button_middle_blue_bg;
				break;
			case RED:
				bgResId = AppResources.DrawableIds.dialog_button_middle_red_bg;
				break;
			default:
				break;
		}

		if (bgResId > 0) {
			middleButton.setBackgroundResource(bgResId);
		}
	}

	private void setRightButtonBg(DialogButtonStyle style) {
		int bgResId = -1;
		// Mirror of setLeftButtonBg: a light theme gives the right slot the left-hand drawables.
		switch (style) {
			case NORMAL:
				bgResId = isLightTheme ? AppResources.DrawableIds.dialog_button_left_bg :
						AppResources.DrawableIds.dialog_button_right_bg;
				break;
			case BLUE:
			case PRESS_BLUE:
				bgResId = isLightTheme ? AppResources.DrawableIds.dialog_button_left_blue_bg :
						AppResources.DrawableIds.dialog_button_right_blue_bg;
				break;
			case RED:
				bgResId = isLightTheme ? AppResources.DrawableIds.dialog_button_left_red_bg :
						AppResources.DrawableIds.dialog_button_right_red_bg;
				break;
			default:
				break;
		}

		if (bgResId > 0) {
			rightButton.setBackgroundResource(bgResId);
		}
	}

	/**
	 * Applied only when exactly one button is shown, which is then always the middle one; it
	 * overrides the background set by setMiddleButtonBg.
	 */
	private void setSingleButtonBg(DialogButtonStyle style) {
		int bgResId = -1;
		switch (style) {
			case NORMAL:
				bgResId = AppResources.DrawableIds.dialog_button_single_bg;
				break;
			case BLUE:
			case PRESS_BLUE:
				bgResId = AppResources.DrawableIds.dialog_button_single_blue_bg;
				break;
			case RED:
				bgResId = AppResources.DrawableIds.dialog_button_single_red_bg;
				break;
			default:
				break;
		}

		if (bgResId > 0) {
			middleButton.setBackgroundResource(bgResId);
		}
	}

	private void setButtonsNum(int num) {
		// With zero buttons, the whole button row and the divider above it are hidden.
		if (num < 1) {
			divider2.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.GONE);
		} else if (num == 1) {
			// A single button is always in the middle slot here, because moveSingleButtonToMiddle
			// moved a lone left or right button there.
			middleButton.setVisibility(View.VISIBLE);
			setSingleButtonBg(builder.middleStyle);
		} else if (num == 2) {
			// Two buttons show the slots that have text, with the divider between them; the other
			// slot and divider stay as the layout has them.
			if (!TextUtils.isEmpty(builder.leftText)) {
				leftButton.setVisibility(View.VISIBLE);
				divider3.setVisibility(View.VISIBLE);
			} else {
				divider4.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(builder.middleText)) {
				middleButton.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(builder.rightText)) {
				rightButton.setVisibility(View.VISIBLE);
			}
		} else if (num == 3) {
			// With three buttons, every slot and both dividers between them are shown.
			leftButton.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);
			middleButton.setVisibility(View.VISIBLE);
			divider4.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			throw new IllegalArgumentException("NormalDialog can't has four or more buttons");
		}
	}

	private void setButtonText(Button button, String text, DialogButtonStyle style) {
		if (!TextUtils.isEmpty(text)) {
			button.setText(text);
			setButtonTextColor(button, style);
		} else {
			// Callers pass only non-empty text, since each slot is filled only after the same
			// check.
			throw new IllegalArgumentException("NormalDialog Button text is empty");
		}
	}

	private void setButtonTextColor(Button button, DialogButtonStyle style) {
		int colorResId = -1;
		// Each style maps to its own color resource; -1 remains when no case matches, and then the
		// layout's text color is kept.
		switch (style) {
			case NORMAL:
				colorResId = AppResources.ColorRes.dialog_button_textcolor;
				break;
			case BLUE:
				colorResId = AppResources.ColorRes.dialog_button_textcolor_blue;
				break;
			case PRESS_BLUE:
				colorResId = AppResources.ColorRes.dialog_button_textcolor_press_blue;
				break;
			case RED:
				colorResId = AppResources.ColorRes.dialog_button_textcolor_red;
				break;
			default:
				break;
		}

		if (colorResId > 0) {
			button.setTextColor(ResourcesUtil.getColor(colorResId));
		}
	}

	private void setButtonClickListener(Button button, final View.OnClickListener listener) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, and a null listener only
				// dismisses it.
				dismiss();
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});
	}
}
