/*
 * Plain data holder with a nullable boxed Double brokerage and an infoStr text.
 */
package com.yn.blockchainproject.entity;

public class BrokerageBean {

    public Double brokerage;
    public String infoStr;
}
