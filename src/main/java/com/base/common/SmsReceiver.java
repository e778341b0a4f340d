/*
 * Listens for incoming SMS through one receiver registered at runtime on the top activity, and
 * forwards each message from the watched number to a single static callback. register with a
 * callback asks for RECEIVE_SMS, swaps in the callback and registers the receiver only on first
 * use; register(null) clears the callback and unregisters. All state is static, so a later
 * register replaces the earlier callback rather than adding one.
 */
package com.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.base.common.gui.activity.BaseActivity;

public class SmsReceiver extends BroadcastReceiver {
    private static SmsCallBack callBack;
    private static SmsReceiver instance;
    private static Context registeredContext;

    public static void requestPermission(){
        // Only starts the request; register carries on at once whether or not it is granted.
        if(!BaseActivity.getTopActivity().hasPermission("android.permission.RECEIVE_SMS")){
            BaseActivity.getTopActivity().requestPermissionsIfNeeded(new String[]{"android.permission.RECEIVE_SMS"});
        }
    }

    /**
     * 注册短信
     *
     * @param callBack 回调
     *                 必须通知清单文件
     *                 <!-- 短信接收权限 -->
     *                 <uses-permission android:name="android.permission.RECEIVE_SMS" />
     */
    public static void register(SmsCallBack callBack) {
        try {
            requestPermission();
            if (callBack != null) {
                SmsReceiver.callBack = callBack;
                if (instance == null) {
                    instance = new SmsReceiver();
                    // 优先级设置,数值越大,优先级越高
                    IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                    filter.setPriority(Integer.MAX_VALUE);
                    // Kept so that unregistering uses the same context the receiver was registered
                    // on.
                    registeredContext = BaseActivity.getTopActivity();
                    registeredContext.registerReceiver(instance, filter);
                }
            } else {
                SmsReceiver.callBack = null;
                // Calling register(null) when nothing is registered throws, and the catch
                // only logs it.
                registeredContext.unregisterReceiver(instance);
                instance = null;
                registeredContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Copied to a local so a register(null) during delivery cannot null it between the
            // check and the calls.
            SmsCallBack callBack = SmsReceiver.callBack;
            if (callBack != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each PDU is decoded on its own, so a multipart message calls message() once
                    // per part.
                    Object[] objects = (Object[]) bundle.get("pdus");
                    for (Object object : objects) {
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);
                        if (sms != null) {
                            // A null number accepts every sender; otherwise the match is exact
                            // string equality, so a country prefix present on only one side means
                            // no match.
                            if (callBack.getPhoneNum() == null || sms.getDisplayOriginatingAddress().equals(callBack.getPhoneNum())) {
                                callBack.message(sms);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SmsCallBack {
        /**
         * 短信到来
         *
         * @param message 短信内容
         */
        void message(SmsMessage message);

        /**
         * 监听的手机号
         */
        String getPhoneNum();
    }
}
