package com.jalvaza.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvaza.sdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for the image loader: memory and disk cache, and the app icon placeholder
 * while loading, for an empty address and on failure.
 */
public class ImageOptionFactory {

    /**
     * Stays null until initOption runs. createImageOption then builds a fresh base on each call.
     */
    private static DisplayImageOptions baseOption;

    /**
     * Builds the shared base option; call once at start.
     */
    public static void initOption(Context context) {
        baseOption = buildBase(context).build();
    }

    /**
     * The base option, with corners rounded to cornerPx when it is above 0 (a corner of half the
     * image size gives a circle). loadingResult is not used: every kind shows the same placeholder.
     */
    public static DisplayImageOptions createImageOption(Context context, int loadingResult, int cornerPx) {
        // A cornerPx of 0 or less means no rounding. Rounded options are built anew on every call
        // and never kept.
        if (cornerPx <= 0) {
            return baseOption != null ? baseOption : buildBase(context).build();
        }
        return buildBase(context).displayer(new RoundedBitmapDisplayer(cornerPx)).build();
    }

    private static DisplayImageOptions.Builder buildBase(Context context) {
        int placeholder = ResourceUtils.getDrawableResource(context, "jalvaza_lewan_sdk_app_icon");
        // RGB_565 takes 2 bytes a pixel and has no alpha. A 100×100 image takes 20,000 bytes,
        // against 40,000 with ARGB_8888. One drawable serves loading, empty address and failure.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder);
    }
}
