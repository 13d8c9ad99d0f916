/*
 * A plain, mutable bag of request and download options. The static build creates an empty
 * instance, each setter stores one value and returns this for chaining, and the getters read the
 * values back. Nothing is checked or copied: a repeated setter call replaces the earlier value,
 * and maps are kept by reference, so later changes the caller makes to a map show through getHeads
 * and getParams. Unset options keep Java defaults (null, 0, false), apart from showDialog and
 * loadMessage.
 */
package com.xyyz.abcd.okhttps.builder;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Map;

public class ParamsBuilder {

    private String url;
    private String json;
    private Context context;
    /**
     * An arbitrary int that is stored and returned unchanged.
     */
    private int command;
    private Type type;
    private String tag;
    private Map<String, String> heads;
    private Map<String, String> params;
    /**
     * These share their names with RequestBuilder's options, where the cache times are seconds,
     * onlyOneNet cancels calls with the same tag, and tryAgainCount counts extra attempts; here
     * they are only stored.
     */
    private int cacheOnlineTime;
    private int cacheOfflineTime;
    private boolean onlyOneNet;
    private int tryAgainCount;
    /**
     * On by default, unlike every other flag in this class.
     */
    private boolean showDialog = true;
    /**
     * Default text, kept unless loadMessage replaces it.
     */
    private String loadMessage = "加载中...";
    private boolean overrideError;
    private boolean successErrorOverrid;
    /**
     * path, fileName and resume match DownloadBuilder's options: the target folder, the file name
     * inside it, and whether to continue a partial file.
     */
    private String path;
    private String fileName;
    private boolean resume;

    /**
     * Despite its name, this only starts a new, empty builder; there is no finishing step, and the
     * instance itself is what callers pass on, as LoginActivity does.
     */
    public static ParamsBuilder build() {
        return new ParamsBuilder();
    }

    public ParamsBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ParamsBuilder json(String json) {
        this.json = json;
        return this;
    }

    public ParamsBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public ParamsBuilder command(int command) {
        this.command = command;
        return this;
    }

    public ParamsBuilder type(Type type) {
        this.type = type;
        return this;
    }

    public ParamsBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public ParamsBuilder heads(Map<String, String> heads) {
        this.heads = heads;
        return this;
    }

    public ParamsBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public ParamsBuilder cacheOnlineTime(int cacheOnlineTime) {
        this.cacheOnlineTime = cacheOnlineTime;
        return this;
    }

    public ParamsBuilder cacheOfflineTime(int cacheOfflineTime) {
        this.cacheOfflineTime = cacheOfflineTime;
        return this;
    }

    public ParamsBuilder onlyOneNet(boolean onlyOneNet) {
        this.onlyOneNet = onlyOneNet;
        return this;
    }

    public ParamsBuilder tryAgainCount(int tryAgainCount) {
        this.tryAgainCount = tryAgainCount;
        return this;
    }

    public ParamsBuilder showDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public ParamsBuilder loadMessage(String loadMessage) {
        this.loadMessage = loadMessage;
        return this;
    }

    public ParamsBuilder overrideError(boolean overrideError) {
        this.overrideError = overrideError;
        return this;
    }

    public ParamsBuilder successErrorOverrid(boolean successErrorOverrid) {
        this.successErrorOverrid = successErrorOverrid;
        return this;
    }

    public ParamsBuilder path(String path) {
        this.path = path;
        return this;
    }

    public ParamsBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ParamsBuilder resume(boolean resume) {
        this.resume = resume;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }

    public Context getContext() {
        return context;
    }

    public int getCommand() {
        return command;
    }

    public Type getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getCacheOnlineTime() {
        return cacheOnlineTime;
    }

    public int getCacheOfflineTime() {
        return cacheOfflineTime;
    }

    public boolean isOnlyOneNet() {
        return onlyOneNet;
    }

    public int getTryAgainCount() {
        return tryAgainCount;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public String getLoadMessage() {
        return loadMessage;
    }

    public boolean isOverrideError() {
        return overrideError;
    }

    public boolean isSuccessErrorOverrid() {
        return successErrorOverrid;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isResume() {
        return resume;
    }
}
