package com.galravia.decoratehouse.anim;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Like ImageLoader.getImageListener, and plays the animation on the view each time the loaded
 * image is set.
 */
public class AnimImageListener implements ImageLoader.ImageListener {

    ImageView view;
    int defaultImageResId;
    int errorImageResId;
    Animation animation;

    public AnimImageListener(ImageView view, int defaultImageResId, int errorImageResId, Animation animation) {
        this.view = view;
        this.defaultImageResId = defaultImageResId;
        this.errorImageResId = errorImageResId;
        this.animation = animation;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (errorImageResId != 0) {
            view.setImageResource(errorImageResId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley first answers with a null bitmap while the image loads: the default shows until
        // then.
        if (response.getBitmap() != null) {
            view.setImageBitmap(response.getBitmap());
            view.startAnimation(animation);
        } else if (defaultImageResId != 0) {
            view.setImageResource(defaultImageResId);
        }
    }
}
