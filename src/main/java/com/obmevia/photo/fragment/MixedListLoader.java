/*
 * Builds one mixed home feed from JSON pages: regular entries, recommended users, ads and a date
 * header, all held as HomeFeedItem objects. Each read parses a page into a local list, splices
 * extra entries into it at positions given by the server, and only then appends the result to the
 * shared list. Because of that order, a parse failure before the final step leaves the shared list
 * untouched. readData takes the regular entries from "list", while readDataByKey reads them from
 * any key, and parses them through readTaskData when that key is "tasklist".
 */
package com.obmevia.photo.fragment;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MixedListLoader {
    /**
     * The feed accumulated across pages. getList returns it live and clear empties it.
     */
    private List<HomeFeedItem> mList ;
    private int begin;

    public MixedListLoader(){
        mList = new ArrayList<HomeFeedItem>();
    }

    public void clear() {
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * Returns how many regular entries the page had; inserted users, ads and the date header are
     * not counted. A numeric body, a JSONException or a ClassCastException yields 0.
     */
    public int readData(String json){
        if (StringUtils.isNumeric(json)) {
            return 0;
        }
        try{
            JSONObject jsonParam = (JSONObject) new JSONTokener(json).nextValue();
            // A page-local list. The insertions below index into this list rather than into mList,
            // so their positions are relative to the current page.
            List<HomeFeedItem> homeFeedItems = new ArrayList<HomeFeedItem>();
            if (jsonParam.has("begin")) {
                begin = jsonParam.getInt("begin");
            }
            JSONArray jsonArray = jsonParam.getJSONArray("list");
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                HomeFeedItem homeFeedItem = new HomeFeedItem();
                homeFeedItem.read(jsonObject);
                homeFeedItems.add(homeFeedItem);
            }
            //推荐用户
            if(jsonParam.has("tjuser")){
                JSONObject jsonObject = jsonParam.getJSONObject("tjuser");
                // A block is used only when its stat is 1. A missing stat throws and aborts the
                // whole page.
                if(jsonObject.getInt("stat") == 1){
                    JSONArray jsonArray1 = jsonObject.getJSONArray("list");
                    for(int i=0; i < jsonArray1.length(); i++){
                        HomeFeedItem homeFeedItem = new HomeFeedItem();
                        homeFeedItem.setType("tj");
                        homeFeedItem.read(jsonArray1.getJSONObject(i));
                        if(homeFeedItem.getUserInfo() != null &&
                                (homeFeedItem.getUserInfo().getSite()<= homeFeedItems.size() &&
                                        homeFeedItem.getUserInfo().getSite()>=0 )) {
                            // Each site is an index into the page list as it grows. With 3 regular
                            // entries, a user at site 1 lands at index 1 and the list grows to 4.
                            // After that, site 4 appends at the end, while site 5 or a negative
                            // site is dropped.
                            homeFeedItems.add(homeFeedItem.getUserInfo().getSite(), homeFeedItem);
                        }
                    }
                }
            }

            //广告列表
            if(jsonParam.has("adlist")){
                JSONObject jsonObject = jsonParam.getJSONObject("adlist");
                if(jsonObject.getInt("stat") == 1){
                    JSONArray jsonArray1 = jsonObject.getJSONArray("infor");
                    for(int i=0; i < jsonArray1.length(); i++){
                        HomeFeedItem homeFeedItem = new HomeFeedItem();
                        homeFeedItem.setType("ad");
                        homeFeedItem.read(jsonArray1.getJSONObject(i));
                        // Ads are placed after the users, so an ad's site counts any users already
                        // spliced in.
                        if(homeFeedItem.getAdInfo() != null &&
                                (homeFeedItem.getAdInfo().getSite()<= homeFeedItems.size() &&
                                        homeFeedItem.getAdInfo().getSite()>=0 )) {
                            homeFeedItems.add(homeFeedItem.getAdInfo().getSite(), homeFeedItem);
                        }

                    }
                }
            }

            // When present, the date row is inserted first, which pushes every other entry down
            // one place. If "lastdate" is missing, getString throws and the page is discarded.
            if (jsonParam.has("thisdate")){
                HomeFeedItem homeFeedItem = new HomeFeedItem();
                homeFeedItem.setType("date");
                homeFeedItem.setExtraText(jsonParam.getString("thisdate"));
                homeFeedItem.setExtraInfo(jsonParam.getString("lastdate"));
                homeFeedItems.add(0,homeFeedItem);
            }
            for (HomeFeedItem homeFeedItem:homeFeedItems){
                // An entry with a non-zero id is skipped when mList already holds an equal one, so
                // reading the same page twice does not duplicate it. Entries with id 0 are always
                // appended.
                if(homeFeedItem.getId() != 0) {
                    if (!mList.contains(homeFeedItem)) {
                        mList.add(homeFeedItem);
                    }
                }else{
                    mList.add(homeFeedItem);
                }
            }

            return jsonArray.length();
        } catch (JSONException e) {
        }catch (ClassCastException e) {
        }
        return 0;

    }

    /**
     * Runs the same pipeline as readData, but reads the regular array from the given key.
     */
    public int readDataByKey(String json,String key){
        if (StringUtils.isNumeric(json)) {
            return 0;
        }
        try{
            JSONObject jsonParam = (JSONObject) new JSONTokener(json).nextValue();
            List<HomeFeedItem> homeFeedItems = new ArrayList<HomeFeedItem>();
            if (jsonParam.has("begin")) {
                begin = jsonParam.getInt("begin");
            }
            JSONArray jsonArray = jsonParam.getJSONArray(key);
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                HomeFeedItem homeFeedItem = new HomeFeedItem();
                // Entries under "tasklist" go through readTaskData. Every other key uses read, and
                // so do the user and ad entries below.
                if(key.equals("tasklist")){
                    homeFeedItem.readTaskData(jsonObject);

                }else {
                    homeFeedItem.read(jsonObject);
                }
                homeFeedItems.add(homeFeedItem);
            }
            //推荐用户
            if(jsonParam.has("tjuser")){
                JSONObject jsonObject = jsonParam.getJSONObject("tjuser");
                if(jsonObject.getInt("stat") == 1){
                    JSONArray jsonArray1 = jsonObject.getJSONArray("list");
                    for(int i=0; i < jsonArray1.length(); i++){
                        HomeFeedItem homeFeedItem = new HomeFeedItem();
                        homeFeedItem.setType("tj");
                        homeFeedItem.read(jsonArray1.getJSONObject(i));
                        if(homeFeedItem.getUserInfo() != null &&
                                (homeFeedItem.getUserInfo().getSite()<= homeFeedItems.size() &&
                                        homeFeedItem.getUserInfo().getSite()>=0 )) {
                            homeFeedItems.add(homeFeedItem.getUserInfo().getSite(), homeFeedItem);
                        }
                    }
                }
            }

            //广告列表
            if(jsonParam.has("adlist")){
                JSONObject jsonObject = jsonParam.getJSONObject("adlist");
                if(jsonObject.getInt("stat") == 1){
                    JSONArray jsonArray1 = jsonObject.getJSONArray("infor");
                    for(int i=0; i < jsonArray1.length(); i++){
                        HomeFeedItem homeFeedItem = new HomeFeedItem();
                        homeFeedItem.setType("ad");
                        homeFeedItem.read(jsonArray1.getJSONObject(i));
                        if(homeFeedItem.getAdInfo() != null &&
                                (homeFeedItem.getAdInfo().getSite()<= homeFeedItems.size() &&
                                        homeFeedItem.getAdInfo().getSite()>=0 )) {
                            homeFeedItems.add(homeFeedItem.getAdInfo().getSite(), homeFeedItem);
                        }
                    }
                }
            }
            if (jsonParam.has("thisdate")){
                HomeFeedItem homeFeedItem = new HomeFeedItem();
                homeFeedItem.setType("date");
                homeFeedItem.setExtraText(jsonParam.getString("thisdate"));
                homeFeedItem.setExtraInfo(jsonParam.getString("lastdate"));
                homeFeedItems.add(0,homeFeedItem);
            }
            for (HomeFeedItem homeFeedItem:homeFeedItems){
                if(homeFeedItem.getId() != 0) {
                    if (!mList.contains(homeFeedItem)) {
                        mList.add(homeFeedItem);
                    }
                }else{
                    mList.add(homeFeedItem);
                }
            }

            return jsonArray.length();
        } catch (JSONException e) {
        }catch (ClassCastException e) {
        }
        return 0;

    }

    /**
     * The last "begin" value read from a response. It stays unchanged when a page lacks that
     * field.
     */
    public int getBegin() {
        return begin;
    }


    public List<HomeFeedItem> getList() {
        return mList;
    }

}
