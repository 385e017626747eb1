// Stand-in for the Tencent IM SDK's V2TIMMessageReceipt, a read receipt; this stand-in sends none.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
}
