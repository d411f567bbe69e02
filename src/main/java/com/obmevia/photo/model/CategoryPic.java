/*
 * Groups a cid and title with a list of Pic that starts empty, so callers can append directly.
 */
package com.obmevia.photo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:大分类图片列表
 */

public class CategoryPic {

    public int cid;
    public String title;

    public List<Pic> plist;

    public CategoryPic() {
        plist = new ArrayList<Pic>();
    }

}
