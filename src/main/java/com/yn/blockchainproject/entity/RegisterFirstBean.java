/*
 * Carries the key that SetPasswordActivity stores and later sends back with the typed code.
 */
package com.yn.blockchainproject.entity;

public class RegisterFirstBean {

    public String key;
}
