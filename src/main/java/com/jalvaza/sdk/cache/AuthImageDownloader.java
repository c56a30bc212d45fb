package com.jalvaza.sdk.cache;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader: http(s), file, content, assets and drawable sources as
 * BaseImageDownloader fetches them.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    /**
     * Adds nothing to BaseImageDownloader, so its default connect and read timeouts apply.
     */
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
