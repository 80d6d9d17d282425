package com.lzy.imagepicker.bean;

import java.io.File;
import java.io.Serializable;

/** Stand-in for the image picker library's picked image (com.lzy.imagepicker, not served): its file. */
public class ImageItem implements Serializable {
    public File path;

    public ImageItem(File path) {
        this.path = path;
    }
}
