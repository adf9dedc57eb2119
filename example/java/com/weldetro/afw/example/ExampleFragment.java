/*
 * Builds its view in code as a single TextView, with no layout resource, and logs under the
 * application tag on every resume. Because it extends BaseSupportFragment, the host activity's
 * debug-mode fragmentCountStack tracks it.
 */
package com.weldetro.afw.example;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldetro.afw.lifecycle.BaseApplication;
import com.weldetro.afw.lifecycle.BaseSupportFragment;

public class ExampleFragment extends BaseSupportFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText("Example fragment");
		return text;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment's default toString tells instances apart in the log when several are shown.
		Log.i(BaseApplication.TAG, "fragment shown: " + this);
	}
}
