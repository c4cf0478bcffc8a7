/*
 * Title-tab host that inflates fragment_wrapper; its showTab hides the current child and adds the
 * chosen one under its tab tag, as the base class does.
 */
package com.brivanix.kuaiya.ws.component.fragment.titletab;

import com.brivanix.kuaiya.ws.component.AppResources;

public abstract class PreviewTitleTabFragment extends BaseTitleTabFragment {

	@Override
	public int getLayoutId() {
		return AppResources.Layout.fragment_wrapper;
	}

	@Override
	protected void showTab(int tabIndex) {
		removeCurrentFragment();
		currentFragment = getFragment(tabIndex);
		addChildFragmentWithTag(AppResources.Id.layout_root, currentFragment,
				3, tabTags[tabIndex]);
	}
}
