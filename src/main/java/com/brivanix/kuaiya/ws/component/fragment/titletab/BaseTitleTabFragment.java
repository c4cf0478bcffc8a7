/*
 * Hosts three child fragments behind left, middle and right tabs and swaps the visible one into
 * layout_root. initData runs the initTabs hook, and initDefault opens the left tab. Every tab
 * callback goes through showTab, which hides the current child, resolves the requested one and
 * adds it under that tab's tag. Children are resolved lazily: a fragment the child fragment
 * manager already holds under the tag is reused, otherwise the subclass factory creates one. Back
 * presses are forwarded to the current child when it can handle them.
 */
package com.brivanix.kuaiya.ws.component.fragment.titletab;

import android.support.v4.app.Fragment;

import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.util.Logger;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

public abstract class BaseTitleTabFragment extends BaseFragment implements
		BackPressHandler, TitleTabViewListener {
	/**
	 * Indexes 0, 1 and 2 map to left, middle and right. The tags let the getters find a child
	 * already held by the manager instead of creating a second one.
	 */
	protected String[] tabTags = new String[] { "fragment_left",
			"fragment_middle", "fragment_right" };

	@Override
	protected void initData() {
		super.initData();
		initTabs();
	}

	/**
	 * Hook: builds what the tabs share before the first tab is shown by initDefault.
	 */
	protected void initTabs() {
	}

	@Override
	public void initDefault() {
		onLeftTabSelected();
	}

	@Override
	public void onLeftTabSelected() {
		showTab(0);
	}

	@Override
	public void onMiddleTabSelected() {
		showTab(1);
	}

	@Override
	public void onRightTabSelected() {
		showTab(2);
	}

	/**
	 * tabIndex must be 0, 1 or 2, since tabTags is indexed directly and getFragment returns null
	 * for any other value.
	 */
	protected void showTab(int tabIndex) {
		removeCurrentFragment();
		currentFragment = getFragment(tabIndex);
		addChildFragmentWithTag(AppResources.Id.layout_root, currentFragment,
				3, tabTags[tabIndex]);
	}

	protected void removeCurrentFragment() {
		hideChildFragment(currentFragment, 7);
	}

	protected BaseFragment getFragment(int tabIndex) {
		if (tabIndex == 0) {
			return getLeftFragment();
		} else if (tabIndex == 1) {
			return getMiddleFragment();
		} else if (tabIndex == 2) {
			return getRightFragment();
		}
		return null;
	}

	protected BaseFragment leftFragment;

	/**
	 * The manager lookup runs only while the field is null, and after that the cached child is
	 * returned. The cast assumes the tagged fragment is a BaseFragment. The middle and right
	 * getters follow the same steps.
	 */
	protected BaseFragment getLeftFragment() {
		if (leftFragment == null) {
			Fragment f = getChildFragmentManager().findFragmentByTag(
					tabTags[0]);
			if (f != null) {
				leftFragment = (BaseFragment) f;
			} else {
				leftFragment = createLeftFragment();
			}
		}
		return leftFragment;
	}

	protected BaseFragment middleFragment;

	protected BaseFragment getMiddleFragment() {
		if (middleFragment == null) {
			Fragment f = getChildFragmentManager().findFragmentByTag(
					tabTags[1]);
			if (f != null) {
				middleFragment = (BaseFragment) f;
			} else {
				middleFragment = createMiddleFragment();
			}
		}
		return middleFragment;
	}

	protected BaseFragment rightFragment;

	protected BaseFragment getRightFragment() {
		if (rightFragment == null) {
			Fragment f = getChildFragmentManager().findFragmentByTag(
					tabTags[2]);
			if (f != null) {
				rightFragment = (BaseFragment) f;
			} else {
				rightFragment = createRightFragment();
			}
		}
		return rightFragment;
	}

	protected abstract BaseFragment createLeftFragment();

	protected abstract BaseFragment createMiddleFragment();

	protected abstract BaseFragment createRightFragment();

	protected BaseFragment currentFragment;

	/**
	 * Returns false when no child is shown or the child is not a BackPressHandler.
	 */
	@Override
	public boolean handleBackPressed() {
		if (currentFragment != null
				&& (currentFragment instanceof BackPressHandler)) {
			return ((BackPressHandler) currentFragment).handleBackPressed();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(leftFragment);
		Logger.log(middleFragment);
		Logger.log(rightFragment);
		Logger.log(currentFragment);
	}
}
