// Stand-in for the Tencent IM SDK's V2TIMSDKListener, told how the connection to the IM server goes.
package com.tencent.imsdk.v2;

/**
 * No onKickedOffline or onUserSigExpired here, unlike the SDK.
 */
public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }
}
