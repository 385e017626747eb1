// Stand-in for the Tencent IM SDK's V2TIMElem, a message's content.
package com.tencent.imsdk.v2;

/**
 * V2ProgressInfo has no getCurrentSize or getTotalSize here.
 */
public class V2TIMElem {
    /** A download's progress; this stand-in reports none. */
    public static class V2ProgressInfo {
    }
}
