/*
 * Serializable record of a VIP member entry's id, name, price, expiration and brief; no methods.
 */
package com.qm.bean;

import java.io.Serializable;

public class VIPMember implements Serializable {

    private static final long serialVersionUID = 48553622910370753L;
    public int id;
    public String name;
    public int price;
    public long expiration;
    public String brief;

}
