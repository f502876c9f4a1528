/*
 * Runs one-time setup when the application process starts: it calls the init methods of
 * StringUtil, ScreenUtil and RequestUtil, configures the shared Universal Image Loader, and
 * initializes ShareSDK and the Facebook SDK. It also keeps itself in a static field for
 * getInstance. The image loader uses 5 threads, a 5 MB in-memory LRU cache, and a disk cache under
 * a "shopapp" folder on external storage.
 */
package com.belnotor.android;

import android.app.Application;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.belnotor.android.util.ScreenUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.volley.RequestUtil;

import java.io.File;
import java.io.IOException;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate after StringUtil.init and initImageLoader, so getInstance returns null
     * to any code those two calls run.
     */
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        StringUtil.init();
        initImageLoader();
        ScreenUtil.init(this);
        instance = this;
        RequestUtil.init(this);
        ShareSDK.initSDK(this);
        FacebookSdk.sdkInitialize(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Limits are 100 * 1024 * 1024 = 104,857,600 bytes and 500 files on disk, with 5,242,880 bytes
     * in memory. LIFO order loads the most recently requested images first, and thread priority is
     * NORM_PRIORITY - 1, which is 4. The downloader uses a 5-second connect timeout and a
     * 20-second read timeout.
     */
    void initImageLoader() {
        File cacheDir = new File(getAppExternalStorage());
        // A disk cache given to the builder ignores its size and file-count settings, so this one
        // carries the same limits; if its journal can't be opened, it falls back to no limits.
        DiskCache diskCache;
        try {
            diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 100 * 1024 * 1024, 500);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(500)
                .diskCache(diskCache)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 20 * 1000))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Static, so callers can use it without an application instance; it gives the absolute path of
     * "shopapp" at the root of external storage.
     */
    public static String getAppExternalStorage() {
        return new File(Environment.getExternalStorageDirectory(), "shopapp")
                .getAbsolutePath();
    }
}
