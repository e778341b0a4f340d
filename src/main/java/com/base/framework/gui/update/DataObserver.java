/*
 * Content update listener that delivers each update at once while active and queues it otherwise.
 * getCachedObjects returns a copy of the queue, and clearCache empties it in a separate call.
 */
package com.base.framework.gui.update;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容更新观察者：活动时立即回调onContentUpdated，不活动时先缓存，
 * 待Fragment回到前台(AbsFragment.dispatchActive)时一并回调
 */
public abstract class DataObserver implements ContentUpdateListener {
	private final List<Object[]> cachedObjects = new ArrayList<>();

	public abstract boolean isActive();

	public abstract void onContentUpdated(List<Object[]> objects);

	@Override
	public void onContentUpdateSucceed(Object... params) {
		if (isActive()) {
			List<Object[]> list = new ArrayList<>();
			list.add(params);
			// An immediate delivery wraps the single update in a one-item list, the same shape as
			// a batch of cached updates.
			onContentUpdated(list);
		} else {
			synchronized (cachedObjects) {
				cachedObjects.add(params);
			}
		}
	}

	public boolean isUpdateHappened() {
		return !cachedObjects.isEmpty();
	}

	public List<Object[]> getCachedObjects() {
		synchronized (cachedObjects) {
			return new ArrayList<>(cachedObjects);
		}
	}

	public void clearCache() {
		synchronized (cachedObjects) {
			cachedObjects.clear();
		}
	}
}
