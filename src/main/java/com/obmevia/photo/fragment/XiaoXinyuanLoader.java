/*
 * Parses XiaoXinyuan pages with Gson, appends them to one list, and keeps the paging offset from
 * the response's begin field. clear empties the list, and getList hands out the live list.
 */
package com.obmevia.photo.fragment;

import android.util.Log;

import com.obmevia.photo.model.Result;
import com.obmevia.photo.model.XiaoXinyuan;
import com.obmevia.photo.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class XiaoXinyuanLoader {
    private int begin;
    private List<XiaoXinyuan> mList ;


    public XiaoXinyuanLoader(){
        mList = new ArrayList<XiaoXinyuan>();
    }

    public void clear(){
        if(mList != null){
            mList.clear();
        }
    }

    /**
     * A numeric body is ignored. Otherwise the body is read as a Result wrapping a list, begin is
     * taken from it, and each item is logged and appended without a duplicate check. The method
     * returns 0 in every case.
     */
    public int readData(String json){
        Log.i("MineFragment",json);
        if (StringUtils.isNumeric(json)) {
            return 0;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Result<List<XiaoXinyuan>>>() {
        }.getType();
        Result result = gson.fromJson(json,type);
        this.begin = result.begin;
        List<XiaoXinyuan> list = (List<XiaoXinyuan>) result.data;
        for(XiaoXinyuan xiaoXinyuan:list){
            Log.i("MineFragment",xiaoXinyuan.toString());
        }

        mList.addAll(list);

        return 0;
    }

    public  int getBegin() {
        return begin;
    }


    public List<XiaoXinyuan> getList() {
        return mList;
    }

}
