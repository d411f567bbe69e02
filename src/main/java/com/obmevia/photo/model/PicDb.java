/*
 * Saves Pic rows from a server photo list into FinalDb, upserting on photoid. It then builds
 * per-category previews from the stored rows whose cover column is 2.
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

public class PicDb {

	private Context context = null;
	private PhotoApplication app = null;

	public PicDb(Context context, PhotoApplication app) {
		this.context = context;
		this.app = app;
	}

	public void init() {

	}

	public void readpic(final String result, final int page) {
		FinalDb database = FinalDb.create(context);
		try {
			JSONObject jo = (JSONObject) new JSONTokener(result).nextValue();
			List<Pic> l = new ArrayList<Pic>();
			List<Integer> pagerank = new ArrayList<Integer>();
			JSONArray plist = jo.getJSONArray("photolist");
			for (int i = 0; i < plist.length(); i++) {
				JSONObject jdata = (JSONObject) plist.get(i);
				Pic photo = new Pic();
				photo.data(jdata, 0, 1, 2);
				List<Pic> tempphotos = database.findAllByWhere(Pic.class,
						"photoid=" + photo.getPhotoid());
				// A row already stored under the same photoid is updated in place rather than
				// duplicated.
				if (tempphotos.size() == 0) {
					database.save(photo);
				} else {
					database.update(photo, "photoid=" + photo.getPhotoid());
				}
			}
		} catch (JSONException e) {
		} catch (ClassCastException ee) {
		}
	}

	/**
	 * Groups cover pictures by category id, in the order the categories first appear. Each group
	 * keeps at most three pictures and takes its title from its first picture. For pictures in
	 * categories A,A,B,A,A the result is A with the first three A pictures, then B with one.
	 */
	public List<CategoryPic> getCategoryPic() {
		FinalDb database = FinalDb.create(context);
		List<CategoryPic> tempcategorypic = new ArrayList<CategoryPic>();
		List<CategoryPic> categorypic = new ArrayList<CategoryPic>();
		List<Pic> pics = new ArrayList<Pic>();
		pics = database.findAllByWhere(Pic.class, "cover=" + "2");
		for (int i = 0; i < pics.size(); i++) {
			Pic tempp = pics.get(i);
			boolean isone = false;
			for (int j = 0; j < categorypic.size(); j++) {
				CategoryPic tempcp = categorypic.get(j);
				if (tempcp.cid == tempp.getCategoryid()) {
					// Once a category holds three pictures, further ones are dropped but still
					// mark it as found, so no second group is made.
					if (tempcp.plist.size() < 3) {
						tempcp.plist.add(tempp);
						categorypic.set(j, tempcp);
					}
					isone = true;
				}
			}
			if (!isone) {
				CategoryPic ntempcp = new CategoryPic();
				ntempcp.cid = tempp.getCategoryid();
				ntempcp.plist.add(tempp);
				ntempcp.title = tempp.getCategory();
				categorypic.add(ntempcp);
			}
		}

		return categorypic;
	}
}
