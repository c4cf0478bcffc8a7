/*
 * Configures the shared file-sending list for big files, supplying its title, delete tip,
 * empty-view icon and text, and the fixed footer type and send position the base fragment asks
 * for.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.big;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;

public class SendBigFragment extends SendFileFragment {
	@Override
	protected String getTitle() {
		return getString(R.string.comm_file_big);
	}

	@Override
	protected int getListFooterType() {
		return 10;
	}

	@Override
	protected String getBottomDeleteTip() {
		return getString(R.string.comm_file_big);
	}

	@Override
	protected int getSendPosForSend() {
		return 8;
	}

	@Override
	public void showEmptyView() {
		showEmptyView(R.drawable.vc_file_all, String.format(getString(R.string.comm_no_item), getString(R.string.comm_file_big)),
				String.format(getString(R.string.send_empty_desc), getString(R.string.comm_file_big)));
	}
}
