/*
 * Receives command-tagged results, or server error codes, from network calls.
 */
package com.yn.blockchainproject.okhttps;

/**
 * Api接口回调
 */
public interface NetWorkListener {

    void onNetCallBack(int command, Object object);

    void onError(int code);
}
