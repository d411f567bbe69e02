/*
 * Plain holder of title, extra, description, image and url strings; ResultModel lists these under
 * personmessage.
 */
package com.obmevia.photo.model;

public class PersonMessage {
    public String title;
    public String extra;
    public String des;
    public String img;
    public String url;
}
