/*
 * Sends one built request through the shared OkHttp client and reports to a ResultCall. onBefore
 * runs on the calling thread, then comes onError or onSuccess, and onAfter is posted last to the
 * main thread, except for a cancelled call, which reports nothing. Before sending, it may cancel
 * earlier calls with the same tag, wrap a multipart body so upload progress reaches inProgress,
 * and add an interceptor that makes responses cacheable. A failure is retried up to tryAgainCount
 * more times, then answered from the offline cache if that is allowed, and only then reported as
 * an error.
 */
package com.xyyz.abcd.okhttps;

import android.os.Handler;

import com.yn.blockchainproject.okhttps.okcallback.ResultCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

    private final Request request;
    private final String tag;
    private final boolean onlyOneNet;
    private final int tryAgainCount;
    private final int cacheOnlineTime;
    private final int cacheOfflineTime;

    RequestCall(Request request, String tag, boolean onlyOneNet, int tryAgainCount, int cacheOnlineTime, int cacheOfflineTime) {
        this.request = request;
        this.tag = tag;
        this.onlyOneNet = onlyOneNet;
        this.tryAgainCount = tryAgainCount;
        this.cacheOnlineTime = cacheOnlineTime;
        this.cacheOfflineTime = cacheOfflineTime;
    }

    public void enqueue(final ResultCall resultCall) {
        final EasyOk easyOk = EasyOk.getInstance();
        final Handler delivery = easyOk.getmDelivery();
        // A null tag never cancels anything, so onlyOneNet has no effect without one. Calls
        // cancelled here end silently in their own onFailure, so their ResultCall gets neither
        // onError nor onAfter.
        if (onlyOneNet && tag != null) {
            easyOk.cancelTag(tag);
        }
        Request send = request;
        // Only multipart upload bodies get progress; GET has no body and JSON posts are sent
        // unwrapped.
        if (request.body() instanceof MultipartBody) {
            send = request.newBuilder().post(withProgress(request.body(), resultCall, delivery)).build();
        }
        OkHttpClient client = easyOk.getOkHttpClient();
        // newBuilder shares the base client's cache and connection pool, so answers stored here
        // land in the same cache that offlineCache reads.
        if (cacheOnlineTime > 0 || cacheOfflineTime > 0) {
            // the answer is kept for cacheOnlineTime seconds, and for the offline fallback, whatever the server says
            client = client.newBuilder().addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                    .removeHeader("Pragma").header("Cache-Control", "max-age=" + cacheOnlineTime).build()).build();
        }
        // Runs synchronously, before the call is queued, on whatever thread called enqueue.
        resultCall.onBefore();
        client.newCall(send).enqueue(new Callback() {
            // The same Callback instance is passed to every clone, so tries counts failures across
            // all attempts. Example: with tryAgainCount 2 the request is sent at most three times;
            // the first and second failures re-send, and the third falls through.
            private int tries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (tries++ < tryAgainCount) {
                    call.clone().enqueue(this);
                    return;
                }
                // offlineCache makes a blocking call, which works here because onFailure runs on
                // an OkHttp worker thread rather than the main thread.
                String cached = offlineCache();
                if (cached != null) {
                    success(cached);
                    return;
                }
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                delivery.post(() -> {
                    resultCall.onError(message);
                    resultCall.onAfter();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer goes straight to onError, with no retry and no offline
                    // fallback; only IOExceptions reach the retry path.
                    if (!response.isSuccessful()) {
                        String message = response.code() + " " + response.message();
                        delivery.post(() -> {
                            resultCall.onError(message);
                            resultCall.onAfter();
                        });
                        return;
                    }
                    // The whole body is read into memory before try-with-resources closes it; a
                    // read error is handed to onFailure, so it can still be retried.
                    text = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                success(text);
            }

            // onSuccess runs on the OkHttp thread, not through delivery; finally posts onAfter to
            // the main thread even if onSuccess throws. Network and cached answers both arrive
            // here.
            private void success(String text) {
                try {
                    resultCall.onSuccess(text);
                } finally {
                    delivery.post(resultCall::onAfter);
                }
            }
        });
    }

    /** The text of the cached answer no older than cacheOfflineTime seconds, or null. */
    private String offlineCache() {
        // A value of 0 or less turns the fallback off.
        if (cacheOfflineTime <= 0) {
            return null;
        }
        // onlyIfCached forbids the network, and maxAge 0 with maxStale N accepts any stored answer
        // up to N seconds past its freshness. When nothing usable is stored, OkHttp returns a 504,
        // which is not successful, so the result is null.
        CacheControl offline = new CacheControl.Builder().onlyIfCached()
                .maxAge(0, TimeUnit.SECONDS).maxStale(cacheOfflineTime, TimeUnit.SECONDS).build();
        // Uses the original, unwrapped request on the base client, so it matches the cache entry
        // the earlier calls stored.
        try (Response response = EasyOk.getInstance().getOkHttpClient().newCall(request.newBuilder().cacheControl(offline).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static RequestBody withProgress(final RequestBody body, final ResultCall resultCall, final Handler delivery) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // total is -1 when any part's length is unknown, which turns progress off. A
                // retried upload calls writeTo again and gets a fresh counter.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;
                    private int percent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // percent starts at -1, so the first write always posts. Example: with a
                        // total of 2000, 15 bytes give 1500/2000 = 0 and post 0, 19 bytes post
                        // nothing, and 20 bytes give 1 and post again.
                        if (total > 0 && written * 100 / total != percent) {
                            percent = (int) (written * 100 / total);
                            final float fraction = (float) written / total;
                            delivery.post(() -> resultCall.inProgress(fraction));
                        }
                    }
                });
                body.writeTo(counting);
                // flush pushes the bytes still held in the Okio buffer into sink before writeTo
                // returns; without it the tail of the body could stay unsent and uncounted.
                counting.flush();
            }
        };
    }
}
