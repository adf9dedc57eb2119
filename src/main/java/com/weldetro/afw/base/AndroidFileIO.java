/*
 * Gives the external storage root in two ways: as a constant fixed when the class loads, and per
 * call as a path that is null whenever storage is not mounted.
 */
package com.weldetro.afw.base;

import android.os.Environment;

/**
 * 外部存储(SD卡)的路径
 */
public class AndroidFileIO {

	//外部存储的根目录
	public static final String DEFAULT_EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

	/**
	 * @return SD卡的绝对路径，SD卡未挂载时为null
	 */
	public static String getSDPath() {
		// Any state other than mounted, read-only included, falls through to null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
}
