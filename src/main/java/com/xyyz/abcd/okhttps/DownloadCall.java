/*
 * Runs one prepared download on OkHttp's thread pool and streams the body into a file. It reports
 * progress, success and failure to an OnDownloadListener through EasyOk's main-thread Handler.
 * existing is how many bytes of the file were on disk when DownloadBuilder built the Range header.
 * A cancelled call reports nothing, and any IOException while reading or writing takes the same
 * failure path as a network error.
 */
package com.xyyz.abcd.okhttps;

import android.os.Handler;

import com.yn.blockchainproject.okhttps.okcallback.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadCall {

    private final Request request;
    private final File file;
    private final long existing;

    DownloadCall(Request request, File file, long existing) {
        this.request = request;
        this.file = file;
        this.existing = existing;
    }

    public void enqueue(final OnDownloadListener listener) {
        final Handler delivery = EasyOk.getInstance().getmDelivery();
        EasyOk.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                delivery.post(() -> listener.onDownloadFailed(message));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (response.code() == 416 && ("bytes */" + existing).equals(response.header("Content-Range"))) {
                        delivery.post(() -> listener.onDownloadSuccess(file));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        String message = response.code() + " " + response.message();
                        delivery.post(() -> listener.onDownloadFailed(message));
                        return;
                    }
                    // Only a 206 answer carries just the requested tail; a 200 means the server
                    // ignored Range, so the file is rewritten from byte 0 and the count starts at
                    // 0.
                    boolean append = response.code() == 206;
                    long done = append ? existing : 0;
                    // contentLength is -1 when unknown, which turns progress off. Example:
                    // existing 1000 and a 3000-byte 206 body give a total of 4000, with counting
                    // starting at 1000.
                    long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                    File parent = file.getParentFile();
                    // If mkdirs fails, opening the stream throws, and the failure is reported
                    // through the catch below.
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int percent = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // A post happens only when the whole percentage changes, so there are
                            // at most about 101 progress events however many buffers arrive;
                            // fraction is the exact ratio from 0 to 1.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                final float fraction = (float) done / total;
                                delivery.post(() -> listener.onProgress(fraction));
                            }
                        }
                    }
                    delivery.post(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    // Sends the error through onFailure so the listener gets a single failure
                    // callback; a cancel made during the transfer makes this silent as well.
                    onFailure(call, e);
                }
            }
        });
    }
}
