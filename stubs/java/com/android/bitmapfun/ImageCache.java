// A small stand-in for the outside library bitmapfun (image loader), written for this project.
package com.android.bitmapfun;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存：内存中的 LruCache 加上磁盘目录（下载的原始文件，按 URL 的 MD5 命名）。
 */
public class ImageCache {

    /** 缓存参数，目前只有磁盘目录名 */
    public static class ImageCacheParams {
        public String uniqueName = "http";
    }

    private static ImageCache sInstance;

    private final Context mContext;
    private final File mDiskCacheDir;
    private final int mMaxImageSize;
    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache(Context context, ImageCacheParams params) {
        mContext = context;
        mDiskCacheDir = getDiskCacheDir(context, params.uniqueName);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mMaxImageSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * 全进程共用一个实例，params 为 null 时用默认参数。
     */
    public static synchronized ImageCache getInstance(Context context, ImageCacheParams params) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ImageCache(appContext, params == null ? new ImageCacheParams() : params);
        }
        return sInstance;
    }

    /**
     * 先查内存，再查磁盘；都没有时返回 null。
     */
    public Bitmap getBitmapFromCache(Resources res, String url) {
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap == null) {
            bitmap = getBitmapFromDiskCache(url);
        }
        return bitmap;
    }

    Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    Bitmap getBitmapFromDiskCache(String url) {
        File file = getCacheFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = decodeFile(file.getPath(), mMaxImageSize);
        if (bitmap == null) {
            file.delete();
        } else {
            mMemoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    File getCacheFile(String url) {
        mDiskCacheDir.mkdirs();
        return new File(mDiskCacheDir, hashKey(url));
    }

    public void clearCache() {
        mMemoryCache.evictAll();
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** 磁盘文件下载完即写好，这里只释放内存中的图片 */
    public void close() {
        mMemoryCache.evictAll();
    }

    /**
     * 外部存储可用时放在外部缓存目录，否则放在应用的缓存目录。
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /** 按边长不超过 maxSize 缩小采样解码 */
    private static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) > maxSize
                || options.outHeight / (options.inSampleSize * 2) > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
