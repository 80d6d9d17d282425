/*
 * Unlike the picker library, which applies them to its gallery, d ignores every setting stored in
 * Selection, filters included.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import com.zhihu.matisse.ui.MatisseActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the media picker library (com.zhihu.matisse, not served). from(fragment).choose(types), the
 * settings, then d(requestCode) starts the pick screen (ui.MatisseActivity) for a result; obtainPathResult reads
 * the picked paths from that result.
 */
public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public Selection choose(Set<MimeType> types) {
        return new Selection(fragment, types);
    }

    /** The settings of one pick. */
    public static final class Selection {
        private final Fragment fragment;
        private final Set<MimeType> types;
        private final List<com.zhihu.matisse.b.a> filters = new ArrayList<>();
        private boolean countable;
        private int maxSelectable = 1;
        private int gridSize;
        private int orientation;
        private float thumbnailScale = 0.5f;
        private com.zhihu.matisse.a.a.a imageEngine;

        Selection(Fragment fragment, Set<MimeType> types) {
            this.fragment = fragment;
            this.types = types;
        }

        public Selection a(boolean countable) { this.countable = countable; return this; }

        public Selection a(int maxSelectable) { this.maxSelectable = maxSelectable; return this; }

        public Selection c(int gridSize) { this.gridSize = gridSize; return this; }

        public Selection b(int orientation) { this.orientation = orientation; return this; }

        public Selection thumbnailScale(float scale) { thumbnailScale = scale; return this; }

        public Selection imageEngine(com.zhihu.matisse.a.a.a engine) { imageEngine = engine; return this; }

        public Selection addFilter(com.zhihu.matisse.b.a filter) { filters.add(filter); return this; }

        /** Starts the pick screen for a result with this request code. */
        public void d(int requestCode) {
            fragment.startActivityForResult(new Intent(fragment.getContext(), MatisseActivity.class), requestCode);
        }
    }
}
