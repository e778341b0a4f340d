/*
 * Runs one shared one-second ticker that calls upDate on each registered callback that reports
 * itself visible. register holds callbacks only weakly and starts a CountDownTimer if none exists.
 * Each tick walks the list under the callbacks lock and calls stop once the list is empty.
 * unregister and stop share that lock with the tick, and stop drops every registration, so callers
 * must register again after it.
 */
package com.base.common.help;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CuntDownHelper {
	static boolean timerRunning = false;
	private static CountDownTimer timer;
	private static final List<WeakReference<CuntDownCallBack>> callbacks = new ArrayList<WeakReference<CuntDownCallBack>>();

	public static interface CuntDownCallBack {

		boolean isVisible();

		void upDate();
		
	}

	/**
	 * Equality compares referents by identity and is false once the referent is gone, so contains
	 * in register rejects a second registration of the same live object.
	 */
	private static class MyWeakReference extends WeakReference<CuntDownCallBack> {
		public MyWeakReference(CuntDownCallBack referent) {
			super(referent);
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof MyWeakReference) && get() != null
					&& get() == ((MyWeakReference) o).get();
		}
	}

	public static void stop() {
		synchronized (callbacks) {
			callbacks.clear();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timerRunning = false;
		}
	}

	public static void unregister(CuntDownCallBack callback) {
		synchronized (callbacks) {
			// Clearing makes the matching entry, and any already collected one, return null, so
			// the tick no longer calls isVisible or upDate on it.
			for (int i = callbacks.size() - 1; i >= 0; i--) {
				WeakReference<CuntDownCallBack> weak = callbacks.get(i);
				CuntDownCallBack call = weak.get();
				if (call == null || call == callback) {
					weak.clear();
				}
			}
			if (callbacks.isEmpty()) {
				stop();
			}
		}
	}

	public static void register(CuntDownCallBack callback) {
		synchronized (callbacks) {
			MyWeakReference weak = new MyWeakReference(callback);
			if (callback != null && !callbacks.contains(weak)) {
				callbacks.add(weak);
			}
			if (!callbacks.isEmpty()) {
				if (timer == null) {
					// Runs for 5 days (432,000,000 ms, which fits in an int) and ticks every 1000
					// ms; onFinish then calls stop, which drops all callbacks.
					timer = new CountDownTimer(5 * 24 * 3600 * 1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							synchronized (callbacks) {
								for (int i = callbacks.size() - 1; i >= 0; i--) {
									WeakReference<CuntDownCallBack> weak = callbacks
											.get(i);
									CuntDownCallBack callback = weak.get();
									if (callback != null) {
										// 仅在可见时更新
										if (callback.isVisible()){ 
											callback.upDate();
										}

									} else {
										callbacks.remove(weak);
									}
								}
								if (callbacks.isEmpty()) {
									stop();
								}
							}
						}
						@Override
						public void onFinish() {
							stop();
						}
					};
					timer.start();
					timerRunning = true;
				}
			}
		}
	}
}
