/*
 * In debug mode, pushes each fragment onto its host activity's fragmentCountStack when created and
 * takes it off when destroyed. The stack therefore holds the fragments currently alive in that
 * activity.
 */
package com.weldetro.afw.lifecycle;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 调试模式下，在BaseSupportFragmentActivity中显示的fragment存活期间保存在fragmentCountStack中
 * 
 * @see BaseSupportFragmentActivity#setDebugMode(boolean)
 */
public class BaseSupportFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isDebugMode is checked only at creation, so a fragment created before debug mode was on
		// is never pushed. Push order is creation order, so the newest fragment ends up last.
		if (BaseSupportFragmentActivity.isDebugMode && getActivity() instanceof BaseSupportFragmentActivity) {
			((BaseSupportFragmentActivity) getActivity()).fragmentCountStack.push(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaves the stack once destroyed, so the activity's onDestroy does not destroy it again.
		if (getActivity() instanceof BaseSupportFragmentActivity
				&& ((BaseSupportFragmentActivity) getActivity()).fragmentCountStack != null) {
			((BaseSupportFragmentActivity) getActivity()).fragmentCountStack.remove(this);
		}
	}
}
