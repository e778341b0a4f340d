/*
 * Application base class that runs BaseMultiDex.install on the base context right after the
 * superclass attaches it.
 */
package android.support.multidex;

import android.app.Application;
import android.content.Context;

/**
 * 如果要实现多Dex的加载 可以实现此类
 *
 */
public class BaseMultiDexApplication extends Application{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BaseMultiDex.install(base);
    }

}
