/*
 * Plain data holder for face, nick, uniqid, uid, sex, vip and a float money amount.
 */
package com.obmevia.photo.model;

public class DSBean {
    public String face, nick, uniqid;
    public int uid, sex, vip;
    public float money;
}
