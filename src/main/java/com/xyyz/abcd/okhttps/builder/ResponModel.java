/*
 * Holds code, message and data with getters only; with no setters, the fields change only through
 * reflection, such as Gson using a TypeToken that names T.
 */
package com.xyyz.abcd.okhttps.builder;

public class ResponModel<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
