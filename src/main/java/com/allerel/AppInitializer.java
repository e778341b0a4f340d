package com.allerel;

import android.content.Context;

import com.allerel.manager.ApiUrls;
import com.base.common.hotfix.PatchDownload;
import com.base.common.tools.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Sets up, once per process, what the screens need before they show: the toast context and the
 * Fresco image pipeline. Later asks the server for a patch.
 */
public class AppInitializer {
    private Context context;

    public void init(Context context) {
        this.context = context;
        ToastUtils.setContext(context);
        Fresco.initialize(context);
    }

    public void schedulePatchCheck() {
        new PatchDownload(context, ApiUrls.appPatchUrl);
    }
}
