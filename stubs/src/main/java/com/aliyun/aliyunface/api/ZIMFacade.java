// Stand-in for the Aliyun face-verification SDK's ZIMFacade: install does nothing.
package com.aliyun.aliyunface.api;

import android.content.Context;

public class ZIMFacade {

    public static void install(Context context) {
    }
}
