/*
 * Shows one donut chart per record type as pages of a pager, each with an optional "+N" badge of
 * newly added records. instantiateItem inflates and styles a page, binds the badge, and starts a
 * PieDataLoadTask that builds the center title and slices from the stats singletons, then hands
 * them back to the adapter. Loaded charts are kept in pieCharts, keyed by record type, and stay
 * invisible until their page is current. showChart then animates each chart once, tracked in
 * animatedIndexes, until resetAnimations, notifyDataSetChanged or a fresh load clears the mark.
 */
package com.brivanix.kuaiya.web.ui.useRecord.admob;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.useRecord.stats.CameraStats;
import com.brivanix.kuaiya.web.ui.useRecord.stats.FileUseRecord;
import com.brivanix.kuaiya.web.ui.useRecord.stats.LinkStats;
import com.brivanix.kuaiya.web.ui.useRecord.stats.MessageUseRecord;
import com.brivanix.kuaiya.web.ui.useRecord.stats.ReceiveFileStats;
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.network.wifiap.HotspotSupport;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.base.task.WeakAsyncTask;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.adapter.pager.BasePagerAdapter;
import com.brivanix.kuaiya.ws.component.adapter.pager.BasePagerViewHolder;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Each item is a record-type code from 0 to 4; page index and code can differ, so all chart
 * bookkeeping is keyed by getItem(position), not by the page index.
 */
public class PieChartPagerAdapter extends BasePagerAdapter<Integer> {
    private final int initialPage = 0;
    /**
     * Charts registered by record type once their data has loaded; showChart looks them up here,
     * so a page whose load has not finished is skipped.
     */
    private final SparseArray<PieChart> pieCharts;
    /**
     * Record types whose chart has already played its entry animation; contains() guards every
     * add, so each code appears at most once.
     */
    private final ArrayList<Integer> animatedIndexes;

    PieChartPagerAdapter(Context context) {
        super(context);
        // Capacities are only initial sizes; both collections grow as pages load.
        pieCharts = new SparseArray<>(getCount());
        animatedIndexes = new ArrayList<>(getCount());
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Passes the record type of the page, not the page index, because charts are registered by
        // type.
        showChart(getItem(position));
    }

    private void showChart(int position) {
        PieChart chart = pieCharts.get(position);
        if (chart != null) {
            if (!animatedIndexes.contains(position)) {
                // 每个图表只播放一次动画，直到重置
                animatedIndexes.add(position);
                animateChart(chart);
                // Made visible only here, so the chart appears together with its animation rather
                // than briefly showing its final state.
                chart.setVisibility(View.VISIBLE);
            }
        }
    }

    private void animateChart(PieChart chart) {
        chart.invalidate();
        // Replays the slices growing along Y over 1400 ms with ease-in-out; the page click also
        // calls this and ignores animatedIndexes.
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    @Override
    public void resetAnimations() {
        super.resetAnimations();
        // Forgetting played charts makes the next showChart for each type animate again.
        animatedIndexes.clear();
    }

    /**
     * Only codes 0 to 4 have a page layout (type 0); any other code yields -1, for which
     * createItemView builds no view.
     */
    private int getItemType(int position) {
        switch (getItem(position)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the base refresh so rebuilt pages animate again when shown.
        animatedIndexes.clear();

        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are built fresh each time; createItemView does not use convertView or container.
        View view = createItemView(position, null, null);
        container.addView(view);
        return view;
    }

    /**
     * @param position
     * @param convertView
     * @param container
     * @return
     */
    private View createItemView(int position, View convertView, ViewGroup container) {
        int itemType = getItemType(position);
        if (itemType == 0) {
            return createPieChartPage(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the chart stays in pieCharts under its type until a later load
        // for that type replaces it.
        container.removeView((View) object);
    }

    private View createPieChartPage(int position) {
        final PieViewHolder holder = new PieViewHolder();
        View convertView = View.inflate(getContext(), R.layout.listitem_me_ad_piechart, null);
        holder.container = (FrameLayout) convertView.findViewById(com.omniashare.airpush.R.id.gg);
        holder.chart = (PieChart) convertView.findViewById(R.id.piechar);
        // Styling, including the fixed height, is applied before bind starts the load, so the data
        // task only sets the center text and data.
        styleChart(holder.chart);
        holder.badge = (TextView) convertView.findViewById(com.omniashare.airpush.R.id.ku);
        convertView.setTag(holder);

        // Tapping the page replays the animation at any time, independent of the once-per-type
        // tracking.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateChart(holder.chart);
            }
        });

        // bind receives the record type, which both the badge and the load task use as their key.
        holder.bind(position, getItem(position));
        return convertView;
    }

    private void styleChart(PieChart chart) {

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        // 关闭图表描述
        Description description = chart.getDescription();
        description.setEnabled(false);

        // 令起始位置在最左边（默认为12点正上方）
        chart.setRotationAngle(180);
        chart.setExtraOffsets(0, 0, 0, 0);

        chart.setRotationEnabled(false);
        // Touch and rotation are off so the chart is view-only; the page's reaction to taps comes
        // from the container listener.
        chart.setTouchEnabled(false);
        // 设置透明圆（只有挖空才显示）
        chart.setTransparentCircleColor(Color.WHITE);
        // Alpha 0 makes the transparent ring around the hole invisible.
        chart.setTransparentCircleAlpha(0);
        //关闭点击高亮
        chart.setHighlightPerTapEnabled(false);
        //不使用百分比显示数值
        chart.setUsePercentValues(false);

        // 在chart中间显示text
        chart.setDrawCenterText(true);
        chart.setCenterTextSize(18);
        chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        chart.setCenterTextColor(ResourcesUtil.getColor(R.color.black_800));

        // 显示中间空心圆（甜甜圈）
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        // Hole radius is a percentage of the chart radius, leaving room for the center title.
        chart.setHoleRadius(40f);

        // 设置扇区标签颜色及大小
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTextSize(14f);


        // The cast requires the chart's parent in the layout to be a FrameLayout; only the height
        // is changed, and the width comes from the layout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chart.getLayoutParams();
        lp.height = getChartHeight();
        chart.setLayoutParams(lp);
    }

    public static int getChartWidth() {
        // Screen width minus the pager's horizontal padding on both sides, e.g. 1080 - 2 × 48 =
        // 984 px.
        return DimensionUtil.getInstance().screenWidth - ResourcesUtil.getDimensionPixelSize(R.dimen.me_ad_viewpager_padding_horizontal) * 2;
    }

    public static int getChartHeight() {
        // Width times the scale times 1.2, truncated: with width 984 and scale 1, 984 × 1.2 =
        // 1180.8 becomes 1180 px.
        return (int) (getChartWidth() * DimensionUtil.scale * 1.2f);
    }

    private void bindBadge(final TextView badge, final int recordType) {
        // While a device is connected, the badge is left as inflated and no count is read.
        if (ConnectionManager.getInstance().hasDevices()) {
            return;
        }

        int count = getRecordCount(recordType);
        if (count > 0) {
            // A count of 3, for example, shows "+3".
            badge.setText("+".concat(String.valueOf(count)));
            badge.setVisibility(View.VISIBLE);
            // Tapping the badge hides it and clears the new-added count for this type, so the next
            // bind reads 0 and hides it.
            badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationUtils.hide(badge);
                    clearRecords(recordType);
                }
            });
            AnimationUtils.show(badge);
        }else {
            // GONE rather than INVISIBLE, so the badge takes no space.
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each code to the same stats source its chart is built from; any other code counts as 0.
     */
    private int getRecordCount(int recordType) {
        if (recordType == 0) {
            return LinkStats.getInstance().getNewAddedCount();
        }
        if (recordType == 1) {
            return ReceiveFileStats.getInstance().getNewAddedCount();
        }
        if (recordType == 2) {
            return FileUseRecord.getInstance().getNewAddedCount();
        }
        if (recordType == 3) {
            return MessageUseRecord.getInstance().getNewAddedCount();
        }
        if (recordType == 4) {
            return CameraStats.getInstance().getNewAddedCount();
        }
        return 0;
    }

    /**
     * Each code clears only its own source; unknown codes clear nothing.
     */
    private void clearRecords(int recordType) {
        if (recordType == 0) {
            LinkStats.getInstance().clearNewAdded();
        }
        if (recordType == 1) {
            ReceiveFileStats.getInstance().clearNewAdded();
        }
        if (recordType == 2) {
            FileUseRecord.getInstance().clearNewAdded();
        }
        if (recordType == 3) {
            MessageUseRecord.getInstance().clearNewAdded();
        }
        if (recordType == 4) {
            CameraStats.getInstance().clearNewAdded();
        }
    }

    /**
     * Carries the title and slices built by the background step to applyChartContent.
     */
    private static class PieChartContent {
        private String centerText;
        private PieData data;
    }

    private class PieViewHolder extends BasePagerViewHolder<Integer> {
        private FrameLayout container;
        private PieChart chart;
        private TextView badge;

        protected void bind(int position, Integer recordTypeObj) {
            bindBadge(badge, recordTypeObj);
            // Any exception or error while creating or submitting the task is printed and dropped,
            // leaving the page with a styled chart and no data.
            try {
                PieDataLoadTask task = new PieDataLoadTask(PieChartPagerAdapter.this, chart, recordTypeObj);
                task.executeOnExecutor(TaskExecutor.getInstance().getExecutor(), new Void[0]);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the adapter through WeakAsyncTask and the chart through its own weak reference, so a
     * pending load keeps neither alive; position here is the record type.
     */
    private static class PieDataLoadTask extends WeakAsyncTask {

        private final WeakReference<PieChart> chartRef;
        private final int position;

        private PieDataLoadTask(PieChartPagerAdapter adapter, PieChart chart, Integer position) {
            super(adapter);
            chartRef = new WeakReference<>(chart);
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChartContent((Void[]) params);
        }

        protected PieChartContent loadChartContent(Void... voids) {
            // Returns early when the adapter or chart has been collected, so no stats are read for
            // a page that is gone.
            if (getReference() == null) {
                return null;
            }
            PieChart chart = getReferent(chartRef);
            if (chart == null) {
                return null;
            }
            PieChartContent result = new PieChartContent();
            result.centerText = getTitleText(position);
            result.data = buildPieData(position);
            return result;
        }


        @Override
        protected void onResult(Object o) {
            // A null result from loadChartContent reaches the null check below and is ignored.
            applyChartContent((PieChartContent) o);
        }

        protected void applyChartContent(PieChartContent result) {
            if (result == null) {
                return;
            }
            PieChart chart = getReferent(chartRef);
            if (chart == null) {
                return;
            }
            chart.setCenterText(result.centerText);
            chart.setData(result.data);
            // Hidden after the new data is set so the chart never shows unanimated data; showChart
            // makes it visible again.
            chart.setVisibility(View.INVISIBLE);
            PieChartPagerAdapter adapter = (PieChartPagerAdapter) getReference();
            if (adapter == null) {
                return;
            }
            // Registers or replaces the chart for this type and clears its played mark, so fresh
            // data always earns one new animation.
            adapter.pieCharts.put(position, chart);
            adapter.animatedIndexes.remove(Integer.valueOf(position));
            // Animates now only if the pager is currently on this type's page; otherwise the chart
            // waits hidden until onPageSelected reaches it.
            if (adapter.getItem(adapter.currentPosition) != position) {
                chart.setVisibility(View.INVISIBLE);
            } else {
                adapter.showChart(position);
            }
        }

        private String getTitleText(int position) {
            int titleResId = 0;
            // Codes 0 to 4 map to the page titles; any other code leaves the id at 0.
            switch (position) {
                case 0:
                    titleResId = R.string.comm_link;
                    break;
                case 1:
                    titleResId = R.string.comm_inbox;
                    break;
                case 2:
                    titleResId = R.string.comm_send;
                    break;
                case 3:
                    titleResId = R.string.comm_message;
                    break;
                case 4:
                    titleResId = R.string.comm_remote_camera;
                    break;
            }
            return ResourcesUtil.getString(titleResId);
        }

        private PieData buildPieData(int position) {
            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<PieEntry> entries = buildEntries(position, colors);
            // The label is empty because the legend is disabled in styleChart.
            PieDataSet dataSet = new PieDataSet(entries, "");
            // Colors are matched to entries by index; buildEntries always adds both together, so
            // the two lists stay the same length.
            dataSet.setColors(colors);

            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            // Leaves a small gap between adjacent slices.
            dataSet.setSliceSpace(1f);

            PieData data = new PieData(dataSet);
            // Zero decimal places: counts show as whole numbers, and a 0.1 placeholder slice shows
            // as 0.
            data.setValueFormatter(new DefaultValueFormatter(0));//formatting - prettify value.
            data.setValueTextSize(14f);
            data.setValueTextColor(Color.WHITE);
            return data;
        }

        private ArrayList<PieEntry> buildEntries(int position, ArrayList<Integer> colors) {
            ArrayList<PieEntry> entries = new ArrayList<>();
            if (position == 0) {
                // empty comes from the total, so zero categories become placeholders only when
                // every link count is zero.
                boolean empty = LinkStats.getInstance().getTotalCount() == 0;
                addNetworkEntry(entries, 1, R.string.comm_wlan, empty, colors);
                // Wi-Fi Direct and hotspot slices appear only when supported; the Wi-Fi Direct
                // check uses the current top activity.
                if (ActivityManagers.isWifiDirectSupported(ActivityHolder.getTopActivity())) {
                    addNetworkEntry(entries, 2, R.string.comm_wifidirect, empty, colors);
                }
                if (HotspotSupport.isSupported()) {
                    addNetworkEntry(entries, 3, R.string.comm_wifiap, empty, colors);
                }
                addNetworkEntry(entries, 4, R.string.comm_4g, empty, colors);
            } else if (position == 1) {
                boolean empty = ReceiveFileStats.getInstance().getTotalCount() == 0;
                addFileEntry(entries, 1, R.string.comm_image, empty, colors);
                addFileEntry(entries, 2, R.string.comm_audio, empty, colors);
                addFileEntry(entries, 3, R.string.comm_video, empty, colors);
                // The APK code 6 is listed before documents and archives, so slice order follows
                // this call order rather than the numeric codes.
                addFileEntry(entries, 6, R.string.comm_apk, empty, colors);
                addFileEntry(entries, 4, R.string.comm_document, empty, colors);
                addFileEntry(entries, 5, R.string.comm_archive, empty, colors);
                addFileEntry(entries, 7, R.string.comm_other, empty, colors);
            } else if (position == 2) {
                boolean empty = FileUseRecord.getInstance().getTotalCount() == 0;
                addShareEntry(entries, 0, R.string.comm_image, empty, colors);
                addShareEntry(entries, 1, R.string.comm_audio, empty, colors);
                addShareEntry(entries, 2, R.string.comm_video, empty, colors);
                addShareEntry(entries, 3, R.string.comm_document, empty, colors);
                addShareEntry(entries, 4, R.string.comm_app, empty, colors);
                addShareEntry(entries, 5, R.string.comm_apk, empty, colors);
                addShareEntry(entries, 6, R.string.comm_archive, empty, colors);
                addShareEntry(entries, 7, R.string.comm_folder, empty, colors);
            } else if (position == 3) {
                boolean empty = MessageUseRecord.getInstance().getTotalCount() == 0;
                // Only message codes 2, 3 and 4 are drawn.
                addMessageEntry(entries, 2, R.string.comm_send, empty, colors);
                addMessageEntry(entries, 3, R.string.me_message_receive_pc, empty, colors);
                addMessageEntry(entries, 4, R.string.me_message_receive_phone, empty, colors);
            } else if (position == 4) {
                CameraStats instance = CameraStats.getInstance();
                int open = instance.getOpenCount();
                int capture = instance.getTakenCount();
                int gif = instance.getGifCount();
                // Camera has no total here, so empty means the three counts sum to zero.
                boolean empty = open + capture + gif == 0;
                addEntry(entries, open, R.string.comm_open, empty, colors, CameraStats.getInstance().getOpenColor());
                addEntry(entries, capture, R.string.comm_capture, empty, colors, CameraStats.getInstance().getTakenColor());
                addEntry(entries, gif, R.string.comm_gif, empty, colors, CameraStats.getInstance().getGifColor());
            }
            return entries;
        }

        /**
         * Each helper reads one count and its color from the same stats source for the given code,
         * then defers to addEntry.
         */
        private void addNetworkEntry(ArrayList<PieEntry> entries, int type, int titleResId, boolean empty, ArrayList<Integer> colors) {
            addEntry(entries, LinkStats.getInstance().getCount(type), titleResId, empty, colors, LinkStats.getInstance().getColor(type));
        }

        private void addFileEntry(ArrayList<PieEntry> entries, int type, int titleResId, boolean empty, ArrayList<Integer> colors) {
            addEntry(entries, ReceiveFileStats.getInstance().getCount(type), titleResId, empty, colors, ReceiveFileStats.getInstance().getColor(type));
        }

        private void addShareEntry(ArrayList<PieEntry> entries, int type, int titleResId, boolean empty, ArrayList<Integer> colors) {
            addEntry(entries, FileUseRecord.getInstance().getCount(type), titleResId, empty, colors, FileUseRecord.getInstance().getColor(type));
        }

        private void addMessageEntry(ArrayList<PieEntry> entries, int type, int titleResId, boolean empty, ArrayList<Integer> colors) {
            addEntry(entries, MessageUseRecord.getInstance().getCount(type), titleResId, empty, colors, MessageUseRecord.getInstance().getColor(type));
        }

        private void addEntry(ArrayList<PieEntry> entries, int value, int titleResId, boolean empty, ArrayList<Integer> colors, int color) {
            float v = 0;
            // Negative counts are treated like zero.
            if (value > 0) {
                v = value;
            } else {
                // 全部为空时显示占位扇区
                if (empty) {
                    v = 0.1f;
                }
            }
            // Example: WLAN 5 and 4G 0 with total 5 give one slice of 5 and no 4G slice; with
            // every count 0, each category gets a 0.1 slice, so equal placeholder slices fill the
            // donut.
            if (v > 0) {
                entries.add(new PieEntry(v, ResourcesUtil.getString(titleResId)));
                colors.add(color);
            }
        }
    }
}
