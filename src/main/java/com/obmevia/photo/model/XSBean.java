/*
 * Field-only holder for xs media, template, source and reward values.
 */
package com.obmevia.photo.model;

public class XSBean {
    public String videofile_xs;
    public String audiofile_xs;
    public String templetfile_xs;

    public float award_xs;
    public int templet_xs;
    public int source_xs;
    public int recomment_xs;
}
