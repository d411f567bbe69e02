/*
 * Caches message items from a JSON payload in a local FinalDb table of NewInfor rows and reads
 * them back for the current user. readinfor parses the payload, stamps each item with the
 * application's user name and inserts or updates it by iid. getInfor and getLastTime then query
 * only that user's rows, newest created first, while getCount counts the rows of all users. init
 * clears the table. Each method opens its own FinalDb from the stored Context, so no connection is
 * kept between calls.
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

public class InforDb {
	private PhotoApplication app=null;
	private Context context=null;
	/**
	 * Set from the payload's "begin" value by readinfor; it keeps its previous value if parsing
	 * fails before that key is read.
	 */
	public int begin=0;
	public InforDb(Context context,PhotoApplication app){
		this.context=context;
		this.app=app;
	}
	public void init(){
		FinalDb db = FinalDb.create(context);
		// No where condition is passed, so the delete is not narrowed to any user or iid.
		db.deleteByWhere(NewInfor.class,null);
	}
	public void readinfor(String data){
		
		FinalDb db = FinalDb.create(context);
		try { 
			 
			JSONTokener jsonParser = new JSONTokener(data); 
			JSONObject person = (JSONObject) jsonParser.nextValue(); 
			// Read before any item, so begin changes even if a later item fails to parse.
			begin=person.getInt("begin"); 
			JSONArray infosss=null;
			infosss = person.getJSONArray("inforlist"); 
			List<NewInfor> lists=new ArrayList<NewInfor>();
			// Rows are written as each item is read: if item 3 is not an object, the
			// ClassCastException leaves items 0 to 2 stored and drops the rest.
			for (int i = 0; i < infosss.length(); i++) { 
				JSONObject inforitemObject = (JSONObject) infosss.get(i); 
				NewInfor inforitem=new NewInfor();
				if(inforitemObject.has("iid")){
					inforitem.setIid(inforitemObject.getInt("iid"));
				}
				if(inforitemObject.has("stat")){
					inforitem.setStat(inforitemObject.getInt("stat"));
				}
				if(inforitemObject.has("created")){
					inforitem.setCreated(inforitemObject.getInt("created"));
				}
				if(inforitemObject.has("content")){
					inforitem.setContent(inforitemObject.getString("content"));
				}
				if(inforitemObject.has("tid")){
					inforitem.setTid(inforitemObject.getInt("tid"));
				}
				if(inforitemObject.has("type")){
					inforitem.setType(inforitemObject.getInt("type"));
				}
				// Stamping the user name here is what lets getInfor and getLastTime pick out this
				// user's rows.
				inforitem.setUname(app.getUname());
				// Keyed on iid alone: save runs when findAllByWhere returns nothing for this iid,
				// otherwise update.
				if(db.findAllByWhere(NewInfor.class,"iid="+ inforitem.getIid()).size()==0){
					db.save(inforitem);
				}else{
					db.update(inforitem,"iid="+ inforitem.getIid());
				}	 
			} 
			
		} catch (JSONException e) { 
			//abnormal 
		}catch (ClassCastException ccex) { 
			//data error
		}		
	}
	 public List<NewInfor> getInfor(){
		FinalDb db = FinalDb.create(context);
		List<NewInfor> infors=new ArrayList<NewInfor>();
		// Single quotes are doubled so a name like O'Neil becomes the SQL literal 'O''Neil';
		// String.valueOf turns a null name into the text null.
		infors=db.findAllByWhere(NewInfor.class, "uname='"+String.valueOf(app.getUname()).replace("'", "''")+"'", "created desc");
		return infors;
	 }
	 public int getLastTime(){
		 FinalDb db = FinalDb.create(context);
		 List<NewInfor> infors=new ArrayList<NewInfor>();
		 infors=db.findAllByWhere(NewInfor.class, "uname='"+String.valueOf(app.getUname()).replace("'", "''")+"'", "created desc");
		 // The query sorts by created descending, so element 0 is the newest; a user with no rows
		 // gets 0.
		 if(infors.size()!=0){
			 return infors.get(0).getCreated();
		 }
		 return 0;
	 }
	 public int getCount(){
		FinalDb db = FinalDb.create(context);
		List<NewInfor> infors=new ArrayList<NewInfor>();
		// Counts every stored row, not only the current user's.
		infors=db.findAll(NewInfor.class);
		return infors.size();
	 }
}
