/*
 * Application subclass that starts the patch check first, then creates the shared AppInitializer
 * and initialises it with the application.
 */
package com.allerel;

import com.base.common.gui.activity.BaseApplicaton;
import com.allerel.util.PatchCheckImp;

public class ApplicationEx extends BaseApplicaton {
    /**
     * Static so MainActivity can reach it; it stays null until onCreate runs, which is why
     * MainActivity checks it before use.
     */
    public static AppInitializer app;
    @Override
    public void onCreate() {
        super.onCreate();
        PatchCheckImp.startPatchCheck(getApplication());
        app = new AppInitializer();
        app.init(getApplication());
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
