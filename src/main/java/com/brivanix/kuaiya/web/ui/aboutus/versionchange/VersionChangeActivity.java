/*
 * Shows the version change history as a list under a title bar, and records that the history has
 * been seen when the user leaves. getLayoutId supplies the layout, initViews sets up the title bar
 * and finds the list, initRecyclerView fills the list from VersionChangeHistory through
 * VersionChangeAdapter, and onBackPressed updates VersionHistoryPref.
 */
package com.brivanix.kuaiya.web.ui.aboutus.versionchange;

import android.support.v7.widget.RecyclerView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

/**
 * 更改页面
 */
public class VersionChangeActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TitleView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_version_change;
    }

    @Override
    public void initViews() {
        initTitleView();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void initTitleView() {
        // The title view id comes from a different R class than the layout, so that id must exist
        // in the inflated layout, or findViewById returns null and the next line throws.
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.titleview_only);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                VersionChangeActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void initRecyclerView() {
        VersionChangeAdapter adapter = new VersionChangeAdapter(this);
        adapter.setData(VersionChangeHistory.INSTANCE.getHistoryList());
        recyclerView.setLayoutManager(new WsLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the superclass handles back, so both the system back key and the title
        // bar's back button mark the history as seen; markHistorySeen writes to storage only the
        // first time.
        VersionHistoryPref.getInstance().markHistorySeen();
    }
}
