/*
 * Empties a directory, including nested subdirectories, and keeps the directory itself.
 */
package com.weldetro.afw.base;

import java.io.File;

/**
 * 文件操作
 */
public class JavaFileIO {

	/**
	 * 删除目录中的全部文件和子目录，保留目录本身
	 * 
	 * @param path 目录路径
	 */
	public static void deleteDirectoryInnerFiles(String path) {
		File[] files = new File(path).listFiles();
		// listFiles returns null when the path is not a readable directory, so such paths are left
		// alone.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children go first because File.delete fails on a directory that is not empty.
				deleteDirectoryInnerFiles(file.getPath());
			}
			file.delete();
		}
	}
}
