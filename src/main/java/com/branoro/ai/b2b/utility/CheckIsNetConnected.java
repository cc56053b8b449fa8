/*
 * Reports whether the device can reach the network, either by running a shell ping to a host or by
 * asking ConnectivityManager for a connected network. isWanConnnected pings a fixed host and keeps
 * the latest answer in a static field, and the other checks keep no state.
 */
package com.branoro.ai.b2b.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public class CheckIsNetConnected {
	
	private static String TAG = "CheckIsNetConnected";
	
	private static boolean mIsWanConnect = false;
	/**
	 * 
	 * @Description:	Wan网络连接可操作性
	 */
	public static boolean isWanConnnected(){
		// Blocks the calling thread while ping runs, for up to about five seconds.
		mIsWanConnect = checkConnectivity("iot.example", 5);
		return mIsWanConnect;
	}
	/**
	 * @Description:	获取连接可操作性
	 */
	public static boolean checkConnectivity(String host, int timeout) {
		boolean isCheckConnectivity = false;
		HelperLog.log(TAG, "checkConnectivity", "host timeout:" + host + timeout);
		long start = System.currentTimeMillis();
		Process p = null;
		try {
			// -c 1 sends one echo request and -w sets a deadline in seconds; waitFor blocks until
			// ping exits, and exit status 0 means a reply came back.
			p = Runtime.getRuntime().exec("ping -c 1 -w " + timeout + " "
					+ host);
			int status = p.waitFor();
			if(status == 0){
				isCheckConnectivity = true;
			}
			HelperLog.log(TAG, "checkConnectivity", "host status:" + host + status);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag that the InterruptedException cleared, so the caller can
			// still see it.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// destroy() also closes the process's three streams.
			if (p != null) {
				p.destroy();
			}
		}

		long end = System.currentTimeMillis();
		long time = end - start;
		// The int argument is 0 when the run took less than the timeout in milliseconds, otherwise
		// 1; with timeout 5, a run of 5200 ms logs 1.
		HelperLog.log(TAG, "checkConnectivity", time < timeout * 1000 ? 0 : 1, "host time:" + host + time);
		return isCheckConnectivity;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		// Any exception, including one from a null context, is logged and reported as no network.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (null != connectivity) {
				NetworkInfo info[] = connectivity.getAllNetworkInfo();
				if (null != info) {
					for (int i = 0; i < info.length; i++) {
						// Returns on the first network of any type that is in the CONNECTED state.
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			HelperLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike isNetworkAvailable, this method does not catch exceptions, so they reach the caller.
	 */
	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null != connectivity) {
			NetworkInfo info = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (null != info) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}
