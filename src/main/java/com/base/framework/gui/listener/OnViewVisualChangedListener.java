/*
 * Callback telling a page it moved to the foreground or the background.
 */
package com.base.framework.gui.listener;

/**
 * 页面在前台/后台间切换时回调
 */
public interface OnViewVisualChangedListener {

	enum ViewVisualState {
		FOREGROUND, BACKGROUND
	}

	void onViewVisualChanged(ViewVisualState state);
}
