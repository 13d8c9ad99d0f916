/*
 * Immutable holder for one error string, set in the constructor and only read back.
 */
package com.xyyz.abcd.okhttps.builder;

public class NetFailBean {

    private final String error;

    public NetFailBean(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
