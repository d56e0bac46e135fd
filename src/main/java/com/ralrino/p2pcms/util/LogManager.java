/*
 * Wraps Android logging so every message passes one static isDebug switch, and maps numeric
 * connection states to display text.
 */
package com.ralrino.p2pcms.util;

import android.util.Log;

public final class LogManager {
	private static boolean isDebug = true;

	public static boolean isDebug() {
		return isDebug;
	}

	public static void setIsDebug(boolean isDebug) {
		LogManager.isDebug = isDebug;

	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			// Appending "" turns a null message into the text "null", so Log always receives a
			// string.
			Log.e(tag, msg + "");
		}
	}

	public static void i(Class<?> o, String msg) {
		if (isDebug) {
			Log.i(o.getSimpleName(), msg + "");
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg + "");
		}
	}

	public static void w(Class<?> o, String msg) {
		if (isDebug) {
			Log.w(o.getSimpleName(), msg + "");
		}
	}

	/**
	 * Codes 1 to 8 each map to a fixed status message, and any other code returns an empty string.
	 */
	public static String formatState(int result) {

		String stateText = "";
		switch (result) {
		case 1:
			stateText = "正在连接...";
			break;
		case 2:
			stateText = "连接上!";
			break;
		case 3:
			stateText = "断开连接!";
			break;
		case 4:
			stateText = "未知设备!";
			break;
		case 5:
			stateText = "密码错误!";
			break;
		case 6:
			stateText = "连接超时";
			break;
		case 7:
			stateText = "不支持!";
			break;
		case 8:
			stateText = "连接失败!";
			break;
		default:
			break;
		}
		return stateText;
	}
}
