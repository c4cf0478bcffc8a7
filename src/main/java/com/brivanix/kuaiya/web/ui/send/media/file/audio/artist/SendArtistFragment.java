/*
 * Artist tab of the audio send screen, built like the album tab: rows are DmArtist entries, and
 * inherited actions use copies of each artist's audio files. Data arrives from an activity-scoped
 * SendArtistViewModel through LiveData into updateList. It differs by showing a toast after each
 * send and by passing the artist's name and mArtistId when opening its songs.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.audio.artist;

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
import com.brivanix.kuaiya.ws.component.file.media.audio.DmArtist;

import java.io.File;
import java.util.ArrayList;

public class SendArtistFragment extends BaseArtistAlbumFragment<DmArtist> {

    @Override
    protected String getMultiDeleteTip() {
        return getString(R.string.comm_artist);
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.vc_sendartist_empty,
                String.format(getString(R.string.comm_no_item), getString(R.string.comm_artist)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_artist)));
    }

    @Override
    protected SelectableAdapter<DmArtist> createAdapter() {
        SendArtistAdapter sendArtistAdapter = new SendArtistAdapter(getActivity());
        sendArtistAdapter.setCheckMode(true);
        sendArtistAdapter.setOnItemChildClickListener(new OnItemChildClickListener<DmArtist>() {
            @Override
            public void onItemChildClick(int childId, View v, int position, DmArtist data) {
                // Id 0 goes to onItemClick. Id 1 opens SendMediaActivity with send position 2 for
                // this artist's songs and waits for request code 11. Id 2 shows the row menu, and
                // other ids do nothing.
                switch (childId) {
                    case 0:
                        onItemClick(position, data);
                        break;
                    case 1: {
                        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
                        intent.putExtra("intent_data_send_pos", 2);
                        intent.putExtra("intent_data_song_artist_name", data.getName());
                        intent.putExtra("intent_data_song_artist_id", data.mArtistId);
                        launchActivityForResult(intent, 11);
                        break;
                    }
                    case 2:
                        showMenu(position);
                        break;
                }
            }
        });
        return sendArtistAdapter;
    }

    @Override
    protected void initViewModel() {
        SendBaseVMInfo sendBaseVMInfo = new SendBaseVMInfo();
        // The limit only takes effect if this call creates the model; an existing
        // SendArtistViewModel in the activity is reused without it.
        sendBaseVMInfo.limit = 500;
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendArtistViewModel(sendBaseVMInfo);
            }
        }).get(SendArtistViewModel.class);
        ((SendArtistViewModel) viewModel).getLiveData().observe(this, new Observer<ArrayList<DmArtist>>() {
            @Override
            public void onChanged(ArrayList<DmArtist> dmArtists) {
                // This fragment is the lifecycle owner, so updates stop reaching updateList once
                // its lifecycle ends.
                updateList(dmArtists);
            }
        });
    }

    @Override
    protected ArrayList<File> getSelectAudioList() {
        // Bulk actions use the files of the selected artists as collected by the adapter.
        return ((SendArtistAdapter) adapter).getSelectedFiles();
    }

    @Override
    protected ArrayList<File> getAudioFiles(DmArtist dmArtist) {
        // Per-row actions cover all of the artist's tracks, copied into a new list by
        // getArtistFiles.
        return getArtistFiles(dmArtist);
    }

    protected ArrayList<File> getArtistFiles(DmArtist dmArtist) {
        return new ArrayList<>(dmArtist.getAudios());
    }

    @Override
    protected void sendFiles(ArrayList selectAudioList, boolean isOneItem, int pos) {
        super.sendFiles(selectAudioList, isOneItem, pos);
        showSendingToast();
    }

    @Override
    protected int getListFooterType() {
        return 13;
    }

}
