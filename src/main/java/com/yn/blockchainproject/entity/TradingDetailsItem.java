/*
 * One transaction record: an account type, a time and a flames amount kept as text.
 */
package com.yn.blockchainproject.entity;

public class TradingDetailsItem {

    public String account_type;
    /** seconds since the epoch */
    public long create_time;
    public String flames_data;
}
