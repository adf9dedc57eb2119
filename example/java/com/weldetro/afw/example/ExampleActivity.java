/*
 * Sends itself one message when created and logs every message that reaches
 * doAfterHandleMessageSend under the application's tag, which MessageTest reads back.
 */
package com.weldetro.afw.example;

import android.os.Bundle;
import android.util.Log;

import com.weldetro.afw.lifecycle.BaseActivity;
import com.weldetro.afw.lifecycle.BaseApplication;

import java.lang.ref.WeakReference;

/**
 * 给自己发送一条信息
 */
public class ExampleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The what value 1 carries the class's simple name as obj, so the logged line shows which
		// activity sent it.
		sendSaftHandleMessage(1, "hello from " + getClass().getSimpleName());
	}

	@Override
	public void doAfterHandleMessageSend(WeakReference<BaseActivity> wrActivity, int what, Object obj) {
		Log.i(BaseApplication.TAG, "message arrived: what " + what + ", obj " + obj);
	}
}
