/*
 * Collects HomeRecommend entries parsed from JSON response pages into one list and records the
 * paging offset from the "begin" field. Each read call appends entries that are not already
 * present, until clear empties the list. getList hands out the live list itself.
 */
package com.obmevia.photo.fragment;

import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeRecommendLoader {
    private int begin;
    private List<HomeRecommend> mList ;


    public HomeRecommendLoader(){
        mList = new ArrayList<HomeRecommend>();
    }

    public void clear(){
        if(mList != null){
            mList.clear();
        }
    }

    /**
     * Returns the number of elements in the response array, counted before duplicates are dropped.
     * It returns 0 for a numeric body or a parse failure. Entries are added one at a time, so if a
     * later element fails, the earlier ones stay in the list and begin may already be updated.
     */
    public int readData(String json){
        if (StringUtils.isNumeric(json)) {
            return 0;
        }
        try {
            JSONObject jsonParam = (JSONObject) new JSONTokener(json).nextValue();
            if (jsonParam.has("begin")) {
                this.begin = jsonParam.getInt("begin");
            }
            // The array is read from the key "recommendlsit". If that key is absent, getJSONArray
            // throws and the method returns 0.
            JSONArray jsonArray = jsonParam.getJSONArray("recommendlsit");
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                HomeRecommend homeRecommend = new HomeRecommend();
                homeRecommend.read(jsonObject);
                // contains relies on HomeRecommend.equals, so entries repeated across pages are
                // dropped as that method defines equality.
                if(!mList.contains(homeRecommend)){
                    mList.add(homeRecommend);
                }

            }

            return jsonArray.length();
        } catch (JSONException e) {
        }catch (ClassCastException e) {
        }
        return 0;
    }

    /**
     * Works the same way as readData, but reads the array from the key the caller supplies.
     */
    public int readDataByKey(String json,String key){
        if (StringUtils.isNumeric(json)) {
            return 0;
        }
        try {
            JSONObject jsonParam = (JSONObject) new JSONTokener(json).nextValue();
            if (jsonParam.has("begin")) {
                this.begin = jsonParam.getInt("begin");
            }
            JSONArray jsonArray = jsonParam.getJSONArray(key);
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                HomeRecommend homeRecommend = new HomeRecommend();
                homeRecommend.read(jsonObject);
                if(!mList.contains(homeRecommend)){
                    mList.add(homeRecommend);
                }

            }


            return jsonArray.length();
        } catch (JSONException e) {
        }catch (ClassCastException e) {
        }
        return 0;
    }

    /**
     * Holds the last "begin" value seen. A response without that field leaves the previous value
     * in place.
     */
    public  int getBegin() {
        return begin;
    }


    public List<HomeRecommend> getList() {
        return mList;
    }

}
