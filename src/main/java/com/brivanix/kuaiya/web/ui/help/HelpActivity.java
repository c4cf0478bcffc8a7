/*
 * Acts as the help menu. Three items answer questions about the app in a message dialog, one
 * reopens the guide, and five open CommonProblemActivity for problem categories 0–4. The guide is
 * started with its home flag set to false, so finishing it returns here instead of starting
 * HomeActivity. The category numbers passed here must match the branches in CommonProblemActivity,
 * which shows an empty page with a generic title for any other value.
 */
package com.brivanix.kuaiya.web.ui.help;

import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.guide.GuideActivity;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

public class HelpActivity extends BaseActivity {
	private TitleView titleView;

	private ItemView appDescItem;
	private ItemView appFunctionItem;
	private ItemView appUseItem;
	private ItemView lookGuideItem;
	private ItemView problemLinkItem;
	private ItemView problemSendItem;
	private ItemView problemCameraItem;
	private ItemView problemFileManagerItem;
	private ItemView problemMultiLanguageItem;

	@Override
	public void initViews() {
		initTitleView();
		// All nine items are bound unconditionally, unlike CommonProblemActivity, so every case in
		// onClick can be reached.
		bindAppItems();
		bindProblemItems();
	}

	@Override
	protected void initTitleView() {
		titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.m4);
		titleView.setOnTitleViewListener(new TitleListenerAdapter() {
			@Override
			public void onBackClick() {
				onBackPressed();
			}
		});
	}

	private void bindAppItems(){
		appDescItem = (ItemView) findViewById(R.id.itemview_app_desc);
		appDescItem.setOnClickListener(this);

		appFunctionItem = (ItemView) findViewById(R.id.itemview_app_function);
		appFunctionItem.setOnClickListener(this);

		appUseItem = (ItemView) findViewById(R.id.itemview_app_use);
		appUseItem.setOnClickListener(this);

		lookGuideItem = (ItemView) findViewById(R.id.itemview_look_guide);
		lookGuideItem.setOnClickListener(this);
	}

	private void bindProblemItems(){
		problemLinkItem = (ItemView) findViewById(R.id.itemview_problem_link);
		problemLinkItem.setOnClickListener(this);

		problemSendItem = (ItemView) findViewById(R.id.itemview_problem_send);
		problemSendItem.setOnClickListener(this);

		problemCameraItem = (ItemView) findViewById(R.id.itemview_problem_camera);
		problemCameraItem.setOnClickListener(this);

		problemFileManagerItem = (ItemView) findViewById(R.id.itemview_problem_filemanager);
		problemFileManagerItem.setOnClickListener(this);

		problemMultiLanguageItem = (ItemView) findViewById(R.id.itemview_problem_multi_language);
		problemMultiLanguageItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.itemview_app_desc:
				// The three app questions share one dialog and differ only in the answer string.
				showAnswerDialog(R.string.help_A1);
				break;

			case R.id.itemview_app_function:
				showAnswerDialog(R.string.help_A2);
				break;

			case R.id.itemview_app_use:
				showAnswerDialog(R.string.help_A3);
				break;

			case R.id.itemview_look_guide:
				openGuide();
				break;

			// The category numbers 0–4 follow the order of the stubs in CommonProblemActivity:
			// connection, sending, camera, file management and language.
			case R.id.itemview_problem_link:
				openProblemPage(0);
				break;

			case R.id.itemview_problem_send:
				openProblemPage(1);
				break;

			case R.id.itemview_problem_camera:
				openProblemPage(2);
				break;

			case R.id.itemview_problem_filemanager:
				openProblemPage(3);
				break;

			case R.id.itemview_problem_multi_language:
				openProblemPage(4);
				break;
		}
	}

	/**
	 * Builds the same tip dialog with a single confirm button as
	 * CommonProblemActivity.showProblemDialog.
	 */
	private void showAnswerDialog(int resId){
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
		builder.setTitle(R.string.comm_tip);
		builder.setMessage(resId);
		builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, null);
		builder.show();
	}

	private void openGuide(){
		Intent intent = new Intent(HelpActivity.this, GuideActivity.class);
		// false makes GuideActivity's start button and back key simply finish, returning here, and
		// selects its -1 finish animation type.
		intent.putExtra("data_goto_home_activity", false);
		startActivityWithAnim(intent, 11);
		// The event is logged right after the guide is started, and only for this item; the other
		// items log nothing.
		EventLogger.logEvent("setting_aboutus_lookguide");
	}

	private void openProblemPage(int type){
		Intent intent = new Intent(HelpActivity.this, CommonProblemActivity.class);
		// The value must be in 0–4 to select a category on the target page.
		intent.putExtra("intent_data_problem_type", type);
		startActivityWithAnim(intent, 11);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_help;
	}
}
