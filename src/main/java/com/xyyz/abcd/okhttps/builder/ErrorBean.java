/*
 * Immutable holder for one message string, set in the constructor and only read back.
 */
package com.xyyz.abcd.okhttps.builder;

public class ErrorBean {

    private final String message;

    public ErrorBean(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
