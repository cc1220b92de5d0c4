/*
 * Builds the app's root directory path: the app folder under external storage when it is mounted,
 * otherwise a folder under the data directory, always ending with a separator so names can be
 * appended.
 */
package com.ixtevel.file;

import android.os.Environment;

import com.ixtevel.util.AppConstant;

import java.io.File;

/**
 * 文件路径辅助类
 * 
 */
public class FilePathHelper {
	
	/**
	 * 获取应用的根路径
	 * @return 应用的根路径
	 */
	public static String getAppRootPath(){
		
		String rootPath = "";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + AppConstant.PACKAGE_NAME + File.separator;
		} else {
			rootPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + AppConstant.PACKAGE_NAME + File.separator;
		}
		
		return rootPath;
	}
}
