/*
 * Holds a title, info text and two int flags. is_show() and is_close() return the fields of the
 * same names.
 */
package com.yn.blockchainproject.entity;

public class GongGaoBean {

    public String title;
    public String info;
    public int is_show;
    public int is_close;

    public int is_show() {
        return is_show;
    }

    public int is_close() {
        return is_close;
    }
}
