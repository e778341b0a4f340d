/*
 * Application base class that keeps a static handle to the running instance, so code without a
 * Context can reach it through getApplication().
 */
package com.base.common.gui.activity;

import android.content.Context;
import android.support.multidex.BaseMultiDexApplication;

public class BaseApplicaton extends BaseMultiDexApplication {
    private static Context application;
    private boolean execute;

    public BaseApplicaton() {
    }

    public static Context getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Marks that the system attached a base context; onCreate stores this instance as the
        // static handle only when this flag is set, and otherwise calls attachBaseContext itself
        // first.
        execute = true;
    }

    @Override
    public void onCreate() {
        if (!execute) {
            attachBaseContext(getApplication());
        } else {
            application = this;
        }

        super.onCreate();
    }
}
