/*
 * Stores SpacePic rows parsed from a server list in FinalDb, keyed by pid, and reads them back
 * grouped by date. readpic numbers each item from the public begin field and afterwards moves
 * begin to the value in the response. Each call's numbering therefore depends on the response
 * handled before it.
 */
package com.obmevia.photo.model;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpacePicDb {

	private Context context = null;
	public int begin = 0;

	public SpacePicDb(Context context, PhotoApplication app) {
		this.context = context;
	}

	public void init() {

	}

	public void readpic(String result) {
		FinalDb database = FinalDb.create(context);
		// When StringUtils.isNumeric reports the result as numeric, nothing is parsed or stored
		// and begin stays as it is.
		boolean isNumeric = StringUtils.isNumeric(result);
		try {
			if (!isNumeric) {
				JSONObject jo = (JSONObject) new JSONTokener(result).nextValue();
				List<SpacePic> l = new ArrayList<SpacePic>();
				JSONArray plist = jo.getJSONArray("list");
				for (int i = 0; i < plist.length(); i++) {
					JSONObject jdata = (JSONObject) plist.get(i);
					SpacePic photo = new SpacePic();
					// Items are numbered from the current begin: with begin 20, the third item
					// gets 22.
					photo.fillData(jdata, this.begin + i);
					List<SpacePic> tempphotos = database.findAllByWhere(SpacePic.class, "pid=" + photo.getPid());
					if (tempphotos.size() == 0) {
						database.save(photo);
					} else {
						database.update(photo, "pid=" + photo.getPid());
					}
				}
				// begin is updated only after every item is stored, so an earlier exception leaves
				// it unchanged.
				if (jo.has("begin")) {
					this.begin = jo.getInt("begin");
				}
			}
		} catch (JSONException e) {
		} catch (ClassCastException ee) {
		}
	}

	/**
	 * Walks all rows in the order FinalDb returns them and starts a new list whenever a row's date
	 * differs from the previous row's. LinkedHashMap keeps the dates in that order. Grouping
	 * relies on equal dates being adjacent: dates A,B,A end with A mapped to a list holding only
	 * the third row.
	 */
	public Map<String, List<SpacePic>> getDataByDatetime() {
		FinalDb database = FinalDb.create(context);
		Map<String, List<SpacePic>> map = new LinkedHashMap<>();

		List<SpacePic> pics = database.findAll(SpacePic.class);
		List<SpacePic> pi = new ArrayList<SpacePic>();
		for (SpacePic pic : pics) {
			if (pi.size() > 0) {
				SpacePic temp = pi.get(pi.size() - 1);
				if (temp.getDate().equals(pic.getDate())) {
					map.get(pic.getDate()).add(pic);
				} else {
					List<SpacePic> ps = new ArrayList<SpacePic>();
					ps.add(pic);
					map.put(pic.getDate(), ps);
				}
			} else {
				List<SpacePic> ps = new ArrayList<SpacePic>();
				ps.add(pic);
				map.put(pic.getDate(), ps);
			}
			pi.add(pic);
		}
		return map;
	}

	public void clear() {
		FinalDb database = FinalDb.create(context);
		database.deleteAll(SpacePic.class);
	}
}
