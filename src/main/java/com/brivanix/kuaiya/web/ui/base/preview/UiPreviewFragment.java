/*
 * Supplies the image preview's action bar and runs the chosen action on the current image: send
 * over the transfer connection, QR share, delete, Bluetooth send, share, or show details.
 * initActionView registers the visible and overflow actions and makes this fragment their
 * listener. onActionClick passes each code to a handler, and each handler also logs an analytics
 * event.
 */
package com.brivanix.kuaiya.web.ui.base.preview;

import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog;
import com.brivanix.kuaiya.ws.component.fragment.preview.PreviewFragment;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.actionView.ActionView;
import com.brivanix.kuaiya.ws.component.view.actionView.OnActionClickListener;

import java.io.File;
import java.util.ArrayList;

public class UiPreviewFragment extends PreviewFragment implements OnActionClickListener {

	@Override
	protected void initActionView(ActionView actionView) {
		// The second values 0, 1 and 7 here, and 2, 3 and 9 in the more list below, match the
		// codes that onActionClick switches on.
		actionView.addItemView(1, 0);
		actionView.addItemView(2, 1);
		actionView.addItemView(3, 7);
		actionView.addItemView(4, 14);

		ArrayList<Integer> list = new ArrayList<>();
		list.add(2);
		list.add(3);
		list.add(9);
		actionView.setMoreActionList(list);
		actionView.setEnabled(true);

		actionView.setOnActionClickListener(this);
	}

	@Override
	public void onActionClick(int action) {
		switch (action) {
			case 0:
				sendImage();
				break;
			case 1:
				openQrShare();
				break;
			case 7:
				deleteImage();
				break;
			case 2:
				sendViaBluetooth();
				break;
			case 3:
				shareImage();
				break;
			case 9:
				showDetail();
				break;
		}
	}

	protected void sendImage() {
		// When ensureConnected returns true the method stops here, so nothing is queued, animated,
		// toasted or logged.
		boolean isdisConnect = UploadManager.ensureConnected((BaseActivity) getActivity());
		if (isdisConnect) {
			return;
		}
		UploadManager.getInstance().sendFile(getCurrentImage(), 1);
		ViewFlyAnimator.initRequests(getActivity());
		ToastUtil.show(R.string.comm_sending);
		EventLogger.logEvent("preview_send");
	}

	private void openQrShare() {
		QrShareActivity.Companion.startWithFile((BaseActivity) getActivity(),getCurrentImage());
		EventLogger.logEvent("preview_qr_share");
	}

	private void sendViaBluetooth() {
		BluetoothSender.sendFile(this.getContext(), this.getCurrentImage());
		EventLogger.logEvent("preview_bluetooth_send");
	}

	private void shareImage() {
		AppSettingsUtil.shareFile(1, this.getCurrentImage());
		EventLogger.logEvent("preview_share");
	}

	private void showDetail() {
		FileDetailDialog.show(getActivity(), getCurrentImage());
		EventLogger.logEvent("preview_detail");
	}

	private void deleteImage() {
		final File file = this.getCurrentImage();
		// Files that need storage authorization open the file-management settings instead of the
		// delete prompt.
		if (SdCardAuth.needsAuthorization(file)) {
			FileManageSettingActivity.start((BaseActivity) getActivity());
			return;
		}
		int messageId = R.string.preview_sure_delete_image;
		// GIF files get their own confirmation message.
		if (FileUtils.isGifFile(file)) {
			messageId = R.string.preview_sure_delete_gif;
		}
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
		builder.setTitle(R.string.comm_delete);
		builder.setMessage(messageId);
		builder.setNegativeButton(R.string.comm_cancel, null);
		builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This runs only on the positive button: the progress dialog, the deleter, the
				// optional delete listener, afterDelete and the send-file change report, in that
				// order.
				UiPreviewFragment.this.showProgressDialog(R.string.comm_deleting, true);
				UiPreviewFragment.this.imageDeleter.delete(file);
				if (null != UiPreviewFragment.this.onDeleteListener) {
					UiPreviewFragment.this.onDeleteListener.onDelete(file);
				}
				UiPreviewFragment.this.afterDelete();
				SendFileChangeReport.notifyFileChanged();
			}
		});
		builder.show();
		// This is logged when the dialog is shown, not when the delete is confirmed, and not on
		// the authorization path.
		EventLogger.logEvent("preview_delete");
	}

	@Override
	protected boolean hasActionView() {
		return true;
	}

}
