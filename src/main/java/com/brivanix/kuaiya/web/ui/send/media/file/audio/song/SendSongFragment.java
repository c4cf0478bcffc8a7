/*
 * Shows the device's songs as a sendable file list, optionally narrowed to one artist or album
 * taken from the launching intent. readIntentExtras fills the artist and album fields, and these
 * fields then choose the title, the left title and the empty-view text. initViewModel passes the
 * ids, the current selection and the sort order to a SendSongViewModel, whose list updates feed
 * updateList.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio.song;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;

import java.io.File;
import java.util.ArrayList;

public class SendSongFragment extends SendFileFragment {
	private String artistName;
	private long artistId;
	/**
	 * Each has-flag is true only when the matching id extra was present and not -1. With no
	 * intent, both flags stay false and both ids stay 0.
	 */
	private boolean hasArtist;
	private String albumName;
	private long albumId;
	private boolean hasAlbum;

	@Override
	public void readIntentExtras() {
		super.readIntentExtras();

		Intent intent = getActivity().getIntent();
		if (intent == null) {
			return;
		}

		artistName = intent.getStringExtra("intent_data_song_artist_name");
		artistId = intent.getLongExtra("intent_data_song_artist_id", -1L);
		hasArtist = artistId != -1L;

		albumName = intent.getStringExtra("intent_data_song_album_name");
		// The int default -1 widens to -1L, so a missing album extra still compares equal to -1L
		// below.
		albumId = intent.getLongExtra("intent_data_song_album_id", -1);
		hasAlbum = albumId != -1L;
	}

	@Override
	protected String getTitleLeft() {
		// Artist is checked before album, so an intent carrying both uses the artist labels here,
		// in getTitle and in showEmptyView.
		if (hasArtist) {
			return getString(R.string.comm_artist);
		}
		if (hasAlbum) {
			return getString(R.string.comm_album);
		}
		return super.getTitleLeft();
	}

	@Override
	protected String getTitle() {
		if (hasArtist) {
			return artistName;
		}
		if (hasAlbum) {
			return albumName;
		}
		return getString(R.string.comm_audio);
	}

	@Override
	protected boolean isInTitleTab() {
		return sendPos == 12;
	}

	@Override
	protected int getListFooterType() {
		return 3;
	}

	@Override
	protected String getBottomDeleteTip() {
		return getString(R.string.comm_audio);
	}

	@Override
	protected int getSendPosForSend() {
		return 2;
	}

	@Override
	public void showEmptyView() {
		String desc = hasArtist ? getString(R.string.sendartist_empty_desc)
				: hasAlbum ? getString(R.string.sendalbum_empty_desc) :
				String.format(getString(R.string.send_empty_desc), getString(R.string.comm_audio));
		showEmptyView(R.drawable.vc_file_audio, String.format(getString(R.string.comm_no_item), getString(R.string.comm_audio)), desc);
	}

	@Override
	protected void initViewModel() {
		final SongListParams params = new SongListParams();
		params.application = getActivity().getApplication();
		params.limit = 500;
		params.selectedPaths = recordMediaList;
		params.artistId = artistId;
		params.albumId = albumId;
		params.sortType = sortType;
		// The provider is scoped to the activity, so the factory, and with it these params, is
		// used only when that activity has no SendSongViewModel yet; later calls get the existing
		// model unchanged.
		viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
			@Override
			public <T extends ViewModel> T create(Class<T> modelClass) {
				return (T) new SendSongViewModel(params);
			}
		}).get(SendSongViewModel.class);
		((SendSongViewModel) viewModel).getFileList().observe(this, new Observer<ArrayList<File>>() {
			@Override
			public void onChanged(ArrayList<File> files) {
				updateList(files);
			}
		});
	}
}
