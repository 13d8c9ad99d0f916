// Stand-in for okhttputils (com.zhy.http.okhttp): GET file download over OkHttp, callbacks on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient sClient = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {

        private String mUrl;

        public GetBuilder url(String url) {
            mUrl = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(mUrl).build());
        }
    }

    public static class RequestCall {

        /**
         * Every callback gets id 0 here, while the library's request builders take a caller's id
         * through id(int) and pass that on.
         */
        private static final int ID = 0;
        private final Request mRequest;

        RequestCall(Request request) {
            mRequest = request;
        }

        public void execute(final FileCallBack callback) {
            final Handler delivery = new Handler(Looper.getMainLooper());
            delivery.post(() -> callback.onBefore(mRequest, ID));
            sClient.newCall(mRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    delivery.post(() -> callback.onError(call, e, ID));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        File file = callback.saveFile(response, ID, delivery);
                        // No onAfter step follows, whereas the library's callbacks also get
                        // onAfter once the request ends.
                        delivery.post(() -> callback.onResponse(file, ID));
                    } catch (Exception e) {
                        delivery.post(() -> callback.onError(call, e, ID));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
