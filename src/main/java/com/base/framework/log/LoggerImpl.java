/*
 * Process-wide Logger that writes to Android's Log only after setEnabled(true). While disabled,
 * every call returns 0 and logs nothing. Each message is prefixed with the id of the calling
 * thread.
 */
package com.base.framework.log;

import android.util.Log;

public class LoggerImpl implements Logger {

	private static volatile LoggerImpl instance;

	public static Logger getInstance() {
		if (instance == null) {
			synchronized (LoggerImpl.class) {
				if (instance == null) {
					instance = new LoggerImpl();
				}
			}
		}
		return instance;
	}

	private LoggerImpl(){

	}

	/**
	 * Starts disabled.
	 */
	private boolean mEnabled = false;

	private String formatMessage(Object message){
		// Example: message "start" on thread 1 gives "T[1]: start".
		return String.format("T[%d]: %s", Thread.currentThread().getId(), message);
	}

	private String formatMessageArgs(String message, Object ... args){
		// The prefix is added before formatting, so the thread id becomes part of the format
		// string: "id=%s" with "7" on thread 12 gives "T[12]: id=7".
		message = String.format("T[%d]: %s", Thread.currentThread().getId(), message);
		return String.format(message, args);
	}

	@Override
	public int debug(String tag, Object message) {
		if (mEnabled) return Log.d(tag, formatMessage(message));
		return 0;
	}

	@Override
	public int debugFormat(String tag, String message, Object... args) {
		if (mEnabled) return Log.d(tag, formatMessageArgs(message, args));
		return 0;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	@Override
	public int error(String tagger, Object message) {
		if (mEnabled) return Log.e(tagger, formatMessage(message));
		return 0;
	}

	@Override
	public int warnFormat(String tag, String message, Object... args) {
		if (mEnabled) return Log.w(tag, formatMessageArgs(message, args));
		return 0;
	}

	@Override
	public int errorFormat(String tag, String message, Object... args) {
		if (mEnabled) return Log.e(tag, formatMessageArgs(message, args));
		return 0;
	}
}
