// Stand-in for the Tencent IM SDK's V2TIMGroupMemberInfo, a group member; this stand-in has no groups.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
}
