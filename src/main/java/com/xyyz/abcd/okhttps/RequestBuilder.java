/*
 * Collects the options for one request and turns them into a RequestCall. The method, fixed when
 * EasyOk's get, post or upload creates the builder, decides how url, params, json and files are
 * used. GET puts params into the query string, POST sends only the json text as its body, and the
 * third kind builds a multipart form from params and files. The tag, headers, retry, cancel and
 * cache settings are passed on unchanged for RequestCall to apply.
 */
package com.xyyz.abcd.okhttps;

import android.util.Pair;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {

    /**
     * Method codes; any value other than GET or POST is built as a multipart upload.
     */
    static final int GET = 0;
    static final int POST = 1;
    static final int UPLOAD = 2;

    private final int method;
    private String url;
    private String tag;
    private Map<String, String> headers;
    private Map<String, String> params;
    private String json;
    private Pair<String, File>[] files;
    /**
     * Both cache times are in seconds, as the setters' parameters name them; 0 leaves that cache
     * behaviour off.
     */
    private int cacheOnlineTime;
    private int cacheOfflineTime;
    /**
     * onlyOneNet and tryAgainCount matter only to RequestCall.enqueue, which cancels calls with
     * the same tag and re-sends after failures.
     */
    private boolean onlyOneNet;
    private int tryAgainCount;

    RequestBuilder(int method) {
        this.method = method;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder json(String json) {
        this.json = json;
        return this;
    }

    @SafeVarargs
    public final RequestBuilder files(Pair<String, File>... files) {
        this.files = files;
        return this;
    }

    public RequestBuilder cacheOnlineTime(int seconds) {
        this.cacheOnlineTime = seconds;
        return this;
    }

    public RequestBuilder cacheOfflineTime(int seconds) {
        this.cacheOfflineTime = seconds;
        return this;
    }

    public RequestBuilder onlyOneNet(boolean onlyOneNet) {
        this.onlyOneNet = onlyOneNet;
        return this;
    }

    public RequestBuilder tryAgainCount(int tryAgainCount) {
        this.tryAgainCount = tryAgainCount;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            // Headers apply to every method and are added once per map entry.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (method == GET) {
            // HttpUrl.get throws IllegalArgumentException for a malformed url. Params are
            // percent-encoded and appended after any query the url already has, so a?x=1 with y=2
            // becomes a?x=1&y=2.
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(httpUrl.build());
            // max-age on the request lets a cached answer younger than cacheOnlineTime seconds be
            // used without a network call; POST and upload requests never get this header.
            if (cacheOnlineTime > 0) {
                builder.cacheControl(new CacheControl.Builder().maxAge(cacheOnlineTime, TimeUnit.SECONDS).build());
            }
        } else if (method == POST) {
            // params, files and the request-side cache header are ignored here, and the json text
            // is sent as UTF-8 JSON.
            builder.url(url).post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")));
        } else {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            if (files != null) {
                for (Pair<String, File> file : files) {
                    // The part's type is guessed from the file's extension, so a.png becomes
                    // image/png, and an unknown extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.second.getName());
                    body.addFormDataPart(file.first, file.second.getName(),
                            RequestBody.create(file.second, MediaType.get(type == null ? "application/octet-stream" : type)));
                }
            }
            builder.url(url).post(body.build());
        }
        // tag goes to two places: onto the OkHttp Request, where EasyOk.cancelTag matches it, and
        // into RequestCall, which checks it before cancelling.
        return new RequestCall(builder.build(), tag, onlyOneNet, tryAgainCount, cacheOnlineTime, cacheOfflineTime);
    }
}
