/*
 * Callback through which an image selector reports an integer state change.
 */
package com.base.common.gui.widget.dialog;

public interface ImageSelectorListener {
    void onStateChange(int state);
}
