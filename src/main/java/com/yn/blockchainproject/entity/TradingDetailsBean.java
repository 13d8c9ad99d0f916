/*
 * Wraps a list of TradingDetailsItem records, which is null until assigned.
 */
package com.yn.blockchainproject.entity;

import java.util.ArrayList;

public class TradingDetailsBean {

    public ArrayList<TradingDetailsItem> list;
}
