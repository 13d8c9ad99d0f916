/*
 * showToast can be called from any thread. It posts a short toast to the main looper using
 * MyApplication.mContext, not the caller's screen.
 */
package com.yn.blockchainproject.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yn.blockchainproject.MyApplication;

public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(final String message) {
        handler.post(() -> Toast.makeText(MyApplication.mContext, message, Toast.LENGTH_SHORT).show());
    }
}
