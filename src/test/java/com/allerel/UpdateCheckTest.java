package com.allerel;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.allerel.gui.fragment.SettingFragment;
import com.allerel.host.AppHost;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server offers version 2 but marks it hidden: the start's check stays quiet, the settings
 * page's check (which shows hidden versions) offers it with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void settingsCheckOffersTheServersNewerVersion() {
        AppHost.launch();
        AppHost.advance(4000);
        assertNull("no dialog at start", ShadowDialog.getLatestDialog());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("appUpdate"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("appUpdate", true));

        // opened as the profile menu's settings entry opens it
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(SettingFragment.class, null, true), 0);
        AppHost.settle();
        assertTrue(AppHost.top() instanceof SettingFragment);
        AppHost.find(R.id.fragment_setting_check_update).performClick();
        AppHost.advance(500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != null && offer.isShowing());
        assertTrue(AppHost.texts(offer.getWindow().getDecorView()).toString(),
                AppHost.texts(offer.getWindow().getDecorView()).contains("新版本上线：修复已知问题，提升购物体验。"));

        offer.findViewById(R.id.app_sure).performClick();
        AppHost.advance(1000);
        // the package is saved under the name of the server's download url
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "updata/app-2.apk");
        assertTrue(apk + " downloaded", apk.length() > 0);
    }
}
