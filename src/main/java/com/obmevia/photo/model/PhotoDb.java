/*
 * Stores NewPic rows parsed from a server photo list in FinalDb and queries them by category,
 * owner and soldflag. readphoto records the list's begin value in a public field and upserts each
 * photo by photoid, so a repeated page refreshes rows instead of duplicating them. The query and
 * delete methods each open the database and filter with a where clause built from their int
 * arguments.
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

public class PhotoDb {

	private Context context = null;
	private PhotoApplication app = null;
	public int begin=0;
	public PhotoDb(Context context,PhotoApplication app) {
		this.context = context;
		this.app = app;
	}

	public void init() {

	}
	public  void readphoto(final String result,final int page,final int soldflag) {
		FinalDb database = FinalDb.create(context);
		try {
			JSONObject jo = (JSONObject) new JSONTokener(result).nextValue();
			// begin is stored before the list is read, so it changes even when photolist is
			// missing or a later element fails.
			begin = jo.getInt("begin");
			List<NewPic> l = new ArrayList<NewPic>();
			List<Integer> pagerank = new ArrayList<Integer>();
			JSONArray plist = jo.getJSONArray("photolist");
			for (int i = 0; i < plist.length(); i++) {
				JSONObject jdata = (JSONObject) plist.get(i);
				NewPic photo = new NewPic();
				photo.data(jdata,0);
				List<NewPic> tempphotos = database.findAllByWhere(
						NewPic.class,
						"photoid=" + photo.getPhotoid()
								);
				// The soldflag is set after data(), so the argument overrides any value data() put
				// there.
				photo.setSoldflag(soldflag);
				if(tempphotos.size()==0) {
					database.save(photo);
				}else{
					// The stored taskid is copied in before updating, so a refresh keeps it rather
					// than overwriting it with the parsed value.
					photo.setTaskid(tempphotos.get(0).getTaskid());
					database.update(photo,"photoid=" + photo.getPhotoid());
				}
			}
		} catch(JSONException e) {
		} catch (ClassCastException ee) {
		}
	}
	public List<NewPic> getPic(int cid,int soldflag){
		FinalDb database = FinalDb.create(context);
		List<NewPic> l = new ArrayList<NewPic>();
		l = database.findAllByWhere(
				NewPic.class,
				"categoryid=" + cid+" and soldflag="+soldflag
						);
		return l;
	}
	public List<NewPic> getUserPic(int userid){
		FinalDb database = FinalDb.create(context);
		List<NewPic> l = new ArrayList<NewPic>();
		// Ids above 10000000 are reduced by that amount before matching owner: 10000123 becomes
		// 123, while 10000000 and 500 are used as they are.
		int id = userid <= 10000000 ? userid : userid - 10000000;
		l = database.findAllByWhere(
				NewPic.class,
				"owner=" + id
						);
		return l;
	}
	public void delUserPic(int userid){
		FinalDb database = FinalDb.create(context);
		int id = userid <= 10000000 ? userid : userid - 10000000;
		database.deleteByWhere(
				NewPic.class,
				"owner=" + id
						);
	}
	public List<NewPic> getTradePic(int userid,int soldflag){
		FinalDb database = FinalDb.create(context);
		List<NewPic> l = new ArrayList<NewPic>();
		int id = userid <= 10000000 ? userid : userid - 10000000;
		l = database.findAllByWhere(
				NewPic.class,
				"owner="+id+" and soldflag="+soldflag
						);
		return l;
	}
	public List<NewPic> getUPic(int soldflag){
		FinalDb database = FinalDb.create(context);
		List<NewPic> l = new ArrayList<NewPic>();
		l = database.findAllByWhere(
				NewPic.class,
				"soldflag="+soldflag
						);
		return l;
	}
	public void delUPic(){
		FinalDb database = FinalDb.create(context);
		database.deleteByWhere(
				NewPic.class,
				"soldflag="+4);
	}
	public void delAllPic(){
		FinalDb database = FinalDb.create(context);
		database.deleteByWhere(
				NewPic.class,
				null);
	}
}
