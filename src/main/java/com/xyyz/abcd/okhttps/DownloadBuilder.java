/*
 * Collects a download's URL, tag, folder and file name; build turns them into a DownloadCall and,
 * when resume is on and part of the file is on disk, asks only for the missing tail.
 */
package com.xyyz.abcd.okhttps;

import java.io.File;

import okhttp3.Request;

public class DownloadBuilder {

    private String url;
    private String tag;
    private String path;
    private String fileName;
    private boolean resume;

    DownloadBuilder() {
    }

    public DownloadBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DownloadBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public DownloadBuilder path(String path) {
        this.path = path;
        return this;
    }

    public DownloadBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadBuilder resume(boolean resume) {
        this.resume = resume;
        return this;
    }

    public DownloadCall build() {
        File file = new File(path, fileName);
        // Example: with resume on and 1000 bytes saved, existing is 1000 and the header reads
        // bytes=1000-. With resume off, no file, or an empty file, existing is 0, no Range is sent
        // and the whole file is requested.
        long existing = resume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        return new DownloadCall(builder.build(), file, existing);
    }
}
