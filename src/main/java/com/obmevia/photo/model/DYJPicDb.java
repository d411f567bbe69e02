/*
 * Parses a JSON photolist into DYJPic objects and upserts each one into the FinalDb database by
 * photoid. A database handle is opened from the stored context on every readpic call.
 */
package com.obmevia.photo.model;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述:DYJPic数据处理
 */

public class DYJPicDb {
    private Context context = null;
    private PhotoApplication app = null;

    public DYJPicDb(Context context, PhotoApplication app) {
        this.context = context;
        this.app = app;
    }

    public void init() {

    }

    /**
     * Each entry's array position becomes its rankid, so saving the same photo again at another
     * position updates that rank. JSON and cast errors are swallowed, and entries saved before the
     * failure stay in the database.
     */
    public void readpic(String datastr, int taskid) {
        FinalDb db = FinalDb.create(context);
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(datastr)
                    .nextValue();
            List<DYJPic> picdblist = new ArrayList<DYJPic>();
            List<Pic> photodblist = new ArrayList<Pic>();
            JSONArray adlistarr = jsonObject.getJSONArray("photolist"); // 取出图片列表
            for (int i = 0; i < adlistarr.length(); i++) {
                JSONObject temp1 = (JSONObject) adlistarr.get(i);
                DYJPic dyjPic = new DYJPic();
                dyjPic.data(temp1, 0, i);
                // Upsert keyed by photoid: with no existing row the entry is saved, otherwise the
                // rows matching that photoid are updated.
                List<DYJPic> testtmp = db.findAllByWhere(DYJPic.class, "photoid="+dyjPic.getPhotoid());
                if (testtmp.size() == 0) {
                    db.save(dyjPic);
                } else {
                    db.update(dyjPic, "photoid="+dyjPic.getPhotoid());
                }
            }
        } catch (JSONException e) {

        } catch (ClassCastException cc) {

        }
    }
}
