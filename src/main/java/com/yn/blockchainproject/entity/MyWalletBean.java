/*
 * Wraps one nested Wallet whose five balances are all kept as strings, not numbers.
 */
package com.yn.blockchainproject.entity;

public class MyWalletBean {

    public Wallet wallet;

    public static class Wallet {
        public String tflames;
        public String flames;
        public String cflames;
        public String contribution;
        public String jflames;
    }
}
