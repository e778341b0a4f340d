/** Stand-in for the Meiqia customer-service chat SDK: its chat screen, which opens empty since there is no chat service. */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;

public class MQConversationActivity extends Activity {
}
