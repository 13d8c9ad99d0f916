/*
 * User profile with a nested Account of flame balances. Both are Serializable, and CacheUtil
 * stores this object as Gson JSON. member_level and the balances are boxed and may be null, while
 * is_auth defaults to 0.
 */
package com.yn.blockchainproject.entity;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public String nickname;
    public String headimg;
    public String promotion_code;
    public String mobile;
    public String autograph;
    public Integer member_level;
    public int is_auth;
    public Account account;

    public int is_auth() {
        return is_auth;
    }

    public static class Account implements Serializable {
        public Float flames;
        public Float cflames;
        public Float jflames;
    }
}
