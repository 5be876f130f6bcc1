package com.galravia.decoratehouse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Static helpers for cropping, sampling and compressing bitmaps and for reading image metadata
 * from files.
 */
public class BitmapUtils {
    /** 
    * bitmap图片裁剪的起始点从中心开始，长度和高度取原图宽高中较小的那个值
    * 
    * @param bitmap 要裁剪的原始图像
    * @param isRecycle 是否回收原始图像
    * @return 裁剪后的正方形图像
    */
    public static Bitmap ImageCrop(Bitmap bitmap, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Centre the square on the longer side: for a 400x300 image, retX = (400 - 300) / 2 = 50
        // and retY = 0.
        int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
        int retY = w > h ? 0 : (h - w) / 2;

        // Side of the square is the shorter dimension, so 400x300 crops to 300x300.
        int wh = w > h ? h : w;// 裁切后所取正方形区域边长

        result = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
        // createBitmap may return the source itself when the region covers the whole image (a
        // square input), so equals() keeps the returned bitmap from being recycled.
        if (isRecycle && bitmap != null && !bitmap.equals(result) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 计算采样率，取宽高缩放比中较大的那个值
     * 
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // When the image already fits inside reqWidth x reqHeight, the sample size stays 1.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The larger ratio is taken so both sides end up within the request: 1600x1000 against
            // 800x600 gives widthRatio 2 and heightRatio round(1.67) = 2, so 2.
            inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * 按比例缩放图片，大于1M时先进行质量压缩
     */
    public static Bitmap comp(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer KB, so the re-encode at quality 50 starts only above 1024 KB.
        if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩
            baos.reset(); // 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里以质量50压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // 1920x1080 gives be = (int)(1920 / 480) = 4; a square image is scaled by its width.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps inSampleSize at least 1.
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    /**
     *  质量压缩压缩方法
     * @param image
     * @return
     */
    public static ByteArrayOutputStream compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩方法，初始质量为80，把压缩后的数据存放到baos中
        // Each pass re-encodes the original bitmap at 10 lower quality (80, 70, 60, ...) until the
        // output is at most 100 KB in whole-KB terms, or quality 0 is reached.
        while (baos.size() / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            Log.i("图片质量压缩", "options:" + options);
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        Log.i("图片质量压缩", "size:" + baos.size() / 1024 + "K");
        return baos;
    }

    /**
     * 压缩头像大小图片
     * @param pathName
     * @return
     */
    public static Bitmap getAvatarBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns no bitmap and only fills the size fields.
        BitmapFactory.decodeFile(pathName, options);
        // 原始图片属性
        Log.d("压缩前图片属性", "[height:"+options.outHeight+"],[width:"+options.outWidth+"]"); 
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 150, 150);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 获取文件名
     * @param fileName
     * @return
     */
    public static String getFileName(String fileName) {
        // "/a/b/pic.jpg" gives "pic"; a name with no '/' or no '.' gives null.
        int start = fileName.lastIndexOf("/");
        int end = fileName.lastIndexOf(".");
        String result = null;
        if (start != -1 && end != -1) {
            result = fileName.substring(start + 1, end);
        }
        return result;
    }

    /**
     * 根据文件路径返回按比例缩放的bitmap
     * @param url
     * @param w
     * @param h
     * @return
     */
    public static Bitmap getImage(String url, float w, float h, boolean flag) {
        BitmapFactory.Options n = new BitmapFactory.Options();
        n.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, n);
        n.inJustDecodeBounds = false;
        int be = 1;// be=1表示不缩放
        int mw = n.outWidth;
        int mh = n.outHeight;
        // flag true limits the longer side, flag false the shorter side: with flag false, a
        // 1200x1600 portrait and w = 600 gives be = 2. A square image is scaled by its width.
        if (flag) {
            if (mw >= mh && mw > w) {// 如果宽度大的话根据宽度固定大小缩放
                be = (int) (n.outWidth / w);
            } else if (mw < mh && mh > h) {// 如果高度高的话根据高度固定大小缩放
                be = (int) (n.outHeight / h);
            }
        } else {
            if (mw <= mh && mw > w) {// 纵向图片根据宽度固定大小缩放
                be = (int) (n.outWidth / w);
            } else if (mw > mh && mh > h) {// 横向图片根据高度固定大小缩放
                be = (int) (n.outHeight / h);
            }
        }
        if (be <= 0) be = 1;
        n.inSampleSize = be;// 设置缩放比例
        return BitmapFactory.decodeFile(url, n);
    }

    /**
     * 获取媒体类型
     *
     * @return
     */
    public static String getMimeType(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        // Null when the file cannot be decoded.
        return options.outMimeType;
    }

    /**
     * 根据路径对图片进行处理
     * @param filePath
     *            照片路径
     * @return
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 800, 600);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

}
