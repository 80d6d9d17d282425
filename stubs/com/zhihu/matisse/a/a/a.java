package com.zhihu.matisse.a.a;

/** Stand-in for the media picker library's image loader (com.zhihu.matisse, not served): there is no grid to load. */
public class a {
}
