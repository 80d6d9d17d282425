/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/** The picture shown while a page's bundle loads, flashing until the page hides it. */
public class LoadingFlashView extends ImageView {
    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingImageRes(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        }
    }

    public void ensureAnim() {
        if (getAnimation() == null) {
            AlphaAnimation flash = new AlphaAnimation(1f, 0.3f);
            flash.setDuration(600);
            flash.setRepeatCount(Animation.INFINITE);
            flash.setRepeatMode(Animation.REVERSE);
            startAnimation(flash);
        }
    }
}
