package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the image picker library's pick screen (com.lzy.imagepicker, not served). There is no gallery:
 * it answers at once with the images put in its intent under "extra_result_items", or with nothing (canceled).
 */
public class ImageGridActivity extends Activity {
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_RESULT_ITEMS)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_ITEMS, getIntent().getSerializableExtra(EXTRA_RESULT_ITEMS)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
