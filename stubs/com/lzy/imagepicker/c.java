package com.lzy.imagepicker;

/** Stand-in for the image picker library's settings under the other name that the code calls (c.a() = getInstance). */
public class c extends ImagePicker {
    public static c a() {
        return (c) INSTANCE;
    }
}
