/*
 * Holds an id and an img string behind getters only; nothing in this class sets them.
 */
package com.yn.blockchainproject.entity;

public class CheckCodeBean {

    private String id;
    private String img;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }
}
