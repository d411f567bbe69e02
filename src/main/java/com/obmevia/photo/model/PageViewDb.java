/*
 * Keeps the FinalDb table of PageView rows in step with a JSON object that holds a pagelist array.
 * getPageView reads the stored rows and, when the table is empty, seeds it from a bundled asset
 * and reads again. Both loaders clear the table, parse each pagelist element into a PageView, and
 * save it or update the row with the same viewname.
 */
package com.obmevia.photo.model;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PageViewDb {
	private Context context = null;
	public PageViewDb(Context context) {
		this.context = context;
	}
	public void init() {

	}
	
	/**
	 * An empty where string selects every row. If the asset load also stores nothing, an empty
	 * list is returned.
	 */
	public  List<PageView> getPageView() {
		FinalDb database = FinalDb.create(context);
		List<PageView> pageviewlist = new ArrayList<PageView>();
		pageviewlist = database.findAllByWhere(PageView.class, "");
		if(pageviewlist.size()==0) {
			getPageViewfromLocal();
			pageviewlist = database.findAllByWhere(PageView.class, "");
		}
		return pageviewlist;
	}
	public  void getPageViewfromLocal() {
		String data = "";
		 try {    
             // The whole asset is read in one read call sized by available(). Any failure leaves
             // data empty, and the parser below then throws JSONException.
             InputStream is = context.getResources().getAssets().open("layout.josn");    
             int lenght = is.available();    
             byte[]  buffer = new byte[lenght];    
             is.read(buffer);     
             data = EncodingUtils.getString(buffer, "UTF-8");   
         } catch (Exception e)     
         {    
         } 
		FinalDb database = FinalDb.create(context);
		// The table is emptied before parsing, so unreadable or invalid JSON leaves it empty.
		database.deleteByWhere(PageView.class, null);
		try {
			JSONObject jo = (JSONObject) new JSONTokener(data).nextValue();
			List<PageView> l = new ArrayList<PageView>();
			List<Integer> pagerank = new ArrayList<Integer>();
			JSONArray plist = jo.getJSONArray("pagelist");
			for (int i = 0; i < plist.length(); i++) {
				// A non-object element throws ClassCastException, which ends the loop; rows saved
				// before it stay.
				JSONObject jdata = (JSONObject) plist.get(i);
				PageView pageview = new PageView();
				pageview.data(jdata);
				// quotes in the name are doubled so the where clause stays valid
				String where = "viewname='"+pageview.getViewname().replace("'", "''")+"'";
				// Because the table was just cleared, a match can only be a row saved earlier in
				// this loop. Two entries named 'a' therefore yield one row holding the second
				// entry's values.
				if(database.findAllByWhere(PageView.class, where).size()==0) {
					database.save(pageview);
				}else{
					database.update(pageview, where);
				}
			}
		} catch(JSONException e) {
		} catch (ClassCastException ee) {
		}
	}
	/**
	 * Runs the same steps as getPageViewfromLocal on a JSON string supplied by the caller.
	 */
	public  void getPageViewfromserver(String data) {
		FinalDb database = FinalDb.create(context);
		database.deleteByWhere(PageView.class, null);
		try {
			JSONObject jo = (JSONObject) new JSONTokener(data).nextValue();
			List<PageView> l = new ArrayList<PageView>();
			List<Integer> pagerank = new ArrayList<Integer>();
			JSONArray plist = jo.getJSONArray("pagelist");
			for (int i = 0; i < plist.length(); i++) {
				JSONObject jdata = (JSONObject) plist.get(i);
				PageView pageview = new PageView();
				pageview.data(jdata);
				// quotes in the name are doubled so the where clause stays valid
				String where = "viewname='"+pageview.getViewname().replace("'", "''")+"'";
				if(database.findAllByWhere(PageView.class, where).size()==0) {
					database.save(pageview);
				}else{
					database.update(pageview, where);
				}
			}
		} catch(JSONException e) {
		} catch (ClassCastException ee) {
		}
	}
}
