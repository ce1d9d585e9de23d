// A small stand-in for the outside library bitmapfun (image loader), written for this project.
package com.android.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：内存命中直接显示，否则在后台线程查磁盘缓存或下载，解码后回主线程设置。
 * 列表复用的 ImageView 只显示最后一次请求的图片。
 */
public class ImageFetcher {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageFetcher");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 每个 ImageView 最后请求的 URL，只在主线程读写 */
    private final Map<ImageView, String> mImageViewUrls = new WeakHashMap<ImageView, String>();
    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork;
    private volatile boolean mExitTasksEarly;
    private ImageCache mImageCache;

    public ImageFetcher(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addImageCache(Context context) {
        mImageCache = ImageCache.getInstance(context, null);
    }

    public void loadImage(final String url, final ImageView imageView, Bitmap placeholder) {
        if (mImageCache == null) {
            addImageCache(mContext);
        }
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            mImageViewUrls.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (placeholder != null) {
            imageView.setImageBitmap(placeholder);
        }
        mImageViewUrls.put(imageView, url);
        final ImageCache cache = mImageCache;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = fetchBitmap(cache, url);
                if (result == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mImageViewUrls.get(imageView))) {
                            mImageViewUrls.remove(imageView);
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** 后台线程：等待暂停结束，查磁盘缓存，没有则下载后再解码 */
    private Bitmap fetchBitmap(ImageCache cache, String url) {
        synchronized (mPauseWorkLock) {
            while (mPauseWork && !mExitTasksEarly) {
                try {
                    mPauseWorkLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (mExitTasksEarly) {
            return null;
        }
        Bitmap bitmap = cache.getBitmapFromDiskCache(url);
        if (bitmap == null && downloadUrlToFile(url, cache.getCacheFile(url))) {
            bitmap = cache.getBitmapFromDiskCache(url);
        }
        return bitmap;
    }

    private static boolean downloadUrlToFile(String url, File file) {
        File tempFile = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return tempFile.renameTo(file);
        } catch (IOException e) {
            tempFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 列表滑动时暂停解码，停下后继续 */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /** 界面不可见时让还没开始的任务直接结束 */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** 下载的文件已直接写入磁盘缓存，没有需要写出的内容 */
    public void flushCache() {
    }

    /** 清空内存和磁盘缓存，可在后台线程调用 */
    public void clearCache() {
        ImageCache.getInstance(mContext, null).clearCache();
    }
}
