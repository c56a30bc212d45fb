package com.jalvaza.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalvaza.sdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class HttpImageLoader {
    private static DisplayImageOptions defaultOptions;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        //初始化图片加载器
        initImageLoader(context);
        //默认加载的图片
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(ResourceUtils.getDrawableResource(context, "jalvaza_lewan_sdk_app_icon"))
                .build();
    }

    /**
     * Must run before any load call; ImageLoader refuses to display until it has been initialised.
     */
    public static void initImageLoader(Context context) {
        // Twenty megabytes of disk cache (20 * 1024 * 1024 = 20971520 bytes), files named by the
        // MD5 of the URL. LIFO means the most recently requested images load first, which suits
        // scrolling lists.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(20 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new AuthImageDownloader(context))
                .build();
        // Calling init a second time on ImageLoader has no effect, so a later changed config is
        // ignored.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 使用默认配置加载图片
     *
     * @param imageView      目标
     * @param loadingResult  未使用
     * @param url            地址
     */
    public static void load(ImageView imageView, int loadingResult, String url) {
        // Empty URLs and null views are skipped silently. defaultOptions stays null until init
        // runs, and in that case the loader's own defaults apply.
        if (!TextUtils.isEmpty(url) && null != imageView) {
            ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
        }
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param option
     * @param url
     */
    public static void load(ImageView imageView, DisplayImageOptions option, String url) {
        if (!TextUtils.isEmpty(url) && null != imageView) {
            ImageLoader.getInstance().displayImage(url, imageView, option);
        }
    }

    /**
     * 加载图片
     *
     * @param context
     * @param imageView
     * @param uri
     * @param loadingResult
     */
    public static void load(final Context context, ImageView imageView, String uri, final int loadingResult) {
        if (!TextUtils.isEmpty(uri) && null != imageView) {
            // A corner size of 0 is passed, giving the plain, uncropped option.
            DisplayImageOptions options = ImageOptionFactory.createImageOption(context, loadingResult, 0);
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        }
    }

    /**
     * 加载图片
     *
     * @param context
     * @param imageView
     * @param uri
     * @param loadingResult
     * @param cornerPixelSize
     */
    public static void loadCircle(final Context context, ImageView imageView, String uri, final int loadingResult, int cornerPixelSize) {
        if (!TextUtils.isEmpty(uri) && null != imageView) {
            DisplayImageOptions options = ImageOptionFactory.createImageOption(context, loadingResult, cornerPixelSize);
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        }
    }

    /**
     * 使用默认配置加载图片
     *
     * @param imageView      目标
     * @param loadingResult  未使用
     * @param url            地址
     * @param imageSize      未使用
     */
    public static void load(ImageView imageView, int loadingResult, String url, Object imageSize) {
        if (!TextUtils.isEmpty(url) && null != imageView) {
            ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
        }
    }

    /**
     * 检查内存中是否有缓存该图片
     *
     * @param url
     * @return
     */
    public static boolean hasImageCache(String url) {
        // Only the memory cache is checked; an image cached on disk still counts as absent. Memory
        // keys carry a size suffix, so the keys made for this URL are looked up.
        return !MemoryCacheUtils.findCacheKeysForImageUri(url, getMemoryCache()).isEmpty();
    }


    public static MemoryCache getMemoryCache() {
        return ImageLoader.getInstance().getMemoryCache();
    }

    /**
     * 图片加载器监听listScroll的监听器
     * 滑动和快速滑动时暂停加载图片
     *
     * @return
     */
    public static PauseOnScrollListener getImageLoaderPauseScrollListener() {
        // Both flags pause loading while a list scrolls and while it flings.
        return new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
    }

}
