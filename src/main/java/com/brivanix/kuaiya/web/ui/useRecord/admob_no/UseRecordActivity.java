/*
 * Shows the use record in a RecyclerView through a PieChartAdapter, building on
 * BaseUseRecordActivity. initViews finds the list and gives it a linear layout manager.
 * onInitFinished then builds the adapter from getDataList and calls initShareUrl. showUseRecord
 * attaches that adapter to the list, and the activity's resume and destroy events are passed on to
 * the adapter.
 */
package com.brivanix.kuaiya.web.ui.useRecord.admob_no;

import android.support.v7.widget.RecyclerView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.useRecord.BaseUseRecordActivity;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;

public class UseRecordActivity extends BaseUseRecordActivity {

    private RecyclerView recyclerView;

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WsLinearLayoutManager(this));
    }

    @Override
    public void onInitFinished() {
        super.onInitFinished();
        initAdapter();
        initShareUrl();
    }

    @Override
    protected void showUseRecord() {
        recyclerView.setAdapter(adapter);
    }

    private PieChartAdapter adapter;

    @Override
    protected void initAdapter() {
        // The adapter is built and filled here, before showUseRecord attaches it to the list.
        adapter = new PieChartAdapter(this);
        adapter.setData(getDataList());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me;
    }
}
