package com.base.common.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Handler类处理事务
 * 
 */
class TickTimerHandler extends Handler {

	final TickTimer timer;

	TickTimerHandler(TickTimer timer) {
		this.timer = timer;
	}

	@Override
	public void handleMessage(Message msg) {

		synchronized (timer) {
			final long millisLeft = timer.stopTime - SystemClock.elapsedRealtime();

			if (millisLeft <= 0) {
				timer.onFinish();
			} else if (millisLeft < timer.interval) {
				// no tick, just delay until done
				sendMessageDelayed(obtainMessage(1), millisLeft);

			} else {
				long lastTickStart = SystemClock.elapsedRealtime();
				timer.onTick(millisLeft);

				// take into account user's onTick taking time to execute
				long delay = lastTickStart + timer.interval - SystemClock.elapsedRealtime();

				// special case: user's onTick took more than interval to
				// complete, skip to next interval
				while (delay < 0)
					delay += timer.interval;

				if (!timer.cancelled) {
					sendMessageDelayed(obtainMessage(1), delay);
				}

			}
		}
	}
}
