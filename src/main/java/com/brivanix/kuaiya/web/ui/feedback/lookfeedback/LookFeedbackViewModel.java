/*
 * Keeps the current page number and publishes that page's entries through LiveData. Every call
 * queues a job on the task executor. The job recomputes the page count from the data source,
 * clamps the page and posts the loaded list with postValue.
 */
package com.brivanix.kuaiya.web.ui.feedback.lookfeedback;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.brivanix.kuaiya.web.ui.feedback.model.Feedback;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * Pages through the stored feedback; every load runs on the task executor and posts the page.
 */
public class LookFeedbackViewModel extends ViewModel {
    private final LookFeedbackDataSource dataSource;
    private final MutableLiveData<ArrayList<Feedback>> feedbackList = new MutableLiveData<>();
    /**
     * Written and read by executor jobs that may run on different threads, hence volatile.
     */
    private volatile int page;

    public LookFeedbackViewModel(LookFeedbackDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public LiveData<ArrayList<Feedback>> getFeedbackList() {
        return feedbackList;
    }

    public void refresh() {
        // Step 0 keeps the current page; it is reloaded, and clamped if entries were removed.
        load(0);
    }

    /**
     * Stays on the first page when there is no earlier one.
     */
    public void loadPrevious() {
        load(-1);
    }

    /**
     * Stays on the last page when there is no later one.
     */
    public void loadNext() {
        load(1);
    }

    public void delete(final ArrayList<Feedback> feedbacks) {
        // Copied on the caller's thread, so later changes to the caller's list cannot reach the
        // background delete.
        final ArrayList<Feedback> copy = new ArrayList<>(feedbacks);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataSource.delete(copy);
                postPage(0);
            }
        });
    }

    private void load(final int step) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                postPage(step);
            }
        });
    }

    /**
     * Moves the page by step, kept within the pages that exist, and posts it.
     */
    private void postPage(int step) {
        // Ceiling division: 23 entries give (23 + 9) / 10 = 3 pages, so the page stays within 0 to
        // 2. With no entries pageCount is 0, the inner min gives -1, and max lifts it to 0, which
        // loads an empty page.
        int pageCount = (dataSource.getCount() + LookFeedbackDataSource.PAGE_SIZE - 1) / LookFeedbackDataSource.PAGE_SIZE;
        page = Math.max(0, Math.min(page + step, pageCount - 1));
        feedbackList.postValue(dataSource.loadPage(page));
    }
}
