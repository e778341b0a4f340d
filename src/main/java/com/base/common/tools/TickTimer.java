package com.base.common.tools;

public abstract class TickTimer {

	/**
	 * The interval in millis that the user receives callbacks
	 */
	long interval;

	/**
	 * boolean representing if the timer was cancelled
	 */
	boolean cancelled = false;

	/**
	 * The time to count down to
	 */
	long stopTime;


	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

}
