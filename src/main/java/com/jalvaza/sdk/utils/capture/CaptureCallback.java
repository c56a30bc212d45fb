package com.jalvaza.sdk.utils.capture;

import java.io.File;

/**
 * Told on the main thread when a capture has finished.
 */
public interface CaptureCallback {

    /**
     * @param file the saved picture, or null when it could not be saved
     */
    void onCaptured(File file);
}
