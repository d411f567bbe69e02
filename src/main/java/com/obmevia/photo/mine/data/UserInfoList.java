/*
 * Parses a JSON page whose list array holds users into UserInfo2 objects and accumulates them in
 * mList. Any user whose userId is already present is dropped, as UserInfo2.equals decides.
 */
package com.obmevia.photo.mine.data;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserInfoList {

    private List<UserInfo2> mList = new ArrayList<UserInfo2>();
    private int begin;

    public UserInfoList() {
    }

    public void clear() {
        if (mList != null)
            mList.clear();
    }

    /**
     * Unlike the picture lists, begin is optional here and keeps its previous value when absent.
     * Returns the list length, repeats included, or 0 for a payload StringUtils.isNumeric accepts,
     * a missing list or a non-object value. Users added before such a failure stay in place.
     */
    public int readData(String datastr) {
        int l = 0;
        if (!StringUtils.isNumeric(datastr)) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(datastr)
                        .nextValue();
                if (jsonObject.has("begin")) {
                    begin = jsonObject.getInt("begin");
                }
                JSONArray adlistarr = jsonObject.getJSONArray("list"); // 取出用户列表
                l = adlistarr.length();
                for (int i = 0; i < adlistarr.length(); i++) {
                    JSONObject temp1 = (JSONObject) adlistarr.get(i);
                    UserInfo2 photo_pic = new UserInfo2();
                    photo_pic.data(temp1);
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

    public int getBegin() {
        return begin;
    }

    public List<UserInfo2> getmList() {
        return mList;
    }

}
