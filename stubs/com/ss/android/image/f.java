package com.ss.android.image;

/**
 * Stand-in for the vendor image library's caller context (obfuscated name f, not served): tells
 * the kind of an image request, 1 or 0 (reported to the image stats), any other value not
 * reported.
 */
public interface f {
    int a(String url);
}
