/*
 * Album tab of the audio send screen: each row is an album, and every action inherited from
 * BaseArtistAlbumFragment works on copies of that album's audio files. The list comes from an
 * activity-scoped SendAlbumViewModel, whose LiveData emissions feed updateList. Row taps are split
 * by child id into selection, opening the album's songs, or the row menu.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio.album;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.file.audio.BaseArtistAlbumFragment;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.file.media.audio.Album;

import java.io.File;
import java.util.ArrayList;

public class SendAlbumFragment extends BaseArtistAlbumFragment<Album> {

    @Override
    protected String getMultiDeleteTip() {
        return getString(R.string.comm_album);
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.vc_file_album,
                String.format(getString(R.string.comm_no_item), getString(R.string.comm_album)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_album)));
    }

    @Override
    protected SelectableAdapter<Album> createAdapter() {
        SendAlbumAdapter sendAlbumAdapter = new SendAlbumAdapter(getActivity());
        sendAlbumAdapter.setCheckMode(true);
        sendAlbumAdapter.setOnItemChildClickListener(new OnItemChildClickListener<Album>() {
            @Override
            public void onItemChildClick(int childId, View v, int position, Album data) {
                // Child id 0 goes to onItemClick. Id 1 starts SendMediaActivity for this album's
                // songs by name and albumId, with request code 11. Id 2 opens the row menu, and
                // any other id is ignored.
                switch (childId) {
                    case 0:
                        onItemClick(position, data);
                        break;
                    case 1: {
                        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
                        intent.putExtra("intent_data_send_pos", 2);
                        intent.putExtra("intent_data_song_album_name", data.getName());
                        intent.putExtra("intent_data_song_album_id", data.albumId);
                        launchActivityForResult(intent, 11);
                        break;
                    }
                    case 2:
                        showMenu(position);
                        break;
                }
            }
        });
        return sendAlbumAdapter;
    }

    @Override
    protected void initViewModel() {
        SendBaseVMInfo sendBaseVMInfo = new SendBaseVMInfo();
        // The limit is read only when the factory runs. Because the provider is scoped to the
        // activity, a model already created there is returned as is, and this info object goes
        // unused.
        sendBaseVMInfo.limit = 500;
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendAlbumViewModel(sendBaseVMInfo);
            }
        }).get(SendAlbumViewModel.class);
        ((SendAlbumViewModel) viewModel).getLiveData().observe(this, new Observer<ArrayList<Album>>() {
            @Override
            public void onChanged(ArrayList<Album> albums) {
                // Each emission replaces the adapter content through updateList while this
                // fragment's lifecycle is active.
                updateList(albums);
            }
        });
    }

    @Override
    protected ArrayList<File> getSelectAudioList() {
        // Bulk actions use only the files of the selected albums.
        return ((SendAlbumAdapter) adapter).getSelectedFiles();
    }

    @Override
    protected ArrayList<File> getAudioFiles(Album album) {
        // Delegates to getAlbumFiles, which subclasses may override. The result is a new list
        // built from getAudios, so callers can change it without touching the album.
        return getAlbumFiles(album);
    }

    protected ArrayList<File> getAlbumFiles(Album album) {
        return new ArrayList<>(album.getAudios());
    }

    @Override
    protected int getListFooterType() {
        // The artist tab returns 13 for the same hook, so each tab reports its own footer type.
        return 14;
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.de;
    }

}
