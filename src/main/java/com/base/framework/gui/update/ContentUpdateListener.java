/*
 * Callback for ContentUpdateManager; getKey selects notifications, compared ignoring case.
 */
package com.base.framework.gui.update;

public interface ContentUpdateListener
{
    String getKey();
    void onContentUpdateSucceed(Object... params);
}
