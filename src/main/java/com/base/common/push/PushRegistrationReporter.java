/*
 * Sends the device's push registration id as a JSON body with a single registrationId property to
 * the given url, and does nothing when the push library reports no id yet.
 */
package com.base.common.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;

public class PushRegistrationReporter {
    public PushRegistrationReporter() {
    }

    public static void report(Context context, String url) {
        try {
            String registrationId = JPushInterface.getRegistrationID(context);
            if(!TextUtils.isEmpty(registrationId)) {
                JsonObject json = new JsonObject();
                json.addProperty("registrationId", registrationId);
                // The response is ignored; any exception thrown while reading the id or building
                // and starting the request is only printed.
                NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(json)).send(url, new AbsNetRequestCallback() {
                    @Override
                    protected void onSuccess(ObjectContainer response) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
