package com.base.common.tools;

import android.os.SystemClock;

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

	private final long millisInFuture;

	private final TickTimerHandler handler = new TickTimerHandler(this);

	/**
	 * @param millisInFuture    从start()起到onFinish()的毫秒数
	 * @param countDownInterval onTick的间隔毫秒数
	 */
	public TickTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.interval = countDownInterval;
	}

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeMessages(1);
	}

	public synchronized final TickTimer start() {
		cancelled = false;
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(1));
		return this;
	}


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
