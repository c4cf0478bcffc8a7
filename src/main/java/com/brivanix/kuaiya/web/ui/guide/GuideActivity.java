/*
 * Runs a three-page introductory pager, where each page shows a title, a description and a
 * Glide-loaded image, and a start button is shown only on the last page. The boolean extra
 * "data_goto_home_activity" is stored in gotoHomeActivity and defaults to true. It decides whether
 * the start button opens HomeActivity before finishing, whether back uses the base-class
 * behaviour, and which finish animation type is reported. The inner adapter builds one sized Glide
 * request up front and reuses it for every page, and onPageSelected uses the adapter's page count
 * to find the last page.
 */
package com.brivanix.kuaiya.web.ui.guide;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.glide.GlideApp;
import com.brivanix.kuaiya.ws.component.glide.GlideRequest;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.fab.Fab;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private Fab startButton;
	/**
	 * Read in initData from the intent and true unless the caller passes false, as HelpActivity
	 * does when it reopens the guide.
	 */
	private boolean gotoHomeActivity;

	@Override
	protected int getFinishAnimationType() {
		// -1: finish without animation when opened from another screen
		return gotoHomeActivity ? super.getFinishAnimationType() : -1;
	}

	@Override
	public void initViews() {
		viewPager = (ViewPager) findViewById(com.omniashare.airpush.R.id.mq);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		pagerAdapter = new GuidePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// The offscreen limit equals the page count (3), so no page ever falls outside the
		// retained window and its view and image load are kept once created.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.addOnPageChangeListener(this);
		// Bound after setAdapter so the indicator works against a pager that already has its
		// pages.
		indicator.setViewPager(viewPager);
		startButton = (Fab) findViewById(R.id.fab_start);
		startButton.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_guide_start, R.color.white));
		// Clicks land in this activity's onClick, while the button's visibility is driven
		// separately by onPageSelected.
		startButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// A missing extra counts as true, so only an explicit false turns off the HomeActivity
		// flow.
		gotoHomeActivity = getIntent().getBooleanExtra("data_goto_home_activity", true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fab_start:
				// In the home flow the guide starts HomeActivity and then finishes, so it is not
				// left on the back stack. When opened from help it only finishes, which returns to
				// the caller.
				if (gotoHomeActivity) {
					startActivityWithAnim(new Intent(this, HomeActivity.class), 11);
				}
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// In the home flow the base class handles back. Otherwise the activity finishes directly,
		// returning to the screen that opened it.
		if (gotoHomeActivity) {
			super.onBackPressed();
			return;
		}
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// With three pages, position 2 shows the button and positions 0 and 1 hide it, so swiping
		// back from the last page hides it again.
		if (position == pagerAdapter.getCount() - 1) {
			AnimationUtils.show(startButton);
		} else {
			AnimationUtils.hide(startButton);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private CircleIndicator indicator;

	@Override
	public int getLayoutId() {
		return R.layout.activity_guide;
	}

	@Override
	protected int getStatusBarColorResId() {
		return R.color.white;
	}


	private class GuidePagerAdapter extends PagerAdapter {
		/**
		 * The three arrays are parallel and indexed by page position, and getCount uses only
		 * imageIds.length, so all three must keep the same length.
		 */
		private final int[] titleIds = new int[]{R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3};
		private final int[] descIds = new int[]{R.string.guide_desc_1, R.string.guide_desc_2, R.string.guide_desc_3};
		private final int[] imageIds = new int[]{R.drawable.img_guide_1, R.drawable.img_guide_2, R.drawable.img_guide_3};
		private GlideRequest<Drawable> glideBuilder;

		public GuidePagerAdapter() {
			// The image height is 70% of the screen height below the status bar. For example, a
			// height of 1920 and a status bar of 72 give 1848 × 0.7 = 1293.6, truncated to 1293.
			int imgSize = (int) ((DimensionUtil.getInstance().screenHeight - DimensionUtil.getInstance().getStatusBarHeight()) * 0.7f);
			// The request is built once with a fixed decode size (screen width × imgSize) and
			// immediate priority, then reused for each page with only the resource changed.
			glideBuilder = GlideApp.with(GuideActivity.this).asDrawable().override(DimensionUtil.getInstance().screenWidth, imgSize).priority(Priority.IMMEDIATE);
		}

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with no parent and added to the container manually below, which is what the
			// pager expects of instantiateItem.
			View view = View.inflate(GuideActivity.this, R.layout.pageritem_guide, null);
			TextView titleText = (TextView) view.findViewById(com.omniashare.airpush.R.id.ln);
			TextView descText = (TextView) view.findViewById(com.omniashare.airpush.R.id.ka);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview_guide);
			titleText.setText(titleIds[position]);
			descText.setText(descIds[position]);
			// An Exception or an Error thrown while starting the image load is only printed, so
			// the page is still added with its text and without an image.
			try {
				glideBuilder.load(imageIds[position]).into(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}
			container.addView(view);
			return view;
		}
	}
}
