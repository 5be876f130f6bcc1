/*
 * Image listener that puts a loaded bitmap, or a fallback resource, into an ImageView only while
 * the view's tag still equals this listener's URL. The constructor tags the view with the URL.
 * When a recycled view is given a newer listener, results for the older URL no longer match and
 * are dropped. A resource id of 0 means no fallback image.
 */
package com.galravia.decoratehouse;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class RectifyImageListener implements ImageLoader.ImageListener {

    ImageView view;
    int defaultImageResId;
    int errorImageResId;
    String url;

    public RectifyImageListener(ImageView view, String url, int defaultImageResId, int errorImageResId) {
        super();
        this.view = view;
        this.url = url;
        this.defaultImageResId = defaultImageResId;
        this.errorImageResId = errorImageResId;
        view.setTag(url);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error for a URL the view no longer shows is ignored, as is any error when no error
        // image is set.
        if (view.getTag().equals(url) && errorImageResId != 0)
            view.setImageResource(errorImageResId);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (view.getTag().equals(url)) {
            // With Volley's ImageLoader, an immediate callback for an uncached image carries a
            // null bitmap, so the default image is shown until the real one arrives.
            if (response.getBitmap() != null) {
                view.setImageBitmap(response.getBitmap());
            } else if (defaultImageResId != 0) {
                view.setImageResource(defaultImageResId);
            }
        }
    }

}
