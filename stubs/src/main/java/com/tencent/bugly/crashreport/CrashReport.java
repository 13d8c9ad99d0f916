// Stand-in for the Bugly crash-report SDK: its service host cannot be reached from here, so it only keeps its settings.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;
    private static UserStrategy strategy;

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean upload) {
            uploadProcess = upload;
        }
    }
}
