/*
 * Lists documents for sending in one of three modes chosen by intent extras: a single document
 * category, an all-documents view or the default list. readIntentExtras fills documentType and
 * showAll, and the title, empty-view and view-model code below all read them, so they must be read
 * before initViewModel builds its config. The view model is scoped to the activity, and each file
 * list it publishes is handed to updateList.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.document;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.document.folder.SendDocumentFolderViewModel;

import java.io.File;
import java.util.ArrayList;

public class SendDocumentFragment extends SendFileFragment {

    /**
     * -1 means no category was chosen; it is both the field default and the extra's default, so
     * hasDocumentType stays false unless the intent carries a value.
     */
    private int documentType = -1;
    private boolean showAll;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getActivity().getIntent();
        // With no intent the fields keep their defaults, so the fragment behaves as the plain
        // document list.
        if (intent != null) {
            documentType = intent.getIntExtra("intent_data_document_type", -1);
            showAll = intent.getBooleanExtra("intent_data_document_show_all", false);
        }
    }

    private boolean hasDocumentType() {
        return documentType != -1;
    }

    @Override
    protected String getTitleLeft() {
        // A category wins over showAll: with both set, the left title is the documents label
        // rather than back.
        if (hasDocumentType()) {
            return getString(R.string.comm_document);
        }
        if (showAll) {
            return getString(R.string.comm_back);
        }
        return super.getTitleLeft();
    }

    @Override
    protected boolean isTitleShown() {
        return !showAll;
    }

    @Override
    protected String getTitle() {
        if (hasDocumentType()) {
            return SendDocumentFolderViewModel.folderTypes.titleOf(documentType);
        }
        if (showAll) {
            return getString(R.string.comm_all);
        }
        return getString(R.string.comm_document);
    }

    @Override
    protected String getBottomDeleteTip() {
        return getString(R.string.comm_document);
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.vc_file_document, String.format(getString(R.string.comm_no_item), getString(getEmptyTitleId())),
                String.format(getString(R.string.send_empty_desc), getString(getEmptyTitleId())));
    }

    private int getEmptyTitleId() {
        // Codes 0 to 5 pick a category name; any other code, including -1, falls back to the
        // generic documents label. For example, documentType 3 yields R.string.comm_document_pdf,
        // and 9 yields R.string.comm_document.
        if (hasDocumentType()) {
            switch (documentType) {
                case 0:
                    return R.string.comm_document_doc;
                case 1:
                    return R.string.comm_document_ppt;
                case 2:
                    return R.string.comm_document_xls;
                case 3:
                    return R.string.comm_document_pdf;
                case 4:
                    return R.string.comm_document_txt;
                case 5:
                    return R.string.comm_other_document;
            }
            return R.string.comm_document;
        } else {
            return R.string.comm_document;
        }
    }

    @Override
    protected void initViewModel() {
        final SendDocumentConfig config = new SendDocumentConfig();
        config.limit = 500;
        config.selectedPaths = recordMediaList;
        config.sortType = sortType;
        config.documentType = documentType;
        // The factory only runs when the activity has no SendDocumentViewModel yet; otherwise the
        // existing instance, built from an earlier config, is returned and this config goes
        // unused.
        this.viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendDocumentViewModel(config);
            }
        }).get(SendDocumentViewModel.class);
        ((SendDocumentViewModel) viewModel).getFilesLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    @Override
    protected int getListFooterType() {
        return 6;
    }
}
