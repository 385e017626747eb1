// Stand-in for the Tencent IM SDK's V2TIMImageElem, an image message's content: the file to upload, then the uploaded image.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    final String path;
    /**
     * Holds one image here; the SDK lists the original, large and thumbnail images.
     */
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        final String uuid;

        V2TIMImage(String uuid) {
            this.uuid = uuid;
        }

        public String getUUID() {
            return uuid;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            IMServer.getInstance().download(uuid, path, callback);
        }
    }
}
