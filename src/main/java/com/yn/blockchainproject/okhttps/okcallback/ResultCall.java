/*
 * Callbacks for one request. On success they receive the response body as a raw string, on failure
 * an error message, and progress as it happens.
 */
package com.yn.blockchainproject.okhttps.okcallback;

/**
 * onBefore runs on the calling thread, onSuccess on OkHttp's thread; onError, onAfter and
 * inProgress (a 0..1 fraction) run on the main thread.
 */
public abstract class ResultCall {

    public abstract void onBefore();

    public abstract void onAfter();

    public abstract void onError(String error);

    public abstract void onSuccess(String response);

    public abstract void inProgress(float progress);
}
