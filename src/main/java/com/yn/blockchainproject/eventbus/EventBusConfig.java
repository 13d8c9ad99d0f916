/*
 * String tags posted on EventBus; SetPasswordActivity posts UPDATE_PASSWORD after a successful
 * change.
 */
package com.yn.blockchainproject.eventbus;

public class EventBusConfig {

    public static final String UPDATE_USER = "update_user";
    public static final String UPDATE_PASSWORD = "update_password";
}
