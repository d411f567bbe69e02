/*
 * Serializable bean passed whole through an Intent bundle from the grid adapter to the preview
 * screen. Every field, including the Object image sources, has to be serializable.
 */
package com.obmevia.photo.widget.ninegridImage;

import java.io.Serializable;

/**
 * One picture of a nine-grid or team list: thumbnail and big image (a URL or a drawable id), the
 * poster's data, and the on-screen bounds of the clicked view for the preview screen.
 */
public class ImageInfo implements Serializable {

    /**
     * Drawn into the thumbnail cell by the grid's static image loader.
     */
    public Object thumbnailUrl;
    /**
     * Loaded by the preview screen through Glide.
     */
    public Object bigImageUrl;
    /**
     * This and the three bounds below are written by NineGridViewClickAdapter on each tap, in
     * window pixels. Every entry of the list gets the same values.
     */
    public int imageViewWidth;
    public int imageViewHeight;
    public int imageViewX;
    public int imageViewY;
    /** "video" when the entry stands for a video at videoPath. */
    public String type;
    public String videoPath;
    public int site;
    public int uid;
    private int yid;
    private int stat;
    private int follow;
    /**
     * Passed to the grid's image loader as its isGif flag.
     */
    private boolean gif;
    private String name;
    private String txt;
    private String title_img;

    public Object getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(Object thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Object getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(Object bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getYid() {
        return yid;
    }

    public void setYid(int yid) {
        this.yid = yid;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }
}
