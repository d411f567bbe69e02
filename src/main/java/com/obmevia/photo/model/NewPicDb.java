/*
 * Parses a JSON payload's photolist array into NewPic rows and stores them in a local FinalDb
 * table, inserting a photo whose photoid has no row yet and updating the existing row otherwise.
 * init has no body. A parse or cast failure is swallowed after every item before it has already
 * been written.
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

public class NewPicDb {
	private PhotoApplication app=null;
	private Context context=null;
	public NewPicDb(Context context,PhotoApplication app){
		this.context=context;
		this.app=app;
	}
	public void init(){
	}
	public void readpic(String data,int type){
		
		FinalDb db = FinalDb.create(context);
		try { 
			 
			JSONTokener jsonParser = new JSONTokener(data); 
			JSONObject person = (JSONObject) jsonParser.nextValue(); 
			JSONArray photolist=null;
			List<NewPic> pics=new ArrayList<NewPic> ();
			List<NewPic> offpics=new ArrayList<NewPic> ();
			photolist = person.getJSONArray("photolist");
			for (int i = 0; i < photolist.length(); i++) { 
				JSONObject picitemObject = (JSONObject) photolist.get(i); 
				NewPic picitem=new NewPic();
				// Fills the item from its JSON object with a fixed second argument of 0.
				picitem.data(picitemObject,0);
				
				// Keyed on photoid: save runs when findAllByWhere returns nothing, otherwise
				// update.
				if(db.findAllByWhere(NewPic.class,"photoid="+ picitem.getPhotoid()).size()==0){
					db.save(picitem);
				}else{
					db.update(picitem,"photoid="+ picitem.getPhotoid());
				}								
			} 
		} catch (JSONException e) { 
			//abnormal 
		}catch (ClassCastException ccex) { 
			//data error
		}		
	}
}
