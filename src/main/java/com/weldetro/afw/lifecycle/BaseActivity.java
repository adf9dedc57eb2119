package com.weldetro.afw.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends Activity {

	public final static String TAG = BaseActivity.class.getCanonicalName();
	protected  WeakReference<BaseActivity> wrAct;
	/**
	 * Each activity has its own handler, made in onCreate, so its messages come back to it.
	 */
	protected Myhanlder myHandler;

	/**
	 * 安全的发送信息，只需实现doAfterHandleMessageSend即可执行主线程的handle事件 <br>
	 * 注意：当在使用BaseActivity中，不可使用：handler .sendMessage
	 ** 等方法发送主线程handle信息 <br>
	 * 因为会造成内存泄漏问题
	 * 
	 * @param what
	 *            发送信息的what
	 * @param obj
	 *            需要传输的obj对象 可以是MessageObj类
	 * @see BaseActivity#doAfterHandleMessageSend(WeakReference, int, Object)
	 */
	public void sendSaftHandleMessage(int what, Object obj) {
		myHandler.obtainMessage(what, obj).sendToTarget();
	}
	
	/**
	 * 在使用Handler的sendSaftHandleMessage时候，安全的自动进入这个方法，但必须不忘记将要操作的与UI的逻辑放在本方法<br>
	 * 注意：这个方法不需要主动调用
	 * 
	 * @param wrActivity
	 *            传入的当前activity的弱引用对象
	 * @param what
	 *            在sendSaftHandleMessage使用过的what
	 * @param obj
	 *            当前handler发送的obj：MessageObj的复杂obj类型等
	 * @see BaseActivity#sendSaftHandleMessage(int, Object)
	 */
	public abstract void doAfterHandleMessageSend(WeakReference<BaseActivity> wrActivity, int what,Object obj);
	
	public Myhanlder getMyHandler(BaseActivity act){
		// After this activity's onCreate a handler already exists, so act is then ignored.
		if(myHandler == null){
			setInstanceHandler(new Myhanlder(act));
		}
		return myHandler;
	}
	
	public WeakReference<BaseActivity> getWrAct(){
		wrAct = myHandler.get();
		return wrAct;
	}
	
	/**
	 * 持有activity弱引用的Handler，收到消息后转交给doAfterHandleMessageSend
	 */
	public static class Myhanlder extends Handler {
		
		private WeakReference<BaseActivity> wrActivity;

	public Myhanlder(BaseActivity activity) {
			wrActivity = new WeakReference<BaseActivity>(activity);
		}
	
	public WeakReference<BaseActivity> get(){
		return wrActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		BaseActivity activity = wrActivity.get();
		Object obj = msg.obj;
		
		// A message is dropped when the activity has been collected or obj is null, so null obj is
		// never delivered.
		if (activity != null && obj != null) {
			activity.doAfterHandleMessageSend(wrActivity, msg.what, obj);
		}
	}
	
}

	private void setMyHandler(Myhanlder myHandler) {
		this.myHandler = myHandler;
	}
	
	private void setInstanceHandler(Myhanlder myHandler){
		this.setMyHandler(myHandler);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myHandler = new Myhanlder(this);
		// Registered so BaseApplication.quit can finish it; onDestroy removes it again.
		BaseApplication.getInstance().activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().activityList.remove(this);
	}

}
