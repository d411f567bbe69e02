/*
 * Turns a JSON response into Participant objects and appends them to one list kept across calls,
 * so pages of results build up until clear is called. getBegin returns the "begin" value of the
 * last parse that got that far.
 */
package com.obmevia.photo.moments;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParticipantListParser {
    private int begin;
    private List<Participant> mList = new ArrayList<>();

    public void clear(){
        if(mList!=null){
            mList.clear();
        }
    }

    /**
     * Returns the array length, not the number added, so entries skipped as duplicates by id still
     * count. A numeric body, a parse error or a non-object value returns 0, but elements added
     * before the error stay in the list.
     */
    public int parseList(String responseBody, String key) {
        if(StringUtils.isNumeric(responseBody)){
            return 0;
        }
        try {
            JSONTokener tokener = new JSONTokener(responseBody);
            JSONObject object = (JSONObject) tokener.nextValue();
            begin = object.getInt("begin");
            JSONArray array = object.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Participant _data = new Participant();
                _data.data(obj);
                if (!mList.contains(_data))
                    mList.add(_data);
            }
            return array.length();
        } catch (JSONException e) {
            // Do nothing
        } catch (ClassCastException e){
            // Do nothing
        }
        return 0;
    }


    public int getBegin() {
        return begin;
    }

    public List<Participant> getList() {
        return mList;
    }


}
