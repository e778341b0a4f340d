/** Stand-in for the Sobot customer-service chat SDK: no chat session is ever open, so there is nothing to exit. */
package com.sobot.chat;

import android.content.Context;

public class SobotApi {

    public static void exitSobotChat(Context context) {
    }
}
