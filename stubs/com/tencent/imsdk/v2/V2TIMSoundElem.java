// Stand-in for the Tencent IM SDK's V2TIMSoundElem, a sound message's content: the file to upload, then the uploaded sound.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    final String path;
    final int duration;
    String uuid;

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getUUID() {
        return uuid;
    }

    public int getDuration() {
        return duration;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        IMServer.getInstance().download(uuid, path, callback);
    }
}
