/*
 * hidePhoneNo replaces characters 4 to 7 with asterisks, so 12345678901 becomes 123****8901. Null,
 * or text shorter than seven characters, comes back unchanged.
 */
package com.yn.blockchainproject.utils;

public class MathUtils {

    public static String hidePhoneNo(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
