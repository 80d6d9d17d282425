// Stand-in for the networking fork's header (com.bytedance.retrofit2.a.b, not served): a name and a value.
package com.bytedance.retrofit2.a;

public final class b {
    private final String name;
    private final String value;

    public b(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The header's name. */
    public String a() {
        return name;
    }

    /** The header's value. */
    public String b() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
