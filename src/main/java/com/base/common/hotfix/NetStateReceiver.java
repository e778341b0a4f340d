/*
 * Broadcast receiver that checks connectivity once through NetworkHelper on each broadcast and
 * passes the result to every listener still alive. Listeners sit in a static list of weak
 * references, so registering does not keep a listener alive and the receiver instance holds no
 * state of its own.
 */
package com.base.common.hotfix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.common.tools.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//监听网络变化并通知监听者
public class NetStateReceiver extends BroadcastReceiver {

	public static interface NetChanged {
		public void Changed(boolean connected);
	}

	private static ArrayList<WeakReference<NetChanged>> listeners = new ArrayList<WeakReference<NetChanged>>();

	public static void addListener(NetChanged listener) {
		if (listener != null) {
			// Walks backwards so that removing collected entries does not skip one, and returns
			// early if the same object is already listed.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				WeakReference<NetChanged> weak = listeners.get(i);
				NetChanged existing = weak.get();
				if (existing == null) {
					listeners.remove(weak);
				} else if (existing == listener) {
					return;
				}
			}
			listeners.add(new WeakReference<NetChanged>(listener));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!listeners.isEmpty()) {
			boolean connected = NetworkHelper.isNetworkAvailable(context);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				WeakReference<NetChanged> weak = listeners.get(i);
				NetChanged callBack = weak.get();
				if (callBack == null) {
					listeners.remove(weak);
				} else {
					callBack.Changed(connected);
				}
			}
		}
	}
}
