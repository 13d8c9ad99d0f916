// Stand-in for XUpdate (com.xuexiang.xupdate): a failed update step and its code.
package com.xuexiang.xupdate.entity;

public class UpdateError extends Exception {

    public static final int CHECK_NO_WIFI = 2001;
    public static final int CHECK_NO_SERVICE = 2002;
    public static final int CHECK_NET_REQUEST = 2003;
    public static final int CHECK_PARSE = 2004;
    public static final int DOWNLOAD_FAILED = 4000;
    public static final int INSTALL_FAILED = 5000;

    private final int mCode;

    public UpdateError(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
