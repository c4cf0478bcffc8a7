/*
 * Title-tab host whose layout contains a TitleTabView. initViews binds that view and registers
 * this fragment as its listener, so button taps reach the tab callbacks.
 */
package com.brivanix.kuaiya.ws.component.fragment.titletab;

import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabView;

public abstract class TitleTabFragment extends BaseTitleTabFragment {

	@Override
	public int getLayoutId() {
		return AppResources.Layout.fragment_titletab;
	}

	@Override
	public void initViews() {
		bindViews();
	}

	protected TitleTabView titleTabView;

	@Override
	protected void bindViews() {
		titleTabView = (TitleTabView) getView().findViewById(
				AppResources.Id.titletabview);
		titleTabView.setOnTitleTabViewListener(this);
	}

	public TitleTabView getTitleTabView() {
		return titleTabView;
	}

	@Override
	protected void showTab(int tabIndex) {
		// Selecting the button here keeps the view in step when a tab is opened from code, such as
		// initDefault. BaseUiFragment runs initViews before initDefault, so titleTabView is
		// already bound by then.
		titleTabView.selectButton(tabIndex);
		super.showTab(tabIndex);
	}
}
