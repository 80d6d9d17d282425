// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served on Maven Central; names as the app calls them.
// A refresh header (obfuscated name g).
package com.scwang.smartrefresh.layout.a;

public interface g extends h {
}
