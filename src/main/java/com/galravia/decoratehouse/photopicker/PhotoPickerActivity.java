/*
 * The grid draws on two lists: photos, the paths found in MediaStore plus new camera shots at the
 * front, and selected, the chosen paths in the order they were picked. selected and the pending
 * camera file path survive recreation through the saved state. PhotoAdapter shifts every photo
 * position by one when the camera cell is shown. Thumbnails are decoded on a pool of two threads,
 * cached in memory by path and posted back to the main thread. Tapping a mark toggles selection up
 * to maxCount, and done returns selected.
 */
package com.galravia.decoratehouse.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.decoratehouse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid of the device's images (MediaStore file paths), a camera cell first when asked for. The
 * user selects up to the photo count; done returns RESULT_OK with the selected paths. When reading
 * images still needs the runtime permission, it is asked for and the picker finishes with
 * {@link #RESULT_PERMISSION} once granted (the caller starts it again), RESULT_CANCELED if refused.
 */
public class PhotoPickerActivity extends Activity {

    /**
     * RESULT_FIRST_USER + 1 keeps this code apart from RESULT_OK and RESULT_CANCELED, so the
     * caller can tell it should start the picker again now that reading is granted.
     */
    public static final int RESULT_PERMISSION = RESULT_FIRST_USER + 1;

    /**
     * Request codes for the two permission prompts and the camera intent; the callbacks branch on
     * them.
     */
    private static final int REQUEST_READ_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final int COLUMNS = 4;

    private int maxCount;
    private boolean showCamera;
    private boolean showGif;
    private boolean previewEnabled;

    /**
     * photos is final and only grows. selected may be replaced by the saved copy in onCreate.
     */
    private final ArrayList<String> photos = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * Path of the file the camera writes into; it is set only once the camera has started and
     * cleared when the camera's result arrives.
     */
    private String cameraPath;

    private Button done;
    private PhotoAdapter adapter;
    /**
     * Width of one grid column in pixels, used as the target size when thumbnails are decoded.
     */
    private int cellSize;

    /**
     * Created on the main thread, so decode results posted to it update views on the main thread.
     */
    private final Handler handler = new Handler();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Entries are counted in bitmap bytes, so the cache holds at most 8 MiB of thumbnails, about
     * 32 bitmaps of 256 KiB each, and drops the least recently used first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(PhotoPicker.EXTRA_PHOTO_COUNT, 9);
        showCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        showGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        previewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        if (savedInstanceState != null) {
            // Restores the choices and any pending camera file when the activity is recreated, for
            // example after a rotation.
            selected = savedInstanceState.getStringArrayList("selected");
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        // A 1080-pixel-wide screen gives 270-pixel cells.
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        findViewById(R.id.photopicker_back).setOnClickListener(v -> finish());
        done = (Button) findViewById(R.id.photopicker_done);
        done.setOnClickListener(v -> {
            Intent data = new Intent();
            // The paths come back in the order they were selected, which matches the numbers on
            // the marks.
            data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected);
            setResult(RESULT_OK, data);
            finish();
        });
        GridView grid = (GridView) findViewById(R.id.photopicker_grid);
        grid.setNumColumns(COLUMNS);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        // Sets the count text once up front and leaves the button disabled while nothing is
        // selected.
        updateDone();

        // API 33 and later use the images-only media permission and older releases the storage
        // one. Below API 23 permissions are granted at install, so no prompt is needed.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // The grid stays empty while the prompt is open; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(new String[] { permission }, REQUEST_READ_PERMISSION);
        } else {
            loadPhotos();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", selected);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onDestroy() {
        // Stops the decode threads; queued decodes do not run.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the prompt is interrupted, counts as refused.
        boolean granted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_READ_PERMISSION) {
            // The picker does not load photos after a grant; it finishes so the caller can start
            // it again with the permission in place.
            setResult(granted ? RESULT_PERMISSION : RESULT_CANCELED);
            finish();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (granted) {
                // The camera opens only after the grant; a refusal shows a toast and leaves the
                // selection as it was.
                openCamera();
            } else {
                Toast.makeText(this, R.string.photopicker_camera_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Image file paths from MediaStore, newest first; GIFs only when showGif. */
    private void loadPhotos() {
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
        // Each row holds the file path and the MIME type; sorting on DATE_ADDED descending puts
        // the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Without a cursor the grid shows only the camera cell, if that is enabled.
        if (cursor == null) {
            return;
        }
        try {
            int data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int mime = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(data);
                // Skips rows with no path, GIFs unless showGif is set, and paths whose file no
                // longer exists.
                if (path == null || (!showGif && "image/gif".equals(cursor.getString(mime)))
                        || !new File(path).exists()) {
                    continue;
                }
                photos.add(path);
            }
        } finally {
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        // With 2 of 9 chosen, the resource is formatted with 2 and 9.
        done.setText(getString(R.string.photopicker_done, selected.size(), maxCount));
        done.setEnabled(!selected.isEmpty());
    }

    private void toggle(String path) {
        // Tapping a selected path removes it, which renumbers the marks of later selections.
        // Adding is refused with a toast once maxCount paths are selected.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.photopicker_over_max, maxCount),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // The whole grid is notified because the number on every mark may shift.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void onCameraClick() {
        // The full-selection check comes first, so a full selection leads to neither the camera
        // permission prompt nor the camera.
        if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.photopicker_over_max, maxCount),
                    Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    /** Captures into a file of the app's own storage, handed to the camera through FileProvider. */
    private void openCamera() {
        // Uses the app's external pictures directory and falls back to internal files when
        // external storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "pictures");
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority has to match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".photopicker.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write to the provider URI and read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
            // Recorded only after startActivityForResult succeeds, so a missing camera app leaves
            // no pending path.
            cameraPath = file.getAbsolutePath();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photopicker_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code, or arriving with no pending capture, are ignored.
        if (requestCode != REQUEST_CAMERA || cameraPath == null) {
            return;
        }
        File file = new File(cameraPath);
        // A zero-length file counts as no capture. A cancelled or empty capture has its file
        // deleted, so no empty image is left behind.
        if (resultCode == RESULT_OK && file.length() > 0) {
            // The shot goes to the front of photos, right after the camera cell, and is selected
            // only if the selection still has room.
            photos.add(0, cameraPath);
            if (selected.size() < maxCount) {
                selected.add(cameraPath);
            }
            adapter.notifyDataSetChanged();
            updateDone();
        } else {
            file.delete();
        }
        // Cleared so a later result cannot reuse this path.
        cameraPath = null;
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least size px. */
    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For a 4000x3000 image and size 270, the sample size goes 2 (2000x1500), 4 (1000x750), 8
        // (500x375) and stops there, because 16 would give a width of 250, below 270. An
        // unreadable file fails both decodes, and null is returned.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Shows the cached thumbnail or decodes it off the main thread; the tag drops stale results. */
    private void loadThumbnail(final ImageView view, final String path) {
        // The tag is set before anything else, so a decode still running for this view's previous
        // path sees the mismatch and does not overwrite the image.
        view.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        // The placeholder covers a recycled cell's old image while the new one decodes.
        view.setImageResource(R.drawable.ic_placeholder);
        executor.execute(() -> {
            final Bitmap decoded = decode(path, cellSize);
            handler.post(() -> {
                // A failed decode leaves the placeholder and caches nothing.
                if (decoded == null) {
                    return;
                }
                // The cache is only written on the main thread.
                cache.put(path, decoded);
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(decoded);
                }
            });
        });
    }

    private class PhotoAdapter extends BaseAdapter {

        /**
         * The offset is 1 when the camera cell takes position 0, otherwise 0; photo positions map
         * to photos at position minus the offset.
         */
        private int offset() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return photos.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // With the camera shown, position 0 gives null for the camera cell and position 3
            // gives photos.get(2).
            return position < offset() ? null : photos.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep camera and photo cells from being recycled into each other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.photopicker_item_camera, parent, false);
                    // The listener is attached only at inflation, since this view is reused only
                    // for the camera cell.
                    convertView.setOnClickListener(v -> onCameraClick());
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photopicker_item, parent, false);
            }
            final String path = (String) getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.photopicker_image);
            TextView mark = (TextView) convertView.findViewById(R.id.photopicker_mark);
            loadThumbnail(image, path);
            boolean checked = selected.contains(path);
            // A selected mark shows its 1-based place in selected, so the second photo chosen
            // shows "2", on an opaque colour; an unselected mark is blank on translucent black.
            mark.setText(checked ? String.valueOf(selected.indexOf(path) + 1) : "");
            mark.setBackgroundColor(checked ? 0xFFE8541E : 0x66000000);
            // Listeners are set again on every bind because a recycled view may have shown a
            // different path.
            mark.setOnClickListener(v -> toggle(path));
            if (previewEnabled) {
                // the photo opens a read-only preview of itself; the mark selects
                image.setOnClickListener(v -> {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(path);
                    Intent intent = new Intent(PhotoPickerActivity.this, PhotoPreviewActivity.class);
                    // The preview receives only this path, with its delete control turned off.
                    intent.putStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS, one);
                    intent.putExtra(PhotoPreview.EXTRA_SHOW_DELETE, false);
                    startActivity(intent);
                });
            } else {
                image.setOnClickListener(v -> toggle(path));
            }
            return convertView;
        }
    }
}
