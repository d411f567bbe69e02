/*
 * Stores categories from a server JSON reply in the local database and lets callers read or clear
 * them. Each method holds the lock on this object's db handle, so the merge, the read and the
 * clear never interleave on one instance.
 */
package com.obmevia.photo.db;

import android.content.Context;
import android.util.Log;

import com.obmevia.photo.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDB extends BaseAfinalDb {

	public CategoryDB(Context context) {
		super(context);
	}
	
	public void readcategory(String result){
		synchronized(db) {
        	// A malformed reply or a list entry that is not an object ends the loop quietly; rows
        	// already saved by earlier entries stay.
        	try {
				JSONObject jsonParser = new JSONObject(result);
				
				JSONArray categorylist=jsonParser.getJSONArray("categorylist");
				
				ArrayList<Category> thecategory = new ArrayList<Category>();
		
				for(int i=0;i<categorylist.length();i++){
					JSONObject onecategory=(JSONObject)categorylist.get(i);
					Category acategory=new Category();
					acategory.data(onecategory);
					
					// Upsert keyed on caid: an unseen caid is inserted and a known one is
					// overwritten in place, so repeated refreshes don't duplicate rows.
					if(db.findAllByWhere(Category.class, "caid="+acategory.getCaid()).size()==0){
						db.save(acategory);
						Log.v("readcategory", "save");
					}else{
						db.update(acategory, "caid="+acategory.getCaid());
						Log.v("readcategory", "update");
					}
				}
				
			}
				
			catch (JSONException e) {
			}
		    catch (ClassCastException e) {
			}  
        }
	}
	
	public List<Category> getCategory(){
		List<Category> thecategory= new ArrayList<Category>();
		
        synchronized(db) {                      
		   thecategory=db.findAll(Category.class);

		}
		return thecategory;
	}
	
	public void delete(){
		synchronized(db) {
			db.deleteAll(Category.class);
		}
	}
}
