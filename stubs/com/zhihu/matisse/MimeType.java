package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the media picker library's media types (com.zhihu.matisse, not served). */
public enum MimeType {
    JPEG, PNG, MP4, MPEG, AVI;

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MP4, MPEG, AVI);
    }
}
