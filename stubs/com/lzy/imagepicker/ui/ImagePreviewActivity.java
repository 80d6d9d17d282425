/*
 * Shows just the one image, unlike the library's preview, which pages through all items with
 * selection controls.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import com.lzy.imagepicker.bean.ImageItem;
import java.util.List;

/**
 * Stand-in for the image picker library's preview screen (com.lzy.imagepicker, not served): it shows the image at
 * "selected_image_position" of "extra_image_items".
 */
public class ImagePreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        setContentView(view);
        Object items = getIntent().getSerializableExtra("extra_image_items");
        int position = getIntent().getIntExtra("selected_image_position", 0);
        if (items instanceof List && position >= 0 && position < ((List<?>) items).size()) {
            Object item = ((List<?>) items).get(position);
            if (item instanceof ImageItem && ((ImageItem) item).path != null) {
                view.setImageURI(Uri.fromFile(((ImageItem) item).path));
            }
        }
    }
}
