/*
 * Plain holder for one tip's image, text and uri.
 */
package com.obmevia.photo.model;

public class TipBean {
    public String img;
    public String txt;
    public String uri;
}
