// Stand-in for the Tencent IM SDK's V2TIMCallback, called once when an operation without a result ends.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
