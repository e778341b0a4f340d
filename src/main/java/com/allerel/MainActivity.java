/*
 * Single activity that hosts the app's fragments and drives startup through a delayed-message
 * handler. onPageCreate initialises the fragment manager, session, database, user and address
 * managers, shows MainFragment, requests permissions and schedules the steps. Update and
 * login-config checks run at 2000 ms, and routing to the welcome, login or home screen runs at
 * 3500 ms. A database migration runs when the upgrade listener fires. Deep links and the data
 * extra arrive at creation or through onNewIntent and become delayed messages 4 and 5, which open
 * a fragment or switch page. The need_login preference written by the login-config request steers
 * routing and back handling.
 */
package com.allerel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.base.common.AbsNetRequestCallback;
import com.base.common.AnalyticsHelper;
import com.base.common.ImageLoader;
import com.base.common.UserSession;
import com.base.common.gui.activity.BaseActivity;
import com.base.common.hotfix.PatchDownload;
import com.base.common.push.PushRegistrationReporter;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.PrefsUtils;
import com.base.common.update.UpdateHelper;
import com.base.framework.DeviceUtils;
import com.base.framework.db.DbManager;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Table;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.GoodsEventFragment;
import com.allerel.gui.fragment.MainFragment;
import com.allerel.gui.fragment.WelcomeFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.manager.AddressManager;
import com.allerel.manager.UserManager;
import com.allerel.obj.LoginConfig;
import com.allerel.obj.UserEntity;

import java.util.List;

public class MainActivity extends BaseActivity implements ApiUrls {

    private FragmentManager fragmentManager;
    private ImageLoader commonHelper;
    private IntentHelper intentHelper;
    private UserSession sessionManager;
    private UserManager userManager;

    private DbManager dbManager;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime;

    /**
     * Set when routing message 3 arrives while the page is not resumed, so onPageActive can send
     * it again.
     */
    private boolean waitingForReady;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the activity; every startup step passes through message codes 1 to 5.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Sent 2000 ms after page creation.
                checkAppUpdate();
                fetchLoginConfig();
            } else if (msg.what == 2) {
                // Sent from the database upgrade listener, which only posts this message rather
                // than migrating inside the callback.
                migrateDatabase();
            } else if (msg.what == 3) {
                // Routing needs a resumed page; otherwise it is deferred and repeated from
                // onPageActive.
                if (isResumed()) {
                    waitingForReady = false;

                    fragmentManager.popTopFragment();
                    // If the welcome view has not been shown, WelcomeFragment opens unless it is
                    // already on top. Otherwise need_login false goes straight home, and
                    // need_login true goes home only when checkLogin returns true.
                    if (!sessionManager.isWelcomeViewShown()) {
                        if (!(fragmentManager.getTopFragment() instanceof WelcomeFragment))
                            fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(WelcomeFragment.class, null).getIntents());
                    } else {
                        if (!PrefsUtils.getBoolean("need_login", false)) {
                            fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
                        } else if (UserManager.getInstance().checkLogin(FragmentManager.getInstance())) {
                            fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
                        }
                    }
                } else {
                    waitingForReady = true;
                }
            } else if (msg.what == 4) {
                Bundle data = (Bundle) msg.obj;
                Class fragmentClass;
                try {
                    // The bundle carries the fragment class name under class, set by
                    // handleDeepLink; an unknown name is only logged and nothing opens.
                    fragmentClass = Class.forName(data.getString("class"));
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(fragmentClass, data, true), 300L);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 5) {
                // msg.obj is the JSON string from the data extra, parsed into a PageSwitch before
                // switching.
                GeneralClickAction.PageSwitch pageSwitch = JsonUtils.parse((String) msg.obj, GeneralClickAction.PageSwitch.class);
                GeneralClickAction.switchPage(pageSwitch, MainActivity.this);
            }
        }
    };

    private void handleIntent(Intent intent) {
        Uri linkUri = intent.getData();
        handleDeepLink(linkUri);
        if (intent.hasExtra("data")) {
            String data = intent.getStringExtra("data");
            // With no top fragment, as on a cold start, it waits 4300 ms, which is 800 ms after
            // the 3500 ms routing message, so it is handled after routing; otherwise it waits 300
            // ms.
            long dealy = fragmentManager.getTopFragment() == null ? 4300 : 300;
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(5, data), dealy);
        }
    }

    private void checkAppUpdate() {
        PushRegistrationReporter.report(this, com.allerel.manager.ApiUrls.registrationIdUrl);
        UpdateHelper.check(MainActivity.this, com.allerel.manager.ApiUrls.appInfoUrl, R.mipmap.icon_launcher, new UpdateHelper.UpdateListener() {
            @Override
            public void onComplete(boolean isNeedUpdate) {
                PrefsUtils.putBoolean("appUpdate", isNeedUpdate);
            }

            @Override
            public void continuation(boolean isNeedUpdate) {

            }
        });
        // app is null until ApplicationEx.onCreate has run, hence the check.
        if (ApplicationEx.app != null) {
            ApplicationEx.app.schedulePatchCheck();
        }
    }

    private void fetchLoginConfig() {
        // The response is parsed into LoginConfig, and response errors are not shown to the user.
        NetUtils.newGetter(this).send(com.allerel.manager.ApiUrls.homePrereqUrl, new AbsNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return LoginConfig.class;
            }

            @Override
            public boolean getShowResError() {
                return false;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSuccess(ObjectContainer results) {
                if (results.getResult() != null) {
                    LoginConfig entity = (LoginConfig) results.getResult();
                    // need_login is read by routing message 3 and by onBackPressed. If the
                    // response arrives after the 3500 ms routing message, that launch routes on
                    // the value saved earlier, or on the default false.
                    PrefsUtils.putBoolean("need_login", entity.isNeedLogin());
                    PrefsUtils.putBoolean("need_skip", entity.isNeedShow());

                    LoginConfig.changed();
                }
            }
        });


    }

    private void migrateDatabase() {
        try {
            //转移数据
            DbUtils db = dbManager.getDbUtils();
            // Only UserEntity rows are carried over; they are read before the database is dropped
            // and its file deleted, and other tables are not restored.
            List<UserEntity> users = db.findAll(UserEntity.class);
            db.dropDb();
            // The name is read before close so the recreated database reuses the same file name.
            String oldDb = db.getDaoConfig().getDbName();
            db.close();
            deleteDatabase(oldDb);

            //创建新的db
            db = DbUtils.create(MainActivity.this, oldDb, DeviceUtils.getVersionCode(MainActivity.this), null);
            DbManager.setDbUtils(db);
            Table.remove(db, UserEntity.class);
            db.createTableIfNotExist(UserEntity.class);
            // Only the first stored user is saved back; a null or empty list saves nothing.
            if (users != null && users.size() > 0) {
                db.saveOrUpdate(users.get(0));
            }
        } catch (Exception e) {
            Log.e("update_data_error", "error");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPageCreate(Bundle savedInstanceState) {
        super.onPageCreate(savedInstanceState);
        AnalyticsHelper.getInstance().setContext(this);
        fragmentManager = FragmentManager.getInstance();
        // The fragment manager must be initialised before any fragment is started below.
        fragmentManager.init(getSupportFragmentManager(), getApplicationContext());
        intentHelper = IntentHelper.getInstance();
        intentHelper.setContext(this);
        NetUtils.setAppKey(DeviceUtils.getMetaData(this, "UMENG_APPKEY"));

        sessionManager = UserSession.getInstance();
        // The session is initialised before dbManager.init, which takes its user id.
        sessionManager.init(this);

        //main first
        fragmentManager.startFragment(IntentHelper.getInstance().createSingleIntent(MainFragment.class, null, true), 300L);

        dbManager = DbManager.getInstance();

        int versionCode = DeviceUtils.getVersionCode(this);
        logger.debugFormat("MainActivity", "versionCode = %s", versionCode);

        // The upgrade listener only posts message 2; the migration itself runs on the handler.
        dbManager.init(this, "xtc.db", sessionManager.getUserId(), versionCode, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                logger.debug("MainActivity", "onUpgrade db");
                messageHandler.sendEmptyMessageDelayed(2, 10);
            }
        });
        userManager = UserManager.getInstance();
        // The user and address managers load from dbManager, so they come after its init.
        userManager.loadUserInfo(this, dbManager);
        AddressManager.getInstance().init(this, dbManager);

        commonHelper = ImageLoader.getInstance();

        messageHandler.sendEmptyMessageDelayed(1, 2000);

        requestPermissionsIfNeeded(
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        );

        // Deep links are queued here; their 4300 ms cold-start delay puts them after the 3500 ms
        // routing message sent next.
        handleIntent(getIntent());
        messageHandler.sendEmptyMessageDelayed(3, 3500);
    }

    @Override
    protected void onPageActive() {
        super.onPageActive();

        // Re-sends routing that was skipped because the page was not resumed.
        if (waitingForReady) {
            messageHandler.sendEmptyMessageDelayed(3, 0);
        }
    }

    @Override
    protected void onAppLaunch() {
        super.onAppLaunch();

        // Restarts the activity; finish also calls FragmentManager.clearInstance before the new
        // instance starts.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every finish, including the exit path in onBackPressed and the restart in
        // onAppLaunch.
        FragmentManager.clearInstance();
    }

    @Override
    public void onBackPressed() {
        // The exit prompt applies only on MainFragment, on LoginFm while need_login is set, or at
        // the root; in any other state this override does nothing.
        if (fragmentManager.getTopFragment() instanceof MainFragment
                || (PrefsUtils.getBoolean("need_login", false) &&
                fragmentManager.getTopFragment() instanceof LoginFm) || fragmentManager.isAtRoot()) {
            // Double-press exit: presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms
            // just show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                PatchDownload.needSystemOut(this);
            }
        }
    }

    public void handleDeepLink(Uri linkUri) {
        if (null == linkUri) return;
        String domain = linkUri.getHost();
        // Only links on this host with both type and id are handled; type 1 opens
        // GoodsEventFragment, type 2 opens GoodsDetailFragment, and other types are ignored.
        if (!"links.example".equals(domain)) return;
        String typeParam = linkUri.getQueryParameter("type");
        String idParam = linkUri.getQueryParameter("id");
        if (TextUtils.isEmpty(typeParam) || TextUtils.isEmpty(idParam)) return;
        Bundle args = new Bundle();
        args.putString("id", idParam);
        Class fragmentClass = null;
        if ("1".equals(typeParam)) {
            fragmentClass = GoodsEventFragment.class;
            args.putString("goodsEventObj", idParam);
        } else if ("2".equals(typeParam)) {
            fragmentClass = GoodsDetailFragment.class;
            args.putString("goodsID", idParam);
        }
        if (fragmentClass != null) {
            StatisParams.buildStatisMap("share", null, args);
            // The class name travels in the bundle because message 4 resolves it with
            // Class.forName.
            args.putString("class", fragmentClass.getName());
            long dealy = fragmentManager.getTopFragment() == null ? 4300 : 300;
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4, args), dealy);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // Called for intents delivered to the running activity, which go through the same
        // deep-link and data handling as at startup.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
