package com.zhihu.matisse.internal.entity;

/** Stand-in for the media picker library's rejection (com.zhihu.matisse, not served): why an item can't be picked. */
public class IncapableCause {
    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}
