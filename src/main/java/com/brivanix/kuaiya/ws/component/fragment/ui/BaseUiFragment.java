/*
 * Base fragment that inflates the subclass's layout and, once the view exists, runs the initData,
 * initViews and initDefault hooks in that order. An exception or error thrown by a hook is printed
 * and swallowed, so the later hooks are skipped without a crash. Helpers reach the host by casting
 * it to BaseUiActivity. Activities are started with an enter-animation type stored in the intent,
 * and the animation is applied unless animations are disabled. The remaining hooks are empty
 * defaults.
 */
package com.brivanix.kuaiya.ws.component.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.component.activity.ui.BaseUiActivity;
import com.brivanix.kuaiya.ws.component.fragment.DmBaseFragment;

public abstract class BaseUiFragment extends DmBaseFragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(getLayoutId(), container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			initData();
			initViews();
			initDefault();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the guarded helpers below, this throws ClassCastException for a host that is not a
	 * BaseUiActivity and NullPointerException when the fragment is detached.
	 */
	protected int getEnterAnimType() {
		return ((BaseUiActivity) getActivity()).enterAnimType;
	}

	protected void setActivityFlag(int flag, boolean val) {
		try {
			BaseUiActivity activity = (BaseUiActivity) getActivity();
			if (activity != null)
				activity.setFlag(flag, val);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void finishActivity2() {
		try {
			BaseUiActivity activity = (BaseUiActivity) getActivity();
			if (activity != null)
				activity.finishActivity();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void startActivityWithAnim(Intent intent, int enterAnimType) {
		// The type travels under this extra key so the started activity can read it. It is also
		// applied here after the start unless ActivityManagers reports animations disabled.
		intent.putExtra("intent_data_enter_anim_type", enterAnimType);
		super.startActivity(intent);
		if (!ActivityManagers.isAnimDisabled(getContext())) {
			ActivityUtils.applyEnterAnim(getActivity(), enterAnimType);
		}
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode,
			int enterAnimType) {
		intent.putExtra("intent_data_enter_anim_type", enterAnimType);
		super.startActivityForResult(intent, requestCode);
		if (!ActivityManagers.isAnimDisabled(getContext())) {
			ActivityUtils.applyEnterAnim(getActivity(), enterAnimType);
		}
	}

	protected void onAnimEnd() {

	}

	protected void initData() {

	}

	protected void onFirstVisible() {

	}

	protected void onStartLoading() {

	}

	protected void onRefreshed() {

	}

	protected void initViews() {

	}

	protected void onBackground() {

	}

	protected void bindViews() {

	}

	protected void onNetworkChanged() {

	}

	protected void onRecycle() {

	}

	protected void onSelected() {

	}

	protected void initDefault() {

	}

	protected void onPageSwitch() {

	}

	protected void onDataChanged() {

	}

	protected void onSaveState() {
	}

	protected void onFinish() {

	}

	protected int getEmptyIconWidth() {
		return 60;
	}

	protected int getEmptyIconHeight() {
		return 60;
	}

	protected void onActionBarSetup() {

	}

	protected abstract int getLayoutId();

	@Override
	public void onClick(View v) {

	}


}
