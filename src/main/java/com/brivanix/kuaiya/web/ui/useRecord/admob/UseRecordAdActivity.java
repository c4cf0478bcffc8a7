/*
 * Shows usage records as a swipeable ViewPager of pie charts, with a big banner ad under them.
 * initViews sizes and wires the pager and banner. onInitFinished then builds the
 * PieChartPagerAdapter from getDataList(), and showUseRecord attaches it to the pager. The page
 * listener, onRestart and onDestroy all use the adapter field, so they rely on onInitFinished
 * having run first.
 */
package com.brivanix.kuaiya.web.ui.useRecord.admob;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.useRecord.BaseUseRecordActivity;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BigBannerAdWrapperView;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

public class UseRecordAdActivity extends BaseUseRecordActivity {

    private ViewPager viewPager;
    private PieChartPagerAdapter adapter;
    private BigBannerAdWrapperView bannerAdView;

    @Override
    public void initViews() {
        super.initViews();
        setupViewPager();
        initBannerAdView();
    }


    protected void setupViewPager() {
        viewPager = (ViewPager) findViewById(com.omniashare.airpush.R.id.mq);
        // Keeps up to five pages on each side of the current one alive, so nearby charts are not
        // torn down and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(5);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Fixes the pager height to one chart plus the vertical item margin above and below it.
        lp.height = PieChartPagerAdapter.getChartHeight() + ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical) * 2;
        viewPager.setLayoutParams(lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Passes each newly selected page index to the adapter, so the chart on that page
                // can respond.
                adapter.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // false keeps the normal page drawing order while ScalePageTransformer changes each page
        // as it scrolls.
        viewPager.setPageTransformer(false, new ScalePageTransformer());
    }


    private void initBannerAdView() {
        bannerAdView = (BigBannerAdWrapperView) findViewById(R.id.adView);
        bannerAdView.mAnimFromBottom = true;
    }

    @Override
    public void onInitFinished() {
        super.onInitFinished();
        initAdapter();
        initShareUrl();
    }


    @Override
    protected void showUseRecord() {
        viewPager.setAdapter(adapter);
    }


    @Override
    protected void initAdapter() {
        adapter = new PieChartPagerAdapter(this);
        adapter.setData(getDataList());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds the pages when the user returns, so charts pick up counts that changed while
        // away.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the adapter's chart animations as the activity is destroyed.
        adapter.resetAnimations();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_ad;
    }

}
