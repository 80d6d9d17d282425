package com.zhihu.matisse.internal.entity;

/** Stand-in for the media picker library's media item (com.zhihu.matisse, not served): e = duration in ms. */
public class Item {
    public final String path;
    public final long e;

    public Item(String path, long duration) {
        this.path = path;
        this.e = duration;
    }
}
