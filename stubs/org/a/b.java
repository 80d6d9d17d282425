// Stand-in for the networking fork's Cronet depend manager (org.a.b, not served): keeps the app's adapter.
package org.a;

public final class b {
    private static final b INSTANCE = new b();
    private com.bytedance.ttnet.a.a adapter;

    public static b a() {
        return INSTANCE;
    }

    public void setAdapter(com.bytedance.ttnet.a.a adapter) {
        this.adapter = adapter;
    }
}
