/** Stand-in for the Tencent qcload player SDK (obfuscated name the app uses): told when the player asks to enter or leave full screen. */
package com.tencent.qcload.playersdk.ui;

public interface d {
    void OnChange();
}
