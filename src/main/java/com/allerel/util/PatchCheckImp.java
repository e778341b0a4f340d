package com.allerel.util;

import android.content.Context;

import com.base.common.hotfix.PatchLoader;
import com.base.framework.DeviceUtils;

/**
 * Checks at start whether the last downloaded patch took effect and reports the result
 * (PatchLoader). The version this code was built as is the installed version code.
 */
public class PatchCheckImp extends PatchLoader {
    private final int newVersion;

    private PatchCheckImp(int newVersion) {
        this.newVersion = newVersion;
    }

    public static void startPatchCheck(Context context) {
        new PatchCheckImp(DeviceUtils.getVersionCode(context)).applyPatch(context);
    }

    @Override
    public int getNewVersion() {
        return newVersion;
    }
}
