/*
 * Presents a single-choice list of feedback type labels and hands the chosen label back to the
 * caller. The labels come from typeResIds, resolved to strings in array order. The incoming "type"
 * extra marks which one starts selected, compared by label text. Tapping a row selects it, sets
 * RESULT_OK with that label under "type" and leaves the screen. initAdapter assigns the adapter to
 * recyclerView, so initRecyclerView must have run before it.
 */
package com.brivanix.kuaiya.web.ui.feedback.selecttype;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

import java.util.ArrayList;

public class SelectTypeActivity extends BaseActivity {

    /**
     * Array order is row order, and the result carries the resolved label text rather than the
     * resource id, so callers get a string in the current locale.
     */
    public static int[] typeResIds = new int[]{
            R.string.comm_link,
            R.string.comm_inbox,
            R.string.comm_send,
            R.string.comm_message,
            R.string.comm_remote_camera,
            R.string.comm_screenshare,
            R.string.selecttype_pc_filemanager,
            R.string.comm_other
    };

    private TitleView titleView;
    private RecyclerView recyclerView;
    private TextSingleSelectAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selecttype;
    }

    @Override
    public void initViews() {
        initTitleView();
    }

    @Override
    protected void initTitleView() {
        titleView = ((TitleView) findViewById(com.omniashare.airpush.R.id.titleview));
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                // No result is set on this path, unlike a row tap.
                onBackPressed();
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WsLinearLayoutManager(this));
        ItemSizeCalculator.addDivider(recyclerView, R.drawable.divider_recyclerview_black200);
    }

    @Override
    public void initData() {
        initAdapter();
    }

    @Override
    protected void initAdapter() {
        adapter = new TextSingleSelectAdapter(this);
        adapter.setData(getDataList());
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra yields null when the extra is absent, and that null goes to
            // setSelectedItem unchanged.
            String type = intent.getStringExtra("type");
            adapter.setSelectedItem(type);
        }
        adapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View itemView, int position, String item) {
                adapter.setSelectedPosition(position);
                Intent intent = new Intent();
                intent.putExtra("type", item);
                // The result must be set before onBackPressed finishes the activity, or the caller
                // would not receive it.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<String> getDataList() {
        ArrayList<String> array = new ArrayList<>();
        for (int resId : typeResIds) {
            array.add(getString(resId));
        }
        return array;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter's data and drops the reference when the activity is destroyed.
        adapter.clear();
        adapter = null;
    }
}
