package com.jalvaza.sdk.utils.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a view as a PNG file. The view is drawn on the calling (main) thread, the
 * file is written on a worker thread, and the callback always comes on the main thread: with the
 * file, or with null when nothing could be saved.
 */
public class ImageCapture {

    private final View view;
    private final String path;

    /**
     * @param path the file to write; ".png" is added when the name has no extension
     */
    public ImageCapture(View view, String path) {
        this.view = view;
        this.path = path;
    }

    public void capture(Activity activity, final CaptureCallback callback) {
        // Bound to the main Looper, not the caller's, so the callback always reaches the main
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Drawn before the worker starts, since a view may only be drawn on its own thread.
        final Bitmap bitmap = drawView();
        // Even a failure is posted, not called at once, so the callback always comes after capture
        // has returned.
        if (bitmap == null || TextUtils.isEmpty(path)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCaptured(null);
                }
            });
            return;
        }
        // A new thread per capture, so the PNG encoding and file write stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = save(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCaptured(file);
                    }
                });
            }
        }).start();
    }

    private Bitmap drawView() {
        // A view not yet laid out has zero size, and createBitmap rejects a zero width or height.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private File save(Bitmap bitmap) {
        // Only the file's own name is checked for a dot, so "a.b/shot" still gets ".png", while
        // "shot.jpg" keeps its name even though the content is PNG.
        File file = new File(new File(path).getName().contains(".") ? path : path + ".png");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is ignored for PNG, which is lossless; a false result gives null, the same
            // as an exception.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return file;
            }
            return null;
        } catch (IOException e) {
            Log.e("ImageCapture", "保存截图失败", e);
            return null;
        } finally {
            // The bitmap is recycled on every path, so nothing may use it once it has been handed
            // to save.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("ImageCapture", "关闭文件失败", e);
                }
            }
        }
    }
}
