// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served on Maven Central; names as the app calls them.
// The kernel (obfuscated name i) handed to a header or footer when it is set up.
package com.scwang.smartrefresh.layout.a;

public interface i {
    j a();
}
