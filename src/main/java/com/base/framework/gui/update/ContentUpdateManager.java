/*
 * Process-wide registry that passes update parameters to every listener whose key matches a
 * notified key. Listeners are held through weak references, so registering does not keep them
 * alive, and register and unregister prune dead entries. Every access to the list is synchronized
 * on it, and callbacks run on the notifying thread while that lock is held.
 */
package com.base.framework.gui.update;

import android.text.TextUtils;

import com.base.framework.log.LoggerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 这是一个内容更新管理器。一旦调用notifyContentUpdate，管理器就会将数据发给key相同的每个监听，也就是观察者模式中的每个观察者
 */
public class ContentUpdateManager
{
	private static volatile ContentUpdateManager instance;

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads.
	 */
	public static ContentUpdateManager getInstance(){
		if(instance==null){
			synchronized (ContentUpdateManager.class){
				if(instance==null){
					instance=new ContentUpdateManager();
				}
			}
		}
		return instance;
	}
	
	private final List<WeakReference<ContentUpdateListener>> listeners = new ArrayList<          >();

	/**
	 * 通知key相同的监听内容已更新
	 */
	public void notifyContentUpdate(String key, Object...params) {
		if (!TextUtils.isEmpty(key)) {
			synchronized (listeners) {
				// Iterating over a copy lets a callback register or unregister on the same thread,
				// since the lock is reentrant, without a ConcurrentModificationException.
				for (WeakReference<ContentUpdateListener> listener : new ArrayList<>(listeners)) {
					ContentUpdateListener target = listener != null ? listener.get() : null;
					if (target != null
							&& key.equalsIgnoreCase(target.getKey())) {
						target.onContentUpdateSucceed(params);
						LoggerImpl.getInstance().debug("jdoe","onContentUpdateSucceed");
					}
				}
			}
		}
	}

	public boolean register(ContentUpdateListener listener){
		synchronized(listeners){
			// Cleared references are removed before the duplicate check, so a dead entry never
			// blocks re-registration.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.get(i) == null || listeners.get(i).get() == null) {
					listeners.remove(i);
				}
			}
			for (WeakReference<ContentUpdateListener> weakReference : listeners) {
				// Duplicates are matched by identity; registering the same object again returns
				// false and adds nothing.
				if (weakReference != null && weakReference.get() == listener) {
					return false;
				}
			}
			listeners.add(new WeakReference<>(listener));
			return true;
		}
	}

	public void unregister(ContentUpdateListener listener){
		synchronized (listeners){
			for (int i=0;i<listeners.size();i++) {
				WeakReference<ContentUpdateListener> weakReference = listeners.get(i);
				if (weakReference != null) {
					if (weakReference.get() == listener) {
						listeners.remove(i);
						// Only the first matching entry is removed.
						return;
					}
				} else {
					// i-- revisits the same index after the shift, so the following entry is not
					// skipped.
					listeners.remove(i--);
				}
			}
		}
	}
		
}
