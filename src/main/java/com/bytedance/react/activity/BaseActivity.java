/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.react.utils.ImmersedStatusBarHelper;

/** The SDK's page host: applies the subclass's status bar config and keeps its content view. */
public class BaseActivity extends Activity {
    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersedStatusBarHelper.apply(this, getImmersedStatusBarConfig());
    }

    @Override
    public void onContentChanged() {
        ViewGroup content = findViewById(android.R.id.content);
        contentView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
        super.onContentChanged();
    }

    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
    }
}
