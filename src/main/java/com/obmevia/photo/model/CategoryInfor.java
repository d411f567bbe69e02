/*
 * Reads caid and caption from a JSON object into public fields.
 */
package com.obmevia.photo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:分类信息
 */

public class CategoryInfor {
    public int caid;
    public String caption;

    /**
     * Defaults are 0 and "". Because caid is read first, a missing caption still keeps the parsed
     * caid.
     */
    public CategoryInfor(JSONObject temp1) {
        this.caid = 0;
        this.caption = "";
        try {
            this.caid = temp1.getInt("caid");
            this.caption = temp1.getString("caption");
        } catch (JSONException e) {

        }
    }
}
