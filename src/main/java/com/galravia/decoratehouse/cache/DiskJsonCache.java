package com.galravia.decoratehouse.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskJsonCache {

    /**
     * One file per key, named after the key, in the app's own files directory, so entries survive
     * a restart of the app.
     */
    private File dir;

    public DiskJsonCache(Context context) {
        dir = new File(context.getFilesDir(), "json_cache");
        dir.mkdirs();
    }

    /**
     * Returns null when nothing was put under the key, or when its file cannot be read as JSON.
     */
    public JSONObject getJson(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces whatever was stored under the key.
     */
    public void putJson(String key, JSONObject json) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, key));
            out.write(json.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
