/*
 * Shows the questions for one problem category, chosen by the int extra "intent_data_problem_type"
 * (0–4, default 0). Each category's items live in their own ViewStub, and only the chosen stub is
 * inflated. problemType must be set before initViews, because inflateStub, bindItemViews and
 * getTitleId all branch on it, and binding must follow inflation because the item views exist only
 * afterwards. Tapping an item opens a message dialog with that item's answer text, and any other
 * type value leaves the page with only the generic title.
 */
package com.brivanix.kuaiya.web.ui.help;

import android.view.View;
import android.view.ViewStub;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

public class CommonProblemActivity extends BaseActivity {
	private TitleView titleView;

	/**
	 * Only the group of items for the current problemType is assigned; the fields of the other
	 * categories stay null for the activity's lifetime.
	 */
	private ItemView wlanItem;
	private ItemView wifiApItem;
	private ItemView wifiDirectItem;
	private ItemView link4gItem;
	private ItemView linkErrorItem;
	private ItemView sendErrorItem;
	private ItemView sendInBackItem;
	private ItemView multiDownloadFileItem;
	private ItemView sendCannotFindFileItem;
	private ItemView sendCannotParseApkItem;
	private ItemView cameraErrorItem;
	private ItemView sdcardErrorItem;
	private ItemView sdcardCannotFindItem;
	private ItemView multiLanguageSwitchItem;

	private int problemType;

	@Override
	public void readIntentExtras() {
		// A missing extra gives 0, the connection category.
		problemType = getIntent().getIntExtra("intent_data_problem_type", 0);
	}

	@Override
	public void initViews() {
		initTitleView();
		// Must come before bindItemViews, since the item ids can only be found once the matching
		// stub has been inflated.
		inflateStub();
		bindItemViews();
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
		// The title comes from problemType, so it matches the stub that is inflated next.
		titleView.setTitle(getTitleId());
	}

	private void inflateStub() {
		ViewStub stub = null;
		// Types map to stubs: 0 connection, 1 sending, 2 camera, 3 file management, 4 language.
		if(problemType == 0){
			stub = (ViewStub) findViewById(R.id.viewstub_linklayout);
		} else if(problemType == 1){
			stub = (ViewStub) findViewById(R.id.viewstub_sendlayout);
		} else if(problemType == 2){
			stub = (ViewStub) findViewById(R.id.viewstub_cameralayout);
		} else if(problemType == 3){
			stub = (ViewStub) findViewById(R.id.viewstub_filemanagerlayout);
		} else if(problemType == 4){
			stub = (ViewStub) findViewById(R.id.viewstub_multilanguagelayout);
		}
		// For a type outside 0–4 no stub is found, so nothing is inflated.
		if(stub != null){
			stub.inflate();
		}
	}

	private void bindItemViews() {
		// The branches must mirror inflateStub exactly: an id from a stub that was not inflated
		// would not be found, and calling setOnClickListener on the null result would throw.
		if(problemType == 0){
			wlanItem = (ItemView) findViewById(R.id.itemview_link_wlan);
			wlanItem.setOnClickListener(this);

			wifiApItem = (ItemView) findViewById(R.id.itemview_link_wifiap);
			wifiApItem.setOnClickListener(this);

			wifiDirectItem = (ItemView) findViewById(R.id.itemview_link_wifidirect);
			wifiDirectItem.setOnClickListener(this);

			link4gItem = (ItemView) findViewById(R.id.itemview_link_4g);
			link4gItem.setOnClickListener(this);

			linkErrorItem = (ItemView) findViewById(R.id.itemview_link_error);
			linkErrorItem.setOnClickListener(this);
		} else if(problemType == 1){
			sendErrorItem = (ItemView) findViewById(R.id.itemview_send_error);
			sendErrorItem.setOnClickListener(this);

			sendInBackItem = (ItemView) findViewById(R.id.itemview_send_in_back);
			sendInBackItem.setOnClickListener(this);

			multiDownloadFileItem = (ItemView) findViewById(R.id.itemview_multi_download_file);
			multiDownloadFileItem.setOnClickListener(this);

			sendCannotFindFileItem = (ItemView) findViewById(R.id.itemview_send_cannot_find_file);
			sendCannotFindFileItem.setOnClickListener(this);

			sendCannotParseApkItem = (ItemView) findViewById(R.id.itemview_send_cannot_parse_apk);
			sendCannotParseApkItem.setOnClickListener(this);
		} else if(problemType == 2){
			cameraErrorItem = (ItemView) findViewById(R.id.itemview_camera_error);
			cameraErrorItem.setOnClickListener(this);
		} else if(problemType == 3){
			sdcardErrorItem = (ItemView) findViewById(R.id.itemview_sdcard_error);
			sdcardErrorItem.setOnClickListener(this);
			sdcardCannotFindItem = (ItemView) findViewById(R.id.itemview_sdcard_cannot_find);
			sdcardCannotFindItem.setOnClickListener(this);
		} else if(problemType == 4){
			multiLanguageSwitchItem = (ItemView) findViewById(R.id.itemview_multi_language_switch);
			multiLanguageSwitchItem.setOnClickListener(this);
		}
	}

	/**
	 * Any type outside 0–4 falls back to the general common-problem title.
	 */
	private int getTitleId(){
		if(problemType == 0){
			return R.string.comm_establish_connection;
		} else if(problemType == 1){
			return R.string.comm_send_file;
		} else if(problemType == 2){
			return R.string.comm_remote_camera;
		} else if(problemType == 3){
			return R.string.comm_file_manage;
		} else if(problemType == 4){
			return R.string.comm_multi_language;
		} else {
			return R.string.help_common_problem;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the items of the inflated category are wired to this listener, so in practice only
		// their cases are reached. Each case maps one item to its description string.
		switch (v.getId()) {
			case R.id.itemview_link_error:
				showProblemDialog(R.string.comm_problem_link_error_desc);
				break;
			case R.id.itemview_link_wlan:
				showProblemDialog(R.string.comm_problem_link_wlan_desc);
				break;
			case R.id.itemview_link_wifiap:
				showProblemDialog(R.string.comm_problem_link_wifiap_desc);
				break;
			case R.id.itemview_link_wifidirect:
				showProblemDialog(R.string.comm_problem_link_wifidirect_desc);
				break;
			case R.id.itemview_link_4g:
				showProblemDialog(R.string.comm_problem_link_4g_desc);
				break;
			case R.id.itemview_multi_language_switch:
				showProblemDialog(R.string.comm_problem_multi_language_switch_desc);
				break;
			case R.id.itemview_camera_error:
				showProblemDialog(R.string.comm_problem_camera_error_desc);
				break;
			case R.id.itemview_send_error:
				showProblemDialog(R.string.comm_problem_send_error_desc);
				break;
			case R.id.itemview_send_in_back:
				showProblemDialog(R.string.comm_problem_send_in_back_desc);
				break;
			case R.id.itemview_multi_download_file:
				showProblemDialog(R.string.comm_problem_send_cannot_download_file_desc);
				break;
			case R.id.itemview_send_cannot_parse_apk:
				showProblemDialog(R.string.comm_problem_send_cannot_parse_apk_desc);
				break;
			case R.id.itemview_send_cannot_find_file:
				showProblemDialog(R.string.comm_problem_send_cannot_find_file_desc);
				break;
			case R.id.itemview_sdcard_error:
				showProblemDialog(R.string.comm_problem_sdcard_error_desc);
				break;
			case R.id.itemview_sdcard_cannot_find:
				showProblemDialog(R.string.comm_problem_sdcard_cannot_find_desc);
				break;
		}
	}

	/**
	 * Every answer uses the same tip title and a single confirm button with no listener; only the
	 * message changes.
	 */
	private void showProblemDialog(int resId){
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
		builder.setTitle(R.string.comm_tip);
		builder.setMessage(resId);
		builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, null);
		builder.show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_common_problem;
	}
}
