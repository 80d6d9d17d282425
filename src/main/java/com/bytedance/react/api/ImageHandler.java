/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

import com.bytedance.react.api.model.ImageInfo;

import java.util.List;

public interface ImageHandler {
    void showGallery(List<ImageInfo> images, int index);
    void saveImage(String url);
}
