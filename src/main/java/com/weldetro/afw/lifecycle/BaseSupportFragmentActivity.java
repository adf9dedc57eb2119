/*
 * Base for support-library activities. It registers itself with the application in onCreate and
 * gives each instance a Handler that holds it only by weak reference, so work posted through
 * sendSaftHandleMessage reaches doAfterHandleMessageSend on the main thread without the message
 * queue keeping the activity alive. It also wraps fragment add, replace and remove transactions.
 * The isAddStack flag records whether the last add or replace used the back stack, and
 * onBackPressed reads that flag together with the back-stack count to decide whether to finish. In
 * debug mode a per-activity stack of tracked fragments is created in onCreate and destroyed in
 * onDestroy.
 */
package com.weldetro.afw.lifecycle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

@SuppressWarnings("deprecation")
public abstract class BaseSupportFragmentActivity extends FragmentActivity {

	public final static String TAG = BaseSupportFragmentActivity.class.getCanonicalName();

	//标示回收activity的一个逻辑个数
	private int activityNumber;
	
	//弱引用，防止activity引用泄漏
	protected WeakReference<BaseSupportFragmentActivity> wrAct;
	/**
	 * Created in onCreate, so sendSaftHandleMessage and getWrAct throw a NullPointerException if
	 * they are called before it.
	 */
	protected Myhanlder myHandler;
	
	/**
	 * Static and shared by all instances; holds the what last sent, as getWhat returns it.
	 */
	private static int what;
	
	//是否是调试模式
	public static boolean isDebugMode = false;
	/**
	 * 设置BaseSupportFragmentActivity操作时的Debug状态
	 * @param isDebug 是否是调试模式
	 * @see #isDebugMode
	 */
	public static void setDebugMode(boolean isDebug){
		// Static, so the flag affects every instance. It must be set before an activity's
		// onCreate, because onDestroy walks fragmentCountStack whenever the flag is true and that
		// stack exists only if it was created in onCreate.
		isDebugMode = isDebug;
	}
	
	//用于维护该activity中fragment的使用，一般都是栈的使用结构
	public Stack<BaseSupportFragment> fragmentCountStack;
	
	/**
	 * 安全的发送信息，只需实现doAfterHandleMessageSend即可执行主线程的handle事件 <br>
	 * 注意：在使用BaseSupportFragmentActivity中，不可使用：handler .sendMessage
	 ** 等方法发送主线程handle信息 <br>
	 * 因为会造成内存泄漏问题
	 * 
	 * @param what
	 *            发送信息的what
	 * @param obj
	 *            需要传输的obj对象 可以是MessageObj类
	 * @see #doAfterHandleMessageSend(WeakReference, int, Object)
	 */
	public void sendSaftHandleMessage(int what, Object obj) {
		setInstanceWhat(what);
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
	 * @see #sendSaftHandleMessage(int, Object)
	 */
	public abstract void doAfterHandleMessageSend(WeakReference<BaseSupportFragmentActivity> wrActivity, int what,Object obj);

	//---------------------------------fragment----------------------------------
	//标示fragment发生了变化
	private boolean isAddStack = false;
	
	/**
	 * Obtained once, when the instance is constructed, and reused by every transaction below.
	 */
	private FragmentManager mFragmentManager = getSupportFragmentManager();
	
	/**
	 * Each add, replace or remove call begins a new transaction and overwrites this field, so it
	 * only ever refers to the latest transaction.
	 */
	private FragmentTransaction mFragmentTransaction;
	//动态替换的fragment
	private List<Fragment> chlicdFrgment;
	
	//完成退出的栈阀值(默认0)
	private static final int FINISH_BACK_STACK_THRESHOLD = 0;
	
	public int getActivityNumber() {
		return activityNumber;
	}
	public void setActivityNumber(int activityNumber) {
		this.activityNumber = activityNumber;
	}
	public static int getWhat() {
		return what;
	}

	private static void setWhat(int what) {
		BaseSupportFragmentActivity.what = what;
	}

	@SuppressWarnings("static-access")
	private void setInstanceWhat(int what) {
		this.setWhat(what);
	}

	private void setMyHandler(Myhanlder myHandler) {
		this.myHandler = myHandler;
	}

	private void setInstanceHandler(Myhanlder myHandler) {
		this.setMyHandler(myHandler);
	}

	/**
	 * The act argument is used only while no handler exists yet, which means before onCreate has
	 * run; after that the handler made in onCreate is returned.
	 */
	public Myhanlder getMyHandler(BaseSupportFragmentActivity act) {
		if (myHandler == null) {
			setInstanceHandler(new Myhanlder(act));
		}
		return myHandler;
	}

	/**
	 * Returns the handler's weak reference and caches it in wrAct; it needs myHandler to be
	 * non-null.
	 */
	public WeakReference<BaseSupportFragmentActivity> getWrAct() {
		wrAct = myHandler.get();
		return wrAct;
	} 

	/**
	 * Static nested class, so it holds no hidden reference to the outer activity and keeps only
	 * the weak one.
	 */
	public static class Myhanlder extends Handler {

		private WeakReference<BaseSupportFragmentActivity> wrActivity;

		public Myhanlder(BaseSupportFragmentActivity activity) {
			wrActivity = new WeakReference<BaseSupportFragmentActivity>(
					activity);
		}

		public WeakReference<BaseSupportFragmentActivity> get() {
			return wrActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BaseSupportFragmentActivity activity = wrActivity.get();
			Object obj = msg.obj;

			// The message is dropped when the activity has been collected or when obj is null, so
			// sendSaftHandleMessage(what, null) never reaches doAfterHandleMessageSend.
			if (activity != null && obj != null) {
				activity.doAfterHandleMessageSend(wrActivity, msg.what, obj);

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//若支持debug模式，则生成该Activity的fragment管理栈
		if(isDebugMode){
			fragmentCountStack = new Stack<BaseSupportFragment>();
		}
		super.onCreate(savedInstanceState);
		// This activity's own handler, so its messages come back to it.
		myHandler = new Myhanlder(this);
		// Lets BaseApplication.quit finish this activity; the matching removal is in onDestroy.
		BaseApplication.getInstance().supportFragmentactivityList.add(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isDebugMode){
			// Calls onDestroy on every tracked fragment of this activity, then empties its stack.
			for (BaseSupportFragment fragment : fragmentCountStack) {
				fragment.onDestroy();
			}
			// Clearing the stack drops the references to fragments that have already been
			// destroyed.
			fragmentCountStack.clear();
		}
		BaseApplication.getInstance().supportFragmentactivityList.remove(this);
	}


	//-------------------fragmengt逻辑-------------------
	
	/*
	 * 一个容器若要放置更多fragment，必须使用replace的形式
	 * 一个fragmentManager若要绑定更多的fragment，必须使用add的形式
	 * */
	public void addSupportFragment(int containerViewId, Fragment fragment,boolean isSupportBackButton) {
		// The shorter overloads pass null for the fragment tag and the back-stack name.
		addSupportFragment(containerViewId, fragment, null, isSupportBackButton, null);
	}
	
	public void addSupportFragment(int containerViewId, Fragment fragment,String tag,boolean isSupportBackButton) {
		addSupportFragment(containerViewId, fragment, tag, isSupportBackButton, null);
	}
	
	public void addSupportFragment(int containerViewId, Fragment fragment,boolean isSupportBackButton,String stackTag) {
		addSupportFragment(containerViewId, fragment, null,isSupportBackButton,stackTag);
	}
	
	/**
	 * With isSupportBackButton true, the add is recorded on the back stack so that Back undoes it.
	 * Otherwise the top back-stack entry is popped at once, and the same transaction that adds the
	 * new fragment also removes every fragment the manager holds at that moment. The new fragment
	 * is not among those because it has not been committed yet, so after the commit it is the only
	 * one left. Example: with fragments A and B showing, adding C without back support leaves only
	 * C, and isAddStack becomes false.
	 */
	public void addSupportFragment(int containerViewId, Fragment fragment,String tag,boolean isSupportBackButton,String stackTag) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.add(containerViewId, fragment,tag);
		if(isSupportBackButton){
			mFragmentTransaction.addToBackStack(stackTag);
			mFragmentTransaction.commit();
			isAddStack = true;
		}else{
			//断开所有fragment上的栈
			mFragmentManager.popBackStackImmediate();
			// This snapshot is used only for the null check; the loop reads getFragments again.
			chlicdFrgment = mFragmentManager.getFragments();
			if(chlicdFrgment != null){
				for (Fragment stackFragment : mFragmentManager.getFragments()) {
					if(stackFragment != null)
					mFragmentTransaction.remove(stackFragment);
				}
			}
			mFragmentTransaction.commit();
			isAddStack = false;
		}
	}
	
	/**
	 * replaceSupportFragment <br>
	 * @param containerViewId 要替换的view的id
	 * @param fragment 要替换到view的fragment
	 * @param isSupportBackButton 是否在返回键的时候支持回退(默认回推栈中的第一个fragment：因为使用了：addToBackStack(null))
	 */
	public void replaceSupportFragment(int containerViewId, Fragment fragment,boolean isSupportBackButton) {
		replaceSupportFragment(containerViewId, fragment, null, isSupportBackButton, null);
	}
	
	public void replaceSupportFragment(int containerViewId, Fragment fragment,String tag,boolean isSupportBackButton) {
		replaceSupportFragment(containerViewId, fragment, tag, isSupportBackButton, null);
	}
	
	public void replaceSupportFragment(int containerViewId, Fragment fragment,boolean isSupportBackButton,String stackTag) {
		replaceSupportFragment(containerViewId, fragment, null,isSupportBackButton,stackTag);
	}
	
	/**
	 * Works the same as the five-argument addSupportFragment, except that replace first takes out
	 * whatever is in the container.
	 */
	public void replaceSupportFragment(int containerViewId, Fragment fragment,String tag,boolean isSupportBackButton,String stackTag) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(containerViewId, fragment,tag);
		if(isSupportBackButton){
			mFragmentTransaction.addToBackStack(stackTag);
			mFragmentTransaction.commit();
			isAddStack = true;
		}else{
			//断开所有fragment上的栈
			mFragmentManager.popBackStackImmediate();
			chlicdFrgment = mFragmentManager.getFragments();
			if(chlicdFrgment != null){
				for (Fragment stackFragment : mFragmentManager.getFragments()) {
					if(stackFragment != null)
					mFragmentTransaction.remove(stackFragment);
				}
			}
			mFragmentTransaction.commit();
			isAddStack = false;
		}
	}
	
	/**
	 * The removal is not put on the back stack, so Back does not bring the fragment back.
	 */
	public void removeSupportFragment(Fragment fragment){
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.remove(fragment);
		mFragmentTransaction.commit();
	}
	

	@Override
	public void onBackPressed() {
		// The superclass pops a back-stack entry if there is one, and otherwise finishes the
		// activity itself.
		super.onBackPressed();
		if(isDebugMode)Log.d(TAG, "isAddStack: "+isAddStack+" |BackStackEntryCount: " + mFragmentManager.getBackStackEntryCount());
		// The activity also finishes when the last transaction skipped the back stack, or when the
		// stack has dropped to the threshold of 0. Example: with two back-stacked fragments, Back
		// leaves a count of 1 and the activity stays, and the next Back leaves 0 and the activity
		// finishes.
		if(!isAddStack || mFragmentManager.getBackStackEntryCount() == FINISH_BACK_STACK_THRESHOLD){
			finish();
		}
		synchronized (this) {
		}
	
	}
}
