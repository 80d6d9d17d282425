// Stand-in for the networking fork's name-value pair (com.ss.android.http.legacy.a.c, not served): one form field.
package com.ss.android.http.legacy.a;

public class c {
    private final String name;
    private final String value;

    public c(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
