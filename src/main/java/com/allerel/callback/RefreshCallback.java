package com.allerel.callback;

/**
 * Asks the owner of a list to load it again.
 */
public interface RefreshCallback {
    void refresh();
}
