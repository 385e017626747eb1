// Stand-in for the Tencent IM SDK's V2TIMSendCallback, a send's result with its upload progress in percent.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
