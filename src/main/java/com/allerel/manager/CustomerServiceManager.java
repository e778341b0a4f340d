package com.allerel.manager;

import android.content.Context;
import android.content.Intent;

import com.allerel.obj.UserEntity;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the customer-service chat (Meiqia): sends who asks and from which screen, then shows the
 * conversation.
 */
public class CustomerServiceManager {

    public static void startChat(Context context, String source) {
        startChat(new HashMap<String, String>(), context, source);
    }

    /**
     * clientInfo gets the entry screen and, when a user is signed in, the user's name, avatar,
     * channel and phone.
     */
    public static void startChat(Map<String, String> clientInfo, final Context context, String source) {
        if (!clientInfo.containsKey("入口")) {
            clientInfo.put("入口", source);
        }
        UserEntity user = UserManager.getInstance().getUser();
        if (user != null) {
            clientInfo.put("name", user.getUserName());
            clientInfo.put("avatar", user.getUserAvatar());
            clientInfo.put("source", DeviceUtils.getChannelInfo(context));
            clientInfo.put("tel", user.getPhone());
        }
        com.meiqia.core.a_2.a(context).a(clientInfo, new com.meiqia.core.d.c() {
            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(message);
            }

            @Override
            public void onSuccess() {
                context.startActivity(new Intent(context, MQConversationActivity.class));
            }
        });
    }
}
