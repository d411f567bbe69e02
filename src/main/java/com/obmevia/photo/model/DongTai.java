/*
 * Plain holder of perm, count, a uri, an image, and time and description text.
 */
package com.obmevia.photo.model;

public class DongTai {
    public int perm,count;
    public String uri,img,time,des;
}
