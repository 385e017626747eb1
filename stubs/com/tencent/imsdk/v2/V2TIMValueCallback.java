// Stand-in for the Tencent IM SDK's V2TIMValueCallback, called once with an operation's result or its error.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
