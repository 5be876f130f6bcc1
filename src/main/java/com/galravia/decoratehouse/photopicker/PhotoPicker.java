/*
 * Collects the picker's options in a builder and hands them to PhotoPickerActivity as intent
 * extras under keys the activity reads back. The defaults are nine photos, the camera cell shown,
 * GIFs hidden and preview on, and the activity applies the same defaults when an extra is absent.
 * start is called on an activity, which later receives the result in onActivityResult under the
 * given request code.
 */
package com.galravia.decoratehouse.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder that opens {@link PhotoPickerActivity}. The picker returns RESULT_OK with the chosen
 * file paths as the ArrayList&lt;String&gt; extra {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPicker {

    /**
     * Public because callers read the result under this key; the extra keys below are
     * package-private because only the picker reads them.
     */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_PHOTO_COUNT = "PHOTO_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int photoCount = 9;
        private boolean showCamera = true;
        private boolean showGif = false;
        private boolean previewEnabled = true;

        /**
         * Each setter returns the builder, so calls chain, for example
         * builder().setPhotoCount(3).start(activity, 1).
         */
        public Builder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        /**
         * The options are copied into the intent here, so changing the builder afterwards does not
         * affect a picker already started.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_PHOTO_COUNT, photoCount);
            intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            intent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
