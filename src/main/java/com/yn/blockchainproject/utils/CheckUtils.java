/*
 * checkStringNoNull is true for any non-null, non-empty string, so a single space passes.
 */
package com.yn.blockchainproject.utils;

public class CheckUtils {

    public static boolean checkStringNoNull(String text) {
        return text != null && !text.isEmpty();
    }
}
