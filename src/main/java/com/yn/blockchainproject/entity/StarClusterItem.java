/*
 * One star entry. BuyStarDialog shows zname and zexchange, and keeps zexchange as a string.
 */
package com.yn.blockchainproject.entity;

public class StarClusterItem {

    public int id;
    public String zname;
    public String zexchange;
    public String zheadimg;
    public double zcycleprofit;
    public int zfrequency;
    public int zinvalidcycle;
    public int zactive;
    public int amount;
    public int zinpurchase;
}
