/*
 * Shows the locally saved feedback reports in a selectable recycler list, with a delete action in
 * the title bar and two bottom buttons that page backwards and forwards. A LookFeedbackViewModel
 * shared at activity scope holds the list. This fragment observes that list's LiveData and passes
 * each new list to the base class through updateList. Delete, paging and the refresh in onResume
 * all go through the view model.
 */
package com.brivanix.kuaiya.web.ui.feedback.lookfeedback;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.fragment.recycler.BaseRecyclerFragment;

import java.util.ArrayList;

public class LookFeedbackFragment extends BaseRecyclerFragment<Feedback> {
    private LookFeedbackViewModel viewModel;
    private final boolean isRefreshable = true;

    @Override
    protected void initTitleView() {
        super.initTitleView();

        titleView.setLeftButtonText(R.string.setting_developer_options);
        titleView.setLeftButtonVisible(true);
        titleView.setTitle(R.string.comm_feedback);
        titleView.setRightButtonText(R.string.comm_delete, true);
    }

    @Override
    public void onMultiDelete() {
        if (adapter.getSelectedCount() > 0) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
            builder.setTitle(R.string.comm_delete);
            builder.setMessage(String.format(getString(R.string.comm_sure_to_delete_items), getString(R.string.comm_feedback)));
            builder.setNegativeButton(R.string.comm_cancel, null);
            builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.delete(adapter.getSelectedItems());
                }
            });
            builder.show();
        }
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // The bottom bar stays visible all the time, so the edit-mode bottom padding is always
        // reserved for it.
        recyclerView.setPadding(0, 0, 0, getRecyclerViewPaddingBottomInEdit());
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setEnabled(true);
        bottomBar.setWhiteButton(1, R.string.lookfeedback_last);
        bottomBar.setWhiteButton(2, R.string.lookfeedback_next);
    }

    @Override
    protected void updateBottomView() {
        bottomBar.setEnabled(true);
    }

    @Override
    public boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    public void onWhiteButtonClick() {
        viewModel.loadPrevious();
    }

    @Override
    public void onBlueButtonClick() {
        viewModel.loadNext();
    }

    @Override
    protected SelectableAdapter<Feedback> createAdapter() {
        LookFeedbackAdapter lookFeedbackAdapter = new LookFeedbackAdapter(getActivity());
        // Check mode is on from the start so rows can be ticked for onMultiDelete; plain taps are
        // passed to the base onRecyclerItemClick.
        lookFeedbackAdapter.setCheckMode(true);
        lookFeedbackAdapter.setOnItemClickListener(new OnItemClickListener<Feedback>() {
            @Override
            public void onItemClick(View view, int position, Feedback item) {
                LookFeedbackFragment.this.onRecyclerItemClick(position, item);
            }
        });
        return lookFeedbackAdapter;

    }

    @Override
    protected void initViewModel() {
        final LookFeedbackDataSource dataSource = new LookFeedbackDataSource();
        // The view model is scoped to the activity: the factory runs only when no
        // LookFeedbackViewModel exists for it yet, so the data source built above is used only on
        // that first creation.
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new LookFeedbackViewModel(dataSource);
            }
        }).get(LookFeedbackViewModel.class);

        // Show the feedback list whenever it changes
        viewModel.getFeedbackList().observe(this, new Observer<ArrayList<Feedback>>() {
            @Override
            public void onChanged(ArrayList<Feedback> feedbackList) {
                updateList(feedbackList);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // viewModel is assigned in initViewModel, and the check skips the refresh if that has not
        // run yet; otherwise every return to the screen reloads the list.
        if (viewModel != null) {
            viewModel.refresh();
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }
}
