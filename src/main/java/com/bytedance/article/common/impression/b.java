package com.bytedance.article.common.impression;

/**
 * A group of impressions, handed on together; a() is its key.
 */
public abstract class b {
    public abstract String a();
}
