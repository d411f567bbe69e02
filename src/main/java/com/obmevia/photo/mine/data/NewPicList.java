/*
 * Parses a JSON page of pictures into NewPic objects and accumulates them in mList across calls,
 * keeping the page's begin value. readData appends, so a caller has to call clear before loading a
 * fresh first page, and getmList hands out the live list.
 */
package com.obmevia.photo.mine.data;

import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述: 最新图片列表
 */

public class NewPicList {

    private List<NewPic> mList = new ArrayList<NewPic>();
    private int begin;

    public NewPicList() {
    }


    public void clear() {
        if (mList != null)
            mList.clear();
    }

    /**
     * Returns the length of photolist, which also counts entries skipped as duplicates by
     * NewPic.equals. It returns 0 for a payload StringUtils.isNumeric accepts, a missing begin or
     * photolist, a non-object value or a non-object entry. Entries added before such a failure
     * stay in mList.
     */
    public int readData(String data) {
        int l = 0;
        if (!StringUtils.isNumeric(data)) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
                begin = jsonObject.getInt("begin");
                JSONArray adlistarr = jsonObject.getJSONArray("photolist"); // 取出图片列表
                l = adlistarr.length();
                for (int i = 0; i < adlistarr.length(); i++) {
                    JSONObject temp1 = (JSONObject) adlistarr.get(i);
                    NewPic photo_pic = new NewPic();
                    photo_pic.data(temp1, 0);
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

    public List<NewPic> getmList() {
        return mList;
    }


    public int getBegin() {
        return begin;
    }

}
