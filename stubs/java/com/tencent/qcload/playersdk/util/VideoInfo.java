/** Stand-in for the Tencent qcload player SDK (obfuscated; names as the app uses them): one source of a video. */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
    /** The stream url. */
    public String a;
    /** The stream type. */
    public VideoType b;
    /** The quality's label. */
    public String c;

    public enum VideoType {
        MP4, HLS
    }
}
