/*
 * Keeps one process-wide instance, stored by the constructor and returned by getInstance, that
 * activities use as a registry: each base activity adds itself to one of the two lists in onCreate
 * and removes itself in onDestroy. onCreate runs its steps in a fixed order: it stores the
 * context, reads package name and version, lets the subclass run initAppInfo, builds the directory
 * paths from the package name, creates and empties the cache directory, and then may install the
 * crash handler. quit finishes every registered activity and then ends the process.
 */
package com.weldetro.afw.lifecycle;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.weldetro.afw.base.AndroidFileIO;
import com.weldetro.afw.base.AndroidMetaData;
import com.weldetro.afw.base.JavaFileIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseApplication extends Application{
	public static String TAG;//getOwnAppInfo()
	public static final String SDPATH_EXTERNAL = AndroidFileIO.DEFAULT_EXTERNAL_STORAGE_PATH;
	public static final String SDPATH_ABS_PATH = AndroidFileIO.getSDPath();
	/**
	 * Each path is filled only in onCreate, so it stays null until the application has been
	 * created.
	 */
	public static String ownPath,path_catch,path_img,path_img_catch,path_download,path_Log,Path_DB;//initOwnCathPath()
	public static int versionCode;//getOwnAppInfo()
	public static String versionName ;//getOwnAppInfo()

	public List<BaseSupportFragmentActivity> supportFragmentactivityList = new ArrayList<BaseSupportFragmentActivity>();
	public List<BaseActivity> activityList = new ArrayList<BaseActivity>();
	
	//全局context
	public static Context context;
	//application
	private static BaseApplication appliaction;//getInstance()
	
	//是否支持捕获未处理异常(默认不支持)
	private boolean isSupportUnCatchExc;
	public void setSupportUnCatchExc(boolean isSupportUnCatchExc){
		this.isSupportUnCatchExc = isSupportUnCatchExc;
	}
	//自动重启的Activity，用户在需要重启的时候，要调用一下此方法
	private Class<?> autoStartActivity;
	public void setAutoStartActivity(Class<?> autoStartActivity){
		this.autoStartActivity = autoStartActivity;
	}
	
	protected abstract void initAppInfo();
	
	public BaseApplication(){
		Log.v(TAG, "Applaction new!");
		appliaction = this;
	}
	
	/**
	 * 1,getInstance().context
	 * 
	 * 2,getInstance().activityList
	 * 
	 * @return 当前实例对象
	 */
	public static BaseApplication getInstance() {
		return appliaction;
	}

	private static void setContext(Context context) {
		BaseApplication.context = context;
	}
	@SuppressWarnings("static-access")
	private void setOnlyContext(Context context){
		this.setContext(context);
	}
	
	public static String getOwnPath(){
		return ownPath;
	}
	
	public static void setOwnPath(String ownPath) {
		BaseApplication.ownPath = ownPath;
	}
	
	
	@Override
	public void onCreate() {
		this.setOnlyContext(this);
		this.getOwnAppInfo();
		initAppInfo();
		this.initOwnCathPath();
		this.cleanOwnCatchInnerFile();
		// The check runs after initAppInfo, so a subclass must call setSupportUnCatchExc(true) and
		// setAutoStartActivity there for the handler to be installed, and restart is then always
		// turned on.
		if(isSupportUnCatchExc && autoStartActivity != null){
			this.setUnCatchExc(true, autoStartActivity);
		}
		
	}
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * 设置捕获异常，默认不自动重新启动App
	 * @param supportAutoRestart
	 * @param autoStartActivity
	 */
	private void setUnCatchExc(boolean supportAutoRestart,Class<?> autoStartActivity){
		// The handler captures whatever default handler exists at this moment as its fallback, so
		// this must run before it replaces that default.
		UnCExcHandler catchExcep = new UnCExcHandler(this);
		catchExcep.setSupportAutoRestart(supportAutoRestart,autoStartActivity);
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}
	
	private void getOwnAppInfo(){
		// 读取应用信息，TAG = packageName
		 Map<String, String> appInfo =
		 AndroidMetaData.getAppInfo(getApplicationContext());
		 
		 TAG = appInfo.get("packageName");
		 // Integer.valueOf throws NumberFormatException when the versionCode entry is missing or
		 // not a number, and that aborts onCreate.
		 versionCode = Integer.valueOf(appInfo.get("versionCode"));
		 versionName = appInfo.get("versionName");
	}
	private void initOwnCathPath(){
		// TAG must already hold the package name, which is why getOwnAppInfo runs first; with a
		// storage root of "/sdcard" and a package "a.b", path_catch becomes
		// "/sdcard/Android/data/a.b/catch".
		ownPath = SDPATH_EXTERNAL+"/Android/data/"+TAG;
		path_catch = ownPath + "/catch";
		path_img = ownPath + "/img";
		path_img_catch = ownPath + "/img/catch";
		path_download = ownPath + "/download";
		path_Log = ownPath + "/log";
		Path_DB = ownPath+ "/db";
		File appPath = new File(path_catch);
		if(!appPath.exists()){
			// Only the cache directory is created here; the image, download, log and db
			// directories are left for other code to create.
			appPath.mkdirs();
		}
	}
	/**
	 * 清理程序缓存目录内部文件
	 */
	public void cleanOwnCatchInnerFile(){
		JavaFileIO.deleteDirectoryInnerFiles(path_catch);
	}

	/**
	 * 在程序退出时，关闭activityList全部的activity(不能实现关闭service等其他)<br>
	 * 关闭BaseActivity中的服用连接的activity<br>
	 * 最大限度的防止工作泄漏<br>
	 * 
	 * 注意：该方法没有上面killAppProcess方法有效，且倡导使用killAppProcess方法杀死App进程
	 * 
	 * @see BaseApplication#killAppProcess()
	 * */
	public void quit() {
		try {
			// finish only asks an activity to close, and the onDestroy that removes it from the
			// list runs later, so these loops never change the list they are walking.
			for (BaseSupportFragmentActivity activity : this.supportFragmentactivityList) {
				activity.finish();
			}
			for(BaseActivity activity :this.activityList){
				activity.finish();
			}
			killAppProcess();
		} catch (Exception e) {
			Log.e(TAG, "quit error" + e.getMessage()+"\n"+e.getCause());
		} finally {
			Log.v(TAG, "App quite");
		}
	}
	
	/**
	 * 终止当前应用 的进程<br>
	 * 注意：此方法应当在quit方法之后，才能杀掉当前app进程<br>
	 * <br>
	 * 在quit方法里调用了杀掉当前进程
	 * 
	 * @see BaseApplication#quit()
	 */
	public void killAppProcess() {
		// Both branches end the process: API 18 and later kill it by its pid, and older versions
		// call System.exit(0).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			System.exit(0);
		}

	}
	
}
