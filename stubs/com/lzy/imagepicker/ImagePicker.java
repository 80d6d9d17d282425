package com.lzy.imagepicker;

import com.lzy.imagepicker.view.CropImageView;

/**
 * Stand-in for the image picker library's settings (com.lzy.imagepicker, not served; the code also names it c).
 * One instance keeps what is set; the pick screen (ui.ImageGridActivity) hands back what it was given.
 */
public class ImagePicker {
    static final ImagePicker INSTANCE = new c();

    private int selectLimit = 9;
    private boolean multiMode = true;
    private boolean crop;
    private boolean showCamera;
    private boolean saveRectangle;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth, focusHeight, outputX, outputY;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** The selection limit. */
    public int c() { return selectLimit; }

    public void a(int limit) { selectLimit = limit; }

    public void c(boolean multiMode) { this.multiMode = multiMode; }

    public void b(boolean crop) { this.crop = crop; }

    public void d(boolean showCamera) { this.showCamera = showCamera; }

    public void a(boolean saveRectangle) { this.saveRectangle = saveRectangle; }

    public void a(CropImageView.Style style) { this.style = style; }

    public void d(int focusWidth) { this.focusWidth = focusWidth; }

    public void e(int focusHeight) { this.focusHeight = focusHeight; }

    public void b(int outputX) { this.outputX = outputX; }

    public void c(int outputY) { this.outputY = outputY; }
}
