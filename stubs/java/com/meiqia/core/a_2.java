/**
 * Stand-in for the Meiqia customer-service chat SDK (its manager, under the obfuscated name the app
 * calls): there is no chat service, so the visitor's details are sent nowhere and the callback is
 * told they were taken, which opens the (empty) chat screen.
 */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.d.c;

import java.util.Map;

public class a_2 {

    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Sets the visitor's details (name, avatar, tel, ...). */
    public void a(Map<String, String> clientInfo, c callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
