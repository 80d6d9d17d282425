package com.lzy.imagepicker.view;

/** Stand-in for the image picker library's crop view (com.lzy.imagepicker, not served): its crop styles only. */
public final class CropImageView {
    private CropImageView() {}

    public enum Style { RECTANGLE, CIRCLE }
}
