package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.zhihu.matisse.Matisse;

/**
 * Stand-in for the media picker library's pick screen (com.zhihu.matisse, not served). There is no gallery: it
 * answers at once with the paths put in its intent under Matisse.EXTRA_RESULT_SELECTION_PATH, or with nothing.
 */
public class MatisseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(Matisse.EXTRA_RESULT_SELECTION_PATH)) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH,
                    getIntent().getStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
