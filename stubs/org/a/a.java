// Stand-in for the networking fork's second Cronet depend manager (org.a.a, not served): keeps the app's adapter.
package org.a;

public final class a {
    private static final a INSTANCE = new a();
    private com.bytedance.ttnet.a.a adapter;

    public static a a() {
        return INSTANCE;
    }

    public void a(com.bytedance.ttnet.a.a adapter) {
        this.adapter = adapter;
    }
}
