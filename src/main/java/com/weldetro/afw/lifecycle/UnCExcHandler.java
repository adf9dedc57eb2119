/*
 * Takes over the process's default uncaught-exception handler. On a crash it logs the exception
 * and shows a toast from a separate looper thread. If restart is enabled it schedules the chosen
 * activity through AlarmManager and quits the application; if not, it quits right away. The
 * handler that was the default at construction is called only when the exception is null.
 * setSupportAutoRestart has to be called before this object is installed.
 */
package com.weldetro.afw.lifecycle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 在需要监听捕获时候，可以使用本类
 * 
 * 自动为setSupportAutoRestart设置的Activity进行重启附带是否重新启动的标志，默认不重启App，在进行此方法调用时，一定要在注册本类之前就调用此方法
 */
public class UnCExcHandler implements Thread.UncaughtExceptionHandler{

	private final static String TAG = "CatchExcep";
	
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private BaseApplication application;

	private boolean supportAutoRestart;
	private Class<?> autoStartActivity;
	
	/**
	 * 是否支持自动重启
	 * 
	 * @return ture为支持，默认不支持
	 */
	public boolean isSupportAutoRestart() {
		return supportAutoRestart;
	}

	/**
	 * 设置崩溃时候的后续操作
	 * 
	 * @param supportAutoRestart true为支持崩溃后自动重启，默认false不支持
	 */
	public void setSupportAutoRestart(boolean supportAutoRestart,
			Class<?> autoStartActivity) {
		this.supportAutoRestart = supportAutoRestart;
		this.autoStartActivity = autoStartActivity;
	}

	/**
	 * 用于在捕获函数中提示，提示内容；<br>
	 * 默认为：“"Restart at exception"”
	 * 
	 * @param toastStr 提示内容
	 */
	public void setToastStr(String toastStr) {
		this.toastStr = toastStr;
	}

	private String toastStr = "Restart at exception";

	private final static long AUTO_QUIT_APP_TIME = 1*1000;

	public UnCExcHandler(BaseApplication application){
		// 获取系统默认的UncaughtException处理器
		 mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The application is used for its context, for system services and for quit, which ends
		// the process.
		this.application = application;
	}

	
	/**
	 * Waits 1000 ms first so the toast thread has time to show, then sets a wall-clock alarm
	 * another 1000 ms ahead. Example: a crash at time t sets an alarm for about t+2s, and quit
	 * then kills the process before the alarm fires.
	 */
	private void scheduleRestartAndQuit(Class<?> autoStartActivity) {
		try {
			Thread.sleep(AUTO_QUIT_APP_TIME);
		} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
		}
		Intent intent = new Intent(application.getApplicationContext(), autoStartActivity);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, and
		// FLAG_IMMUTABLE supplies the explicit mutability flag that newer Android versions
		// require.
		PendingIntent restartIntent = PendingIntent.getActivity(
				application.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 退出程序
		AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()
				+ AUTO_QUIT_APP_TIME, restartIntent); // 1秒钟后重启应用
		application.quit();
		
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException is false only for a null exception; otherwise the previous handler is
		// never called, and quit ends the process, after setting the restart alarm if supported.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// Sleep一会后结束程序
			// 来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
			if(supportAutoRestart){
				// A missing activity class only causes a stack trace to be printed; the restart is
				// still attempted.
				if(autoStartActivity == null){
					new Throwable("autoStartActivity set error ").printStackTrace();
				}
				scheduleRestartAndQuit(autoStartActivity);
			}else{
				application.quit();
			}
			
		}
	}

	/**
	 * 自定义错误处理,记录错误信息并提示用户.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast来显示提示信息
		new Thread() {
			@Override
			public void run() {
				// A Toast needs a Looper on the thread that shows it, and loop keeps this thread
				// running so the toast can appear before the process is killed.
				Looper.prepare();
				Log.e(TAG, "Exception", ex);
				Toast.makeText(application.getApplicationContext(), toastStr, Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		// Returns as soon as the thread has been started, without waiting for the toast to appear.
		return true;
	}

}
