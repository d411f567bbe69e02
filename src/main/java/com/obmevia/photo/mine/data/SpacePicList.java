/*
 * Parses a JSON page whose list array holds pictures into SpacePic objects through fillData and
 * keeps them in mList across calls, along with the page's begin value. Call clear before loading a
 * new first page.
 */
package com.obmevia.photo.mine.data;

import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述:个人空间图片列表
 */

public class SpacePicList {

    private List<SpacePic> mList = new ArrayList<SpacePic>();
    private int begin;

    public SpacePicList() {
    }

    public void clear() {
        if (mList != null)
            mList.clear();
    }

    /**
     * Returns the length of list, skipped duplicates included. It returns 0 for a payload
     * StringUtils.isNumeric accepts, a missing begin or list, or a non-object value, and entries
     * parsed before such a failure remain in mList.
     */
    public int readData(String data) {
        int l = 0;
        if (!StringUtils.isNumeric(data)) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
                begin = jsonObject.getInt("begin");
                JSONArray list = jsonObject.getJSONArray("list"); // 取出图片列表
                l = list.length();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject temp1 = (JSONObject) list.get(i);
                    SpacePic photo_pic = new SpacePic();
                    photo_pic.fillData(temp1, 0);
                    if (!mList.contains(photo_pic)) {
                        mList.add(photo_pic);
                    }
                }
            } catch (JSONException e) {
                l = 0;
            } catch (ClassCastException cc) {
                l = 0;
            }
        }
        return l;
    }

    public List<SpacePic> getmList() {
        return mList;
    }

    public int getBegin() {
        return begin;
    }

}
