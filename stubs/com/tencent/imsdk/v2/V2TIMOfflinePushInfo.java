// Stand-in for the Tencent IM SDK's V2TIMOfflinePushInfo, the push notification that a sent message carries.
package com.tencent.imsdk.v2;

/**
 * Keeps only desc; no title or ext here.
 */
public class V2TIMOfflinePushInfo {
    private String desc;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
