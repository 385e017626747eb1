// Stand-in for the Tencent IM SDK's V2TIMUserFullInfo, a user's full profile.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    /**
     * Nothing here sets role or level, so both read 0.
     */
    int role;
    int level;

    public int getRole() {
        return role;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "V2TIMUserFullInfo{userID=" + userID + ", nickName=" + nickName + ", faceUrl=" + faceUrl
                + ", role=" + role + ", level=" + level + "}";
    }
}
