// Stand-in for the Tencent IM SDK's V2TIMImageElem, an image message's content: the file to upload, then the uploaded image.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    final String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        /** The original image, the only one that this stand-in keeps. */
        static final int TYPE_ORIGIN = 0;

        final String uuid;
        final int type;
        final int size;
        final int width;
        final int height;

        V2TIMImage(String uuid, int type, int size, int width, int height) {
            this.uuid = uuid;
            this.type = type;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public String getUUID() {
            return uuid;
        }

        public int getType() {
            return type;
        }

        public int getSize() {
            return size;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            IMServer.getInstance().download(uuid, path, callback);
        }
    }
}
