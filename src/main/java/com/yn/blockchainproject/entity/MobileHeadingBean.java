/*
 * Holds only a headimg string, which is null until assigned.
 */
package com.yn.blockchainproject.entity;

public class MobileHeadingBean {

    public String headimg;
}
