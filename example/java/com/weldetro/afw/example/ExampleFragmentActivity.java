/*
 * Puts one ExampleFragment in the content view with back support and sends itself a message,
 * logging each message that arrives. The tests use this activity for fragment handling, message
 * delivery and as the crash-restart target.
 */
package com.weldetro.afw.example;

import android.os.Bundle;
import android.util.Log;

import com.weldetro.afw.lifecycle.BaseApplication;
import com.weldetro.afw.lifecycle.BaseSupportFragmentActivity;

import java.lang.ref.WeakReference;

/**
 * 在android.R.id.content中显示ExampleFragment(支持返回键)，并给自己发送一条信息
 */
public class ExampleFragmentActivity extends BaseSupportFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a fresh start, because after recreation the fragment manager restores the
		// fragment and adding it again would show a duplicate.
		if (savedInstanceState == null) {
			addSupportFragment(android.R.id.content, new ExampleFragment(), true);
		}
		// Sent after the fragment is added; the message arrives only once the main looper runs.
		sendSaftHandleMessage(1, "hello from " + getClass().getSimpleName());
	}

	@Override
	public void doAfterHandleMessageSend(WeakReference<BaseSupportFragmentActivity> wrActivity, int what, Object obj) {
		Log.i(BaseApplication.TAG, "message arrived: what " + what + ", obj " + obj);
	}
}
