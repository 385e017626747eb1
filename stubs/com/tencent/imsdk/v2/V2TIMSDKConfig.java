// Stand-in for the Tencent IM SDK's V2TIMSDKConfig, the SDK's settings.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    /** This stand-in writes no log, so the level is not kept. */
    public void setLogLevel(int logLevel) {
    }
}
