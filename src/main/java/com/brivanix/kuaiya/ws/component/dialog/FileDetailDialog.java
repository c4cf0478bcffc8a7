/*
 * Shows a message dialog listing a file's name, parent folder path, last-modified time and size.
 * show builds that text on the shared IO executor, then passes it to the main thread, where it
 * builds a dialog from the activity with a single neutral button in the PRESS_BLUE style.
 * buildDetailText can also be called on its own to get the same text without a dialog.
 */
package com.brivanix.kuaiya.ws.component.dialog;

import android.app.Activity;
import android.text.format.Formatter;

import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.time.DateUtils;
import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class FileDetailDialog {
	public static void show(Activity activity, File file) {
		// -1 tells buildDetailText to measure the size itself.
		show(activity, file, -1L);
	}

	public static void show(Activity activity, File file, long fileSize) {
		Observable<String> source = Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) {
				try {
					// If building the text throws, the error is only printed, nothing is emitted
					// and no dialog appears.
					emitter.onNext(buildDetailText(file, fileSize));
					emitter.onComplete();
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
		});
		// Subscribing here starts the work: the text is built on an IO thread and the dialog is
		// created on the main thread, as Android views require.
		source.subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getIoExecutor()))
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String detail) {
						MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
						builder.setTitle(AppResources.StringRes.comm_detail);
						builder.setMessage(detail);
						// A null listener means the button only dismisses the dialog.
						builder.setNeutralButton(AppResources.StringRes.comm_sure, DialogButtonStyle.PRESS_BLUE, null);
						builder.show();
					}
				});
	}

	public static String buildDetailText(File file, long fileSize) {
		if (file == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(ResourcesUtil.getString(AppResources.StringRes.detail_dialog_name))
				.append(file.getName())
				.append("\n\n")
				.append(ResourcesUtil.getString(AppResources.StringRes.detail_dialog_path))
				.append(file.getParentFile().getAbsolutePath())
				.append("\n\n")
				.append(ResourcesUtil.getString(AppResources.StringRes.detail_dialog_date))
				.append(DateUtils.format(file.lastModified(), "yyyy-MM-dd HH:mm"))
				.append("\n\n")
				.append(ResourcesUtil.getString(AppResources.StringRes.detail_dialog_size));
		// Only -1 triggers measuring; any other value, including 0, is shown as given.
		long size = fileSize == -1L ? FileUtils.getSize(file) : fileSize;
		String sizeText = Formatter.formatFileSize(ActivityHolder.getContext(), size);
		builder.append(sizeText);
		return builder.toString();
	}
}
