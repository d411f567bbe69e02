/*
 * Stores ads and pinned ads in a FinalDb database and queries them back. setData parses a payload
 * with an adlist and a sticklist and upserts each entry, keyed by nid for AdInfor and by taID for
 * AdStick. getStartAd and getFrontAd return AdInfor rows whose date range covers today, split by
 * site, and getStickAd returns every stored AdStick.
 */
package com.obmevia.photo.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdInforDb {
    private FinalDb db = null;

    /**
     * FinalDb.create opens the database bound to this context, and every method below goes through
     * this one handle.
     */
    public AdInforDb(Context context) {
        db = FinalDb.create(context);
    }
    /**
     * The pattern's zeros are literal digits, so the string is today's date at midnight. startdate
     * and enddate are compared as text, which orders correctly only when they are stored in the
     * same yyyy-MM-dd HH:mm:ss layout. An enddate of today at midnight still matches because the
     * test is >=.
     */
    public List<AdInfor> getStartAd(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        long newkey = System.currentTimeMillis();
        Date currdate = new Date(newkey);
        String adtmpdate=sdf.format(currdate);
        String sql="site=0 and startdate <= '"+adtmpdate+"' and enddate>='"+adtmpdate+"'";
        return db.findAllByWhere(AdInfor.class, sql);
    }
    /**
     * Uses the same date window as getStartAd, but for rows with site 1.
     */
    public List<AdInfor> getFrontAd(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        long newkey = System.currentTimeMillis();
        Date currdate = new Date(newkey);
        String adtmpdate=sdf.format(currdate);
        String sql="site=1 and startdate <= '"+adtmpdate+"' and enddate>='"+adtmpdate+"'";
        return db.findAllByWhere(AdInfor.class, sql);
    }
    public List<AdStick> getStickAd(){
        return db.findAll(AdStick.class);
    }
    /**
     * setData never deletes pinned ads, so stale rows stay until this runs.
     */
    public void clearStickAd(){
        db.deleteAll(AdStick.class);
    }
    /**
     * Every listed field is required, and a missing or mistyped one throws and is swallowed. All
     * ads are parsed before any is saved, so a bad adlist entry saves nothing, while a bad
     * sticklist entry fails after the ads are already stored.
     */
    public void setData(String datastr){
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(datastr).nextValue();
            JSONArray adlistarr = jsonObject.getJSONArray("adlist"); // 取出广告列表
            List<AdInfor> inforlist=new ArrayList<AdInfor>();
            for (int i = 0; i < adlistarr.length(); i++) {
                JSONObject temp1 = (JSONObject) adlistarr.get(i);
                AdInfor adInfor=new AdInfor();
                adInfor.setTitle(temp1.getString("title"));
                adInfor.setAndroidimage(temp1.getString("androidimage"));
                adInfor.setAppleimage(temp1.getString("appleimage"));
                adInfor.setStartdate(temp1.getString("startdate"));
                adInfor.setEnddate(temp1.getString("enddate"));
                adInfor.setSite(temp1.getInt("site"));
                adInfor.setRatio(temp1.getInt("ratio"));
                adInfor.setNid(temp1.getInt("nid"));
                adInfor.setOwner(temp1.getInt("owner"));
                inforlist.add(adInfor);
            }

            List<AdInfor> testtmp;
            List<AdInfor> adinfo=new ArrayList<AdInfor>();

            // Keyed by nid: the size of the list db.findAllByWhere returns for that nid decides
            // between db.save and update.
            for(int i=0;i<inforlist.size();i++) {
                testtmp = db.findAllByWhere(AdInfor.class, "nid="+inforlist.get(i).getNid());
                if (testtmp.size() == 0) {
                    db.save(inforlist.get(i));
                } else {
                    db.update(inforlist.get(i), "nid="+inforlist.get(i).getNid());
                }
            }

            JSONArray stickarr = jsonObject.getJSONArray("sticklist"); // 取出置顶广告列表
            List<AdStick> sticklist=new ArrayList<AdStick>();
            for (int i = 0; i < stickarr.length(); i++) {
                JSONObject temp1 = (JSONObject) stickarr.get(i);
                AdStick adStick=new AdStick();
                adStick.setTaDescription(temp1.getString("taDescription"));
                adStick.setTaSubject(temp1.getString("taSubject"));
                adStick.setTaPrice(temp1.getString("taPrice"));
                adStick.setTaID(temp1.getInt("taID"));
                adStick.setTaLogo(temp1.getString("taLogo"));
                sticklist.add(adStick);
            }

            List<AdStick> adStickList;
            List<AdStick> stickinforList=new ArrayList<AdStick>();

            for(int i=0;i<sticklist.size();i++) {
                // Same upsert as for the ads, keyed here by taID: with no matching row the entry
                // is saved, otherwise the matching rows are updated.
                adStickList = db.findAllByWhere(AdStick.class, "taID="+sticklist.get(i).getTaID());
                if (adStickList.size() == 0) {
                    db.save(sticklist.get(i));
                } else {
                    db.update(sticklist.get(i), "taID="+sticklist.get(i).getTaID());
                }
            }

        } catch (JSONException e) {
        } catch (ClassCastException cc) {
        }
    }
}
