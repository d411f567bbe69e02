/*
 * Parses a JSON ad page into AdInfo objects collected in adList, together with the page's begin,
 * adplace and adrepeat numbers. readData appends on every call and has no duplicate check, so
 * feeding the same page twice lists each ad twice unless clear runs first.
 */
package com.obmevia.photo.model;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdInfoManager {

    private int begin;
    private int adplace;
    private int adrepeat;
    private List<AdInfo> adList = new ArrayList<AdInfo>();

    public AdInfoManager() {

    }

    public void clear() {
        if (adList != null)
            adList.clear();
    }

    /**
     * begin, adplace and adrepeat are each optional and keep their previous value when absent;
     * only adlist is required. Returns the adlist length, or 0 for a payload StringUtils.isNumeric
     * accepts, a missing adlist or a non-object value. Ads added before such a failure stay in
     * adList.
     */
    public int readData(String datastr) {
        int l = 0;
        if (!StringUtils.isNumeric(datastr)) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(datastr).nextValue();
                if (jsonObject.has("begin")) {
                    begin = jsonObject.getInt("begin");
                }
                if (jsonObject.has("adplace")) {
                    adplace = jsonObject.getInt("adplace");
                }
                if (jsonObject.has("adrepeat")) {
                    adrepeat = jsonObject.getInt("adrepeat");
                }

                JSONArray adlistarr = jsonObject.getJSONArray("adlist"); // 取出广告列表
                l = adlistarr.length();
                for (int i = 0; i < adlistarr.length(); i++) {
                    JSONObject temp1 = (JSONObject) adlistarr.get(i);
                    AdInfo adinfo = new AdInfo();
                    adinfo.data(temp1);
                    adList.add(adinfo);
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

    public int getAdplace() {
        return adplace;
    }

    public int getAdrepeat() {
        return adrepeat;
    }

    public List<AdInfo> getAdList() {
        return adList;
    }
}
