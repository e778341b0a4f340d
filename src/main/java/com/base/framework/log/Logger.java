/*
 * Logging contract with debug, warning and error calls that take a tag plus a message or format
 * string, and an on/off switch.
 */
package com.base.framework.log;

public interface Logger {
	public int debug(String tag, Object message);

	public int debugFormat(String tag, String message, Object ... args);

	public void setEnabled(boolean enabled);

	public int error(String tag, Object message);

	public int warnFormat(String tag, String message, Object ... args);

	public int errorFormat(String tag, String message, Object ... args);
}
