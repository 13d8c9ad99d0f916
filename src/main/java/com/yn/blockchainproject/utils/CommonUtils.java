/*
 * Stateless static helpers, each wrapping one platform call with a fallback; they do not depend on
 * each other.
 */
package com.yn.blockchainproject.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.yn.blockchainproject.R;

public class CommonUtils {

    /**
     * Icons for levels 0 to 5, indexed directly by level.
     */
    private static final int[] LEVEL_ICONS = {
            R.mipmap.icon_level_0, R.mipmap.icon_level_1, R.mipmap.icon_level_2,
            R.mipmap.icon_level_3, R.mipmap.icon_level_4, R.mipmap.icon_level_5
    };

    public static int getVersionCode(Context context) {
        try {
            // Reads the int versionCode field, which newer API levels deprecate in favour of
            // getLongVersionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get -1 when the app's own package info cannot be read.
            return -1;
        }
    }

    public static void setLevel(int level, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Out-of-range levels fall back to level 0: 3 shows icon_level_3, while 6 or -1 shows
        // icon_level_0.
        imageView.setImageResource(level >= 0 && level < LEVEL_ICONS.length ? LEVEL_ICONS[level] : LEVEL_ICONS[0]);
    }

    public static void copyClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Returns true at the first permission not granted; an empty array returns false.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
