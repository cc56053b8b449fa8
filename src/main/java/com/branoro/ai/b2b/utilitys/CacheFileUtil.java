/*
 * Stores and reads UTF-8 strings as files under a "home" folder in the app's cache directory.
 * getInstance keeps one instance and makes sure the folder exists on every call, so the home
 * methods can build files directly from a module name. putCacheData and getCacheData do the file
 * I/O and also accept any File. Empty names or data are ignored, and IO errors are printed instead
 * of thrown, so reads then return null.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class CacheFileUtil {

	private static CacheFileUtil instance = null;

	private static final String APP_HOME_DIR_NAME = "home"; // 模块的自定义缓存存放主目录

	private File mCacheDirHome; // 缓存文件夹 home 文件夹

	private CacheFileUtil() {
	}

	/**
	 * 获取 CacheFileUtil 类对象
	 * 
	 * @param context
	 *            上下文
	 * @return 此类对象
	 */
	public static CacheFileUtil getInstance(Context context) {

		if (instance == null) {
			instance = new CacheFileUtil();
		}
		// Runs on every call so the folder is created again if the cache was cleared; the path
		// stays tied to the first context's cache directory.
		instance.creatCacheDir(context);

		return instance;
	}

	/**
	 * 创建home 文件夹
	 * 
	 * @param context
	 *            上下文
	 */
	private void creatCacheDir(Context context) {

		if (mCacheDirHome == null) {
			mCacheDirHome = new File(context.getCacheDir(), APP_HOME_DIR_NAME); // 自定义HOME缓存文件夹
		}

		if (!mCacheDirHome.exists()) {
			mCacheDirHome.mkdirs();
		}
	}

	/**
	 * 缓存home页模块自定义数据
	 * 
	 * @param modlueName
	 *            模块名
	 * @param jsData
	 *            自定义数据
	 */
	public void putHomeCacheData(String modlueName, String jsData) {

		// Empty data is never written, so an existing file keeps its old content instead of being
		// cleared.
		if (TextUtils.isEmpty(modlueName) || TextUtils.isEmpty(jsData)) {
			return;
		}

		// The module name is used as the file name as given, so a name containing "/" points into
		// a subfolder.
		File file = new File(mCacheDirHome, modlueName);

		putCacheData(file, jsData);
	}

	/**
	 * 获取home页模块自定义数据
	 * 
	 * @param modlueName
	 *            模块名
	 * @return 模块自定义数据
	 */
	public String getHomeCahceData(String modlueName) {

		String jsData = null;
		if (TextUtils.isEmpty(modlueName)) {
			return jsData;
		}

		File file = new File(mCacheDirHome, modlueName);

		jsData = getCacheData(file);

		return jsData;
	}

	/**
	 * 按指定路径保存缓存数据
	 * 
	 * @param file
	 *            指定路径
	 * @param jsData
	 *            自定义数据
	 */
	public void putCacheData(File file, String jsData) {

		if (file == null || TextUtils.isEmpty(jsData)) {
			return;
		}

		FileOutputStream outStream = null;

		try {
			// createNewFile does nothing if the file exists; FileOutputStream then truncates it,
			// so the old content is replaced.
			file.createNewFile();
			outStream = new FileOutputStream(file);
			outStream.write(jsData.getBytes("UTF-8"));
			outStream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取指定路径的本地化文件
	 * 
	 * @param file
	 *            指定路径
	 * @return 本地数据
	 */
	public String getCacheData(File file) {

		String jsData = null;
		if (file == null) {
			return jsData;
		}

		FileInputStream inputStream = null;

		try {
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				// Reads the whole file in a single read, using available() as the size; a missing
				// file gives null.
				int length = inputStream.available();
				byte[] buffer = new byte[length];
				inputStream.read(buffer);
				jsData = EncodingUtils.getString(buffer, "UTF-8");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return jsData;
	}
}
