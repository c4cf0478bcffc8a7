/*
 * Collects one feedback report: the user picks a type on a separate screen, enters the content and
 * taps submit, and the form is checked and handed to FeedbackManager. The chosen type goes to
 * SelectTypeActivity and comes back in the "type" extra under request code 100. It is kept in
 * selectedType and shown on the type item. Before sending, the email stored by FeedbackManager is
 * checked, and if it is not valid a dialog lets the user send anyway or open the feedback settings
 * screen. After a send, the form is reset to the default type and empty content.
 */
package com.brivanix.kuaiya.web.ui.feedback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.web.ui.feedback.model.UserInfo;
import com.brivanix.kuaiya.web.ui.feedback.selecttype.SelectTypeActivity;
import com.brivanix.kuaiya.web.ui.feedback.setting.FbsActivity;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.validate.EmailValidator;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.itemview.InputItemView;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;

/**
 * Lets the user pick a feedback type, enter the content and submit it.
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Launches this screen from another BaseActivity, passing 11 as the animation argument to
     * startActivityWithAnim.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivityWithAnim(intent, 11);
    }

    private TitleView titleView;
    private ItemView selectTypeItem;
    private InputItemView contentInput;
    private WsButton submitButton;

    /**
     * Type label currently shown on the type item; it is sent to SelectTypeActivity as the initial
     * value and replaced by the result that screen returns.
     */
    private String selectedType;
    /**
     * One Feedback is created in initData and filled again on every submit; the background task
     * keeps its own reference, so clearing this field in onDestroy does not affect a pending
     * upload.
     */
    private Feedback feedback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews() {
        initTitleView();
        //Feedback type item
        selectTypeItem = (ItemView) findViewById(R.id.itemview_selecttype);
        selectTypeItem.setOnClickListener(this);
        // Must run after selectTypeItem is assigned, because it writes the default type into that
        // view.
        refreshSelectType();
        //Feedback content input
        contentInput = (InputItemView) findViewById(R.id.inputitemview_content);
        //Submit button
        submitButton = (WsButton) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Resets the type to the last entry of SelectTypeActivity.typeResIds, so with three entries
     * index 2 is used. It is called during setup and again after each submit.
     */
    private void refreshSelectType() {
        //select the last type as the default selection
        selectedType = getString(SelectTypeActivity.typeResIds[SelectTypeActivity.typeResIds.length - 1]);
        selectTypeItem.setDesc(selectedType);
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.titleview);
        titleView.setLeftButtonText(R.string.comm_more);
        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_titleview_edit_profile, R.color.white));
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onMenuClick() {
                openFeedbackSettings();
            }
        });
    }

    /**
     * Open the feedback settings screen.
     */
    private void openFeedbackSettings() {
        Intent intent = new Intent(this, FbsActivity.class);
        startActivityWithAnim(intent, 12);
    }

    @Override
    public void initData() {
        // Reads the email from this activity's own preference file and copies it into
        // FeedbackManager's store; saveUserInfo ignores an empty value, so an email already stored
        // there is not wiped.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.mEmail = preferences.getString("email", "");
        FeedbackManager.saveUserInfo(userInfo);

        feedback = new Feedback();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.itemview_selecttype) {
            Intent intent = new Intent(this, SelectTypeActivity.class);
            intent.putExtra("type", selectedType);
            startActivityForResultWithAnim(intent, 100, 11);
        } else if (view.getId() == R.id.button_submit && validateForm()) {
            // An empty or badly formed stored email does not block sending; it only brings up the
            // dialog below.
            if (EmailValidator.isValid(FeedbackManager.loadUserInfo().mEmail)) {
                submitFeedbackForm();
            } else {
                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
                builder.setTitle(R.string.comm_tip);
                builder.setMessage(R.string.feedback_write_email_tip);
                builder.setNegativeButton(R.string.feedback_submit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitFeedbackForm();
                    }
                });
                builder.setPositiveButton(R.string.feedback_write_email, DialogButtonStyle.BLUE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFeedbackSettings();
                        EventLogger.logEvent("feedback_write_email");
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Returns false at the first failing check and shows that check's toast. Content that is only
     * whitespace counts as empty, although the untrimmed text is what gets sent.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(selectTypeItem.getDesc())) {
            ToastUtil.show(R.string.feedback_submit_select_type);
            return false;
        }

        if (TextUtils.isEmpty(contentInput.getInput().trim())) {
            ToastUtil.show(R.string.feedback_submit_empty_tip);
            return false;
        }

        return true;
    }

    private void submitFeedbackForm() {
        // When offline nothing is sent and the form is left as typed, so the user can retry.
        if (!NetworkHelper.isConnected()) {
            ToastUtil.show(R.string.comm_network_error);
        } else {
            feedback.mType = selectTypeItem.getDesc();
            feedback.mContent = contentInput.getInput();

            // Only queues the work: FeedbackManager adds the user and device details and uploads
            // on a background thread, so the success toast below appears before the upload
            // finishes.
            FeedbackManager.submitFeedback(feedback);

            ToastUtil.show(R.string.feedback_submit_success);
            refreshSelectType();
            contentInput.setInput("");
            EventLogger.logEvent("feedback_submit");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the previous type stays selected.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            selectedType = data.getStringExtra("type");
            selectTypeItem.setDesc(selectedType);
            EventLogger.logEvent("feedback_selecttype");
        }
    }

    /**
     * Hides the soft keyboard before leaving.
     */
    @Override
    public void onBackPressed() {
        DimensionUtil.hideSoftInput(contentInput.getEditText());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        feedback = null;
    }
}
