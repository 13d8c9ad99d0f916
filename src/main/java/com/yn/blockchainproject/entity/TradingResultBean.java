/*
 * Declares no fields, so it carries no data beyond its type.
 */
package com.yn.blockchainproject.entity;

public class TradingResultBean {
}
