package com.galravia.decoratehouse.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * A short pulse that draws the eye to a view whose value just changed: it swells and fades a
 * little from its centre, then returns.
 */
public class RippleAnimation {

    public static void startAnimation(View view) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.4f);
        alpha.setRepeatCount(1);
        alpha.setRepeatMode(Animation.REVERSE);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(200);
        view.startAnimation(set);
    }
}
