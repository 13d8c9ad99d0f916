/*
 * Callbacks for one file download: fractional progress, then either the finished file or an error
 * text.
 */
package com.yn.blockchainproject.okhttps.okcallback;

import java.io.File;

/**
 * Every method runs on the main thread.
 */
public interface OnDownloadListener {

    void onProgress(float fraction);

    void onDownloadSuccess(File file);

    void onDownloadFailed(String error);
}
