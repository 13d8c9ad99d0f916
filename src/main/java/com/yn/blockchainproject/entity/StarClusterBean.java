/*
 * Wraps a list of StarClusterItem; the list is null until assigned.
 */
package com.yn.blockchainproject.entity;

import java.util.ArrayList;

public class StarClusterBean {

    public ArrayList<StarClusterItem> list;
}
