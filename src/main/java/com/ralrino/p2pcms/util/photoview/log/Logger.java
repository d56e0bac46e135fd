/*
 * Defines a logging sink with verbose, debug, info, warning and error levels, each taking a tag
 * and message with an optional throwable and returning an int. Implementations can route the
 * library's log output to any backend.
 */
package com.ralrino.p2pcms.util.photoview.log;

public interface Logger {

	abstract int v(String tag, String msg, Throwable tr);

	abstract int v(String tag, String msg);

	abstract int i(String tag, String msg, Throwable tr);

	abstract int d(String tag, String msg, Throwable tr);

	abstract int d(String tag, String msg);

	abstract int i(String tag, String msg);

	abstract int w(String tag, String msg, Throwable tr);

	abstract int w(String tag, String msg);

	abstract int e(String tag, String msg);

	abstract int e(String tag, String msg, Throwable tr);

}
