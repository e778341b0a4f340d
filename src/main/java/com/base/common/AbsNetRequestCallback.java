/*
 * Turns a server reply of the form {code, message, data} into an ObjectContainer and reports the
 * outcome through a Handler on the thread that built the callback. formatData first copies the
 * sessionid and persistKey headers into UserSession, then compares the code with values loaded
 * from the code.properties asset. On success the data is parsed into objects of the class given to
 * setClass, passed to updateDateBase and delivered to onSuccess. A token-invalid code can lead to
 * a token refresh and a delayed resend, and other codes reach onSessionFail or the toast,
 * handlerOther and onResError path. Subclasses can override isDebug and onLoadTestData to bypass
 * the reply body.
 */
package com.base.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.base.common.gui.activity.BaseActivity;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.TokenHelper;
import com.base.common.tools.ToastUtils;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.NetRequestObjCallback;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据约定:
 * [code:1000,message:"",data:{}]
 * success    code=1000,data=object
 * List       code=1000,data ={[object]}
 **/
public abstract class AbsNetRequestCallback<T extends AbstractBaseObj> extends NetRequestObjCallback {
    /**
     * Class each data element is parsed into; while it is null, formatData stores only the raw
     * data string and adds no objects.
     */
    private Class aClass;
    private static final String LOG_TAG = "BaseNetRequestCallback";
    /**
     * Message kinds that formatData posts and handleMessage dispatches; MSG_TOKEN_INVALID carries
     * the callback itself as its object.
     */
    private static final int MSG_SUCCESS = 0x0;
    private static final int MSG_RES_ERROR = 0x1;
    private static final int MSG_SESSION_FAIL = 0x2;
    private static final int MSG_TOKEN_INVALID = 0x03;
    private NetRequestCallBackHandler mHandler;
    private static final String KEY_RES_DATA = "data";

    /**
     * Defaults used until code.properties loads; initCode then replaces each of these six values
     * with the key of the same name from that file.
     */
    private static String KEY_RES_MESSAGE = "message";
    private static String VALUE_RES_CODE_SUCCESS = "1000";
    public static String VALUE_RES_CODE_SESSION_FAIL = "1050";
    private static String TOKEN_INVALID = "1090";
    private static String TIME_INVALID = "400004";
    private final static String KEY_RES_CODE = "code";
    public static String VALUE_RES_CODE_ODER_SUBMITTED = "5010";
    /**
     * Set only after a successful load, so a failed load is tried again by the next callback
     * constructed.
     */
    private static boolean CODE_INIT = false;
    /**
     * True selects JsonUtils strict parsing alone; false tries fastjson first and falls back to
     * JsonUtils when fastjson throws.
     */
    protected boolean userJsonParse = true;
    protected boolean showResError = true;//请求结果错误时是否有提示

    /**
     * 配置约定的CODE文件
     */
    private static final String CODE_PROPERTIES = "code.properties";

    public AbsNetRequestCallback() {
        if (!CODE_INIT) {
            initCode();
        }
        // new Handler() binds to the Looper of the constructing thread, so every hook and toast
        // driven by handleMessage runs there.
        mHandler = new NetRequestCallBackHandler(this);
    }

    /**
     * 读取配置的code
     */
    private void initCode() {
        // The values are assigned only after the stream has loaded, so when the asset is missing
        // or unreadable none of them change and a toast reports it.
        try {
            Properties prop = new Properties();
            AssetManager assets = BaseApplicaton.getApplication().getAssets();
            InputStream in = assets.open(CODE_PROPERTIES);
            prop.load(in);
            VALUE_RES_CODE_SUCCESS = prop.getProperty("VALUE_RES_CODE_SUCCESS");
            VALUE_RES_CODE_SESSION_FAIL = prop.getProperty("VALUE_RES_CODE_SESSION_FAIL");
            TOKEN_INVALID = prop.getProperty("TOKEN_INVALID");
            TIME_INVALID = prop.getProperty("TIME_INVALID");
            VALUE_RES_CODE_ODER_SUBMITTED = prop.getProperty("VALUE_RES_CODE_ODER_SUBMITTED");
            KEY_RES_MESSAGE = prop.getProperty("KEY_RES_MESSAGE");
            in.close();
            CODE_INIT = true;
        } catch (Exception e) {
            e.printStackTrace();
            CODE_INIT = false;
            ToastUtils.showToast("初始化网络失败!");
        }
    }

    /**
     * 解析返回的session
     *
     * @param responseInfo ResponseInfo<String>
     */
    private void parseSession(ResponseInfo responseInfo) {
        // Only the last header of each name is used, and persistKey is read only when a sessionid
        // header is present.
        if (responseInfo != null && null != responseInfo.getLastHeader("sessionid")) {
            String sessionId = responseInfo.getLastHeader("sessionid").getValue();
            UserSession userSession = UserSession.getInstance();
            userSession.init(BaseApplicaton.getApplication());
            // The session is written only when the header is non-empty and differs from the stored
            // one, so an empty header never clears it.
            if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(userSession.getSessionId())) {
                userSession.setSessionId(sessionId);
            }

            if (null != responseInfo.getLastHeader("persistKey")) {
                String persistKey = responseInfo.getLastHeader("persistKey").getValue();
                if (!TextUtils.isEmpty(persistKey) && !persistKey.equals(userSession.getPersistKey())) {
                    userSession.setPersistKey(persistKey);
                }
            }
        }
    }

    /**
     * 解析data内容
     *
     * @param json 需要解析的json
     * @param aClass 解析的类
     * @return List
     */
    private List parser(String json, Class aClass) {
        // Returns null when strict list parsing throws, which formatData takes to mean the data is
        // a single object rather than a list.
        List list = null;
        try {
            list = JsonUtils.parseListStrict(json, aClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected ObjectContainer formatData(ResponseInfo responseInfo) {
        // Headers are applied before the debug check, so they are stored even when test data
        // replaces the body.
        parseSession(responseInfo);
        ObjectContainer objectContainer = new ObjectContainer();
        // In debug mode the reply body is ignored; when onLoadTestData returns null, nothing is
        // posted and null is returned.
        if (isDebug()) {
            objectContainer = onLoadTestData();
            if (objectContainer != null) {
                mHandler.obtainMessage(MSG_SUCCESS, objectContainer).sendToTarget();
            }
        } else {
            // A null result becomes the text "null", which JSONObject rejects, so it ends as the
            // "-1" error below.
            String result = String.valueOf(responseInfo.result);
            LoggerImpl.getInstance().debugFormat(LOG_TAG, "formatData:%s", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString coerces a numeric code, so {"code":1000} yields "1000" and matches the
                // default success value; a missing code throws and is reported as "-1".
                String resCode = jsonObject.getString(KEY_RES_CODE);
                if (VALUE_RES_CODE_SUCCESS.equals(resCode)) {
                    objectContainer.setResponseInfo(responseInfo);
                    if (jsonObject.has(KEY_RES_DATA)) {
                        // When data holds an object or an array, getString returns its JSON text,
                        // which is parsed a second time below.
                        String data = jsonObject.getString(KEY_RES_DATA);
                        //解析第一层json
                        objectContainer.setDataString(data);
                        Class aClass = getClassT();
                        if (aClass != null && jsonObject.has(KEY_RES_DATA)) {
                            List list = null;
                            // Example: data "[{..},{..}]" gives two elements and marks the
                            // container as a list, while "{..}" fails list parsing, leaves list
                            // null and the object branch adds one element. An empty array still
                            // marks the container as a list with zero items.
                            if (!getUseJsonParse()) {
                                try {
                                    list = JSON.parseArray(data, aClass);
                                } catch (Exception e) {
                                    list = parser(data, aClass);
                                }
                            } else {
                                list = parser(data, aClass);
                            }
                            if (list != null) {
                                for (Object o : list) {
                                    objectContainer.add((AbstractBaseObj) o);
                                }
                                objectContainer.setList(true);
                            } else {
                                // When every single-object parse fails, the container keeps only
                                // the data string and success is still posted.
                                if (!getUseJsonParse()) {//数据非集合类型
                                    try {
                                        objectContainer.add((AbstractBaseObj) JSON.parseObject(data, aClass));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            objectContainer.add((AbstractBaseObj) JsonUtils.parseStrict(data, aClass));
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        objectContainer.add((AbstractBaseObj) JsonUtils.parseStrict(data, aClass));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // updateDateBase sees the filled container before onSuccess; a DbException is
                    // only logged and does not stop the success message.
                    try {
                        updateDateBase(objectContainer);
                    } catch (DbException ex) {
                        ex.printStackTrace();
                    }
                    mHandler.obtainMessage(MSG_SUCCESS, objectContainer).sendToTarget();
                } else if (TOKEN_INVALID.equals(resCode) && canRequest() && TokenHelper.refreshToken(false)) {
                    // resend the request after 2 seconds
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TOKEN_INVALID, this), 2000);
                } else {
                    // Also reached for the token-invalid code when canRequest() or
                    // TokenHelper.refreshToken(false) returns false, so that code is then reported
                    // as an ordinary error.
                    if (VALUE_RES_CODE_SESSION_FAIL.equals(resCode)) {//session失效
                        // A reply without the message key throws here and is turned into the "-1"
                        // error by the catch below.
                        String msg = jsonObject.getString(KEY_RES_MESSAGE);
                        mHandler.obtainMessage(MSG_SESSION_FAIL, msg).sendToTarget();
                    } else {
                        String msg = jsonObject.getString(KEY_RES_MESSAGE);
                        Message message = new Message();
                        message.what = MSG_RES_ERROR;
                        // handleMessage reads index 0 as the code and index 1 as the message.
                        message.obj = new String[]{resCode, msg};
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON failure reaches the hooks as code "-1", with a fixed retry prompt as
                // its message.
                Message message = new Message();
                message.what = MSG_RES_ERROR;
                message.obj = new String[]{"-1", "请求失败,请重试"};
                mHandler.sendMessage(message);
            }
        }
        // On every error path the returned container is empty; the outcome is carried by the
        // posted message.
        return objectContainer;
    }

    @Override
    protected Class getClassT() {
        return aClass;
    }

    public boolean getShowResError() {
        return showResError;
    }

    public boolean getUseJsonParse() {
        return userJsonParse;
    }

    /**
     * Called for every MSG_RES_ERROR just before onResError, including the time-error case that
     * shows a dialog.
     */
    protected void handlerOther(String resCode, String msg) {
    }

    /**
     * Returning true makes formatData deliver onLoadTestData instead of the reply.
     */
    protected boolean isDebug() {
        return false;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // Failures are told apart only by exception names inside s; with showResError false
        // nothing is shown and no other hook here is called.
        if (getShowResError()) {//显示异常,不同异常提示不同
            if (s.contains("UnknownHostException") || s.contains("HttpHostConnectException")) {//网络异常
                ToastUtils.showToastRes(R.string.net_error);
            } else if (s.contains("ConnectTimeoutException")) {
                ToastUtils.showToastRes(R.string.net_time_out);
            } else {
                // Example: exception code 404 and s "Not Found" give the text "404Not Found"
                // inside the toast.
                String message = "";
                if (e != null) {
                    message += e.getExceptionCode();
                }
                message += s;
                ToastUtils.showToast("网络访问失败，错误代码（" + message + "）");
            }
        }
    }

    /**
     * 调试模式下使用的测试数据
     */
    protected ObjectContainer<AbstractBaseObj> onLoadTestData() {
        // The default null means debug mode delivers no result.
        return null;
    }

    protected void onResError(String code, String msg) {

    }

    protected void onSessionFail(String msg) {

    }


    /**
     * Must be set before the reply arrives for formatData to build objects.
     */
    public void setClass(Class aClass) {
        this.aClass = aClass;
    }

    public void setShowResError(boolean showResError) {
        this.showResError = showResError;
    }

    public void setUseJsonParse(boolean userJsonParse) {
        this.userJsonParse = userJsonParse;
    }

    /**
     * Turns the messages formatData posts into calls on the callback's hooks, so those hooks run
     * on the handler's thread.
     */
    protected static class NetRequestCallBackHandler extends Handler {

        /**
         * Static, so all callbacks share one time-error dialog. It is rebuilt after it is dismissed
         * or when the top activity changes, otherwise only re-shown when it is not already showing.
         */
        private static AlertDialog dialog;
        /**
         * Weakly holds the activity the shared dialog was built on; a different top activity
         * forces a rebuild on the new one.
         */
        private static WeakReference<Object> dialogActivity;
        private WeakReference<AbsNetRequestCallback> mWeakReference;
        private AbsNetRequestCallback mAbsNetRequestCallBack;

        public NetRequestCallBackHandler(AbsNetRequestCallback absNetRequestCallBack) {
            mWeakReference = new WeakReference<>(absNetRequestCallBack);
            mAbsNetRequestCallBack = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            String resCode;
            String message;
            String[] object;
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (mAbsNetRequestCallBack != null) {
                        mAbsNetRequestCallBack.onSuccess((ObjectContainer) msg.obj);
                    }
                    LoggerImpl.getInstance().debug(LOG_TAG, "MSG_SUCCESS");
                    break;
                case MSG_SESSION_FAIL:
                    message = (String) msg.obj;
                    mAbsNetRequestCallBack.onSessionFail(message);
                    LoggerImpl.getInstance().debug(LOG_TAG, "MSG_SESSION_FAIL");
                    break;
                case MSG_RES_ERROR:
                    object = (String[]) msg.obj;
                    resCode = object[0];//错误代码
                    message = object[1];//错误文字
                    // A wrong device clock is shown as a dialog that leads to the date settings
                    // instead of a toast; handlerOther and onResError still run afterwards.
                    if (TIME_INVALID.equals(resCode)) {//时间错误
                        try {
                            // The || short-circuits, so dialogActivity is read only when dialog
                            // exists, and both are set together just below.
                            if (dialog == null || dialogActivity.get() != BaseActivity.getTopActivity()) {
                                dialogActivity = new WeakReference<Object>(BaseActivity.getTopActivity());
                                AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.getTopActivity())
                                        .setTitle("提示")
                                        .setMessage("您当前手机的时间有误，校正后即可正常访问")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(DialogInterface dialog, int which) {
                                                VdsAgent.onClick(this, dialog, which);
                                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                BaseActivity.getTopActivity().startActivity(intent);
                                            }
                                        });
                                dialog = VdsAgent.showAlertDialogBuilder(alert);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        // Clears the field only if it still holds this dialog, so
                                        // an older dialog dismissed after a rebuild does not drop
                                        // the newer one.
                                        if (dialog == d) {
                                            dialog = null;
                                        }
                                    }
                                });
                            } else if (!dialog.isShowing()) {
                                VdsAgent.showDialog(dialog);
                            }
                        } catch (Exception e) {
                            // If building or showing the dialog throws, the server message is
                            // toasted instead.
                            ToastUtils.postToast(message, false);
                        }
                    } else if (mAbsNetRequestCallBack.getShowResError() && !TextUtils.isEmpty(message) && !VALUE_RES_CODE_ODER_SUBMITTED.equals(resCode)) {//非静默模式且消息不为空
                        ToastUtils.postToast(message, false);
                    }
                    mAbsNetRequestCallBack.handlerOther(resCode, message);
                    mAbsNetRequestCallBack.onResError(resCode, message);
                    LoggerImpl.getInstance().debug(LOG_TAG, "MSG_RES_ERROR");
                    break;
                // msg.obj is the callback itself, posted 2000 ms after the token refresh reported
                // success; its client resends the request, and the reply comes back through
                // formatData.
                case MSG_TOKEN_INVALID:// token refresh
                    ((AbsNetRequestCallback) msg.obj).client.reSend();
                    break;
                default:
                    break;
            }
        }
    }
}
