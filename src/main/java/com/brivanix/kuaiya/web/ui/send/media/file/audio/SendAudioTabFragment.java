/*
 * Hosts three audio tabs, placing the song list on the left, the artist list in the middle and the
 * album list on the right, with a bar width sized for three tabs.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.audio.album.SendAlbumFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.audio.artist.SendArtistFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.audio.song.SendSongFragment;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.titletab.TitleTabFragment;

public class SendAudioTabFragment extends TitleTabFragment {

	@Override
    protected void bindViews() {
        super.bindViews();
        // Set size
		titleTabView.setWidthPx((int) getResources().getDimension(R.dimen.titletabview_width_3_tabs));
        // Labels follow the same left-to-right order as the fragments created below, so changing
        // one side means changing the other.
        titleTabView.setLeftButtonText(R.string.comm_song);
        titleTabView.setMiddleButtonText(R.string.comm_artist);
        titleTabView.setRightButtonText(R.string.comm_album);
    }

    @Override
    protected BaseFragment createLeftFragment() {
        return new SendSongFragment();
    }

    @Override
    protected BaseFragment createMiddleFragment() {
        return new SendArtistFragment();
    }

    @Override
    protected BaseFragment createRightFragment() {
        return new SendAlbumFragment();
    }

}
