// Stand-in for the Tencent IM SDK's V2TIMCustomElem, a custom message's data.
package com.tencent.imsdk.v2;

/**
 * No description or extension here, unlike the SDK.
 */
public class V2TIMCustomElem extends V2TIMElem {
    final byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
