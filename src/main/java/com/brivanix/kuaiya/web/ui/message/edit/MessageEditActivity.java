/*
 * Lets the user edit, send or delete one DmMessage taken from the launching Intent.
 * readIntentExtras loads the message, initViews fills the time summary and the input field, and
 * initViewModel builds the MessageViewModel that every title action and onBackPressed relies on.
 * Sending replaces the stored message with an edited copy, saves it and leaves the screen. The
 * title tap asks for confirmation and then deletes on a worker thread before finishing. Leaving
 * with back keeps changed text by replacing the message with a copy stamped with the current time.
 */
package com.brivanix.kuaiya.web.ui.message.edit;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.web.ui.message.MessageViewModel;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.message.model.DmMessage;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.itemview.InputItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.omniashare.airpush.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class MessageEditActivity extends BaseActivity {

    /**
     * The message being edited. After a send it points at the edited copy, and onDestroy clears
     * it. It stays null when the Intent carries no such extra.
     */
    private DmMessage message;

    private TitleView titleView;

    private TextView summaryView;

    private InputItemView inputView;

    private MessageViewModel viewModel;

    @Override
    public void readIntentExtras() {
        Intent intent = getIntent();
        // A non-null Intent without the extra leaves message null, because the placeholder below
        // only covers a missing Intent.
        if (intent != null) {
            message = (DmMessage) intent.getSerializableExtra("intent_data_message");
        } else {
            message = new DmMessage(2, "", false);
        }
    }

    @Override
    public void initViews() {
        initTitleView();

        summaryView = (TextView) findViewById(R.id.lj);

        inputView = (InputItemView) findViewById(com.brivanix.kuaiya.web.R.id.inputitemview_content);

        // With no message the summary and input keep their layout defaults.
        if (message != null) {
            summaryView.setText(message.getFormattedTime());
            inputView.setInput(message.mContent);
        }
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) findViewById(R.id.m4);

        titleView.setRightImageView(DrawableUtils.getTintedDrawable(com.brivanix.kuaiya.web.R.drawable.vc_message_send,
                com.brivanix.kuaiya.web.R.color.white));
        titleView.setRightInnerImageView(DrawableUtils.getTintedDrawable(com.brivanix.kuaiya.web.R.drawable.vc_comm_delete,
                com.brivanix.kuaiya.web.R.color.white));
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onMenuClick() {
                // A send needs both non-empty text and a message; otherwise the click is ignored.
                String input = inputView.getInput();
                if (TextUtils.isEmpty(input) || message == null) {
                    return;
                }
                // When launchLinkIfNeeded reports true, nothing is replaced or saved.
                if (ClipboardManager.launchLinkIfNeeded(MessageEditActivity.this)) {
                    return;
                }
                // The stored message is replaced by an edited copy (the store finds messages by sender,
                // text and time, so the original must stay untouched), and that copy is sent.
                DmMessage edited = message.copy(message.mFrom, input, message.mTime, message.mSendSuccess);
                viewModel.replaceMessage(message, edited);
                // From here on the field must hold the copy, so that saveMessage and any later
                // back-press compare against the sent text.
                message = edited;
                // The screen is left only when the save succeeds; on false it stays open, but the
                // store already holds the edited copy.
                if (viewModel.saveMessage(message)) {
                    ViewFlyAnimator.initRequests(MessageEditActivity.this);
                    // bypass the unsaved-edit handling of this class's onBackPressed
                    MessageEditActivity.super.onBackPressed();
                    EventLogger.logEvent("clipboaredit_send");
                }
            }

            @Override
            public void onTitleClick() {
                // The title tap is the delete entry point, which goes through a confirmation
                // dialog.
                showDeleteDialog(message);
            }
        });
    }

    /**
     * Cancel has no listener and only closes the dialog; the red confirm button deletes the
     * message that was captured when the dialog was shown.
     */
    private void showDeleteDialog(final DmMessage message) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
        builder.setTitle(com.brivanix.kuaiya.web.R.string.comm_delete);
        // The comm_sure_to_delete_items format gets the lower-case word for a message as its
        // argument.
        builder.setMessage(String.format(getString(com.brivanix.kuaiya.web.R.string.comm_sure_to_delete_items),
                getString(com.brivanix.kuaiya.web.R.string.comm_message_lower)));
        builder.setNegativeButton(com.brivanix.kuaiya.web.R.string.comm_cancel, null);
        builder.setPositiveButton(com.brivanix.kuaiya.web.R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(message);
            }
        });
        builder.show();
    }

    /**
     * viewModel.deleteMessage runs on the TaskExecutor's executor; logging and finish run
     * afterwards on the main thread, so the activity closes only once the delete has returned.
     */
    private void deleteMessage(final DmMessage message) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                viewModel.deleteMessage(message);
                // The emitted true only signals that the delete has finished; accept never reads
                // it.
                e.onNext(true);
                e.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        EventLogger.logEvent("clipboaredit_delete");
                        finish();
                    }
                });
    }

    @Override
    protected void initData() {
        initViewModel();
    }

    @Override
    protected void initViewModel() {
        final ViewModelInfo viewModelInfo = new ViewModelInfo();
        // A custom factory is needed because MessageViewModel takes a ViewModelInfo.
        // ViewModelProviders keeps one instance per activity, so create runs only when none exists
        // yet. The unchecked cast holds because only MessageViewModel.class is requested.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return ((T) new MessageViewModel(viewModelInfo));
            }
        }).get(MessageViewModel.class);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity closes.
        DimensionUtil.hideSoftInput(inputView.getEditText());

        // keep edits made to the message when leaving
        if (message != null) {
            String input = inputView.getInput();
            // Unchanged text leaves the store untouched. For example, if "hi" becomes "hi there",
            // the message is replaced with a copy timed now; the field is not updated because the
            // activity is closing.
            if (!input.equals(message.mContent)) {
                DmMessage updated = message.copy(message.mFrom, input, System.currentTimeMillis(), message.mSendSuccess);
                viewModel.replaceMessage(message, updated);
            }
        }

        // The parent's back handling runs after any replacement, whether or not the text changed.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The message reference is dropped after the parent has finished tearing down.
        message = null;
    }

    @Override
    public int getLayoutId() {
        return com.brivanix.kuaiya.web.R.layout.activity_message_edit;
    }
}
