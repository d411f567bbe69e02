/*
 * Stores and reads Task rows and their Pic rows through FinalDb, opening a handle for the context
 * on every call. readtask parses a page of tasks, sets each one's priority and flags from its type
 * argument, and inserts or updates them and their pics keyed on taskid and photoid. The getters
 * select rows by stat, priority, level or the mine, joined and saved flags and attach only cover
 * pictures. changeSaved and savecapture edit single rows in place.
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

public class TaskDb {
	private PhotoApplication app = null;
	private Context context = null;
	/**
	 * Set from the last JSON readtask parsed, before the task list is read, so it changes even if
	 * later parsing fails.
	 */
	public int begin = 0;
	public TaskDb(Context context,PhotoApplication application){
		this.context=context;
		this.app = application;
	}
	public void init(){		
	}
	/**
	 * Deletes all current (stat=0) task rows; their Pic rows stay.
	 */
	public void clearnewtask() {
		FinalDb feed = FinalDb.create(context);
		feed.deleteByWhere( Task.class,"stat=0");
	}
	/**
	 * With dt=20, the task at i=3 gets priority 23 for type 0 and 10023 for type 1, and only the
	 * first passes getTaskByPri's priority<10000 filter. Type 100 assigns the same value as the
	 * else branch.
	 */
	public void readtask(String json,int dt,int type) {//type=1 marks own tasks, type=2 joined tasks; types other than 0 get priorities from 10000 up
		FinalDb feed = FinalDb.create(context);
        try{
        	JSONObject all = (JSONObject) new JSONTokener(json).nextValue();
            begin = all.getInt("begin");
            JSONArray multitasks = all.getJSONArray("tasklist");
            List<Task> ffinfor = new ArrayList<Task>();
            List<Task> fs = new ArrayList<Task>();
            for(int i = 0; i < multitasks.length(); i++) {
                JSONObject taskinfor = (JSONObject) multitasks.get(i);
		        Task f = new Task();
		        // data() swallows its own JSON errors, so a task with missing keys is still saved
		        // with partial values. A ClassCastException ends the whole loop, and tasks stored
		        // before it remain.
		        f.data(taskinfor);
		        if(type == 0) {
		        	f.setPriority(dt+i);
		        }else {
		        	f.setPriority(dt+i+10000);
		        }
		        if(type == 2) {
		        	f.setJoined(1);
		        }
		        if(type == 1) {
		        	f.setMine(1);
		        }
		        
		        if(type == 100) {
		        	f.setPriority(dt+10000+i);
		        } 
		        
		        // An empty table saves each task without a lookup; otherwise each task is matched
		        // on taskid.
		        if(feed.findAll(Task.class).size() > 0) {
		        	ffinfor = feed.findAllByWhere(Task.class, "taskid="+f.getTaskid());
		        	if(ffinfor.size() == 0) {		        		
		        		feed.save(f);
			        } else {
			        	// A type 0 refresh overwrites the stored priority, while other types copy
			        	// the stored priority onto f first, so the task keeps its place.
			        	if(type == 0) {
			        		feed.update(f, "taskid=" + f.getTaskid());
			        	} else {
			        		f.setPriority(ffinfor.get(0).getPriority());
			        		feed.update(f, "taskid=" + f.getTaskid());
			        	}			        	
			        }
		        	// Pics are upserted on the photoid and taskid pair, so a repeated photo
		        	// updates its row; every concernlist pic is stored, not only covers.
		        	for(int j = 0; j < f.pics.size(); j++) {
		        		Pic pp = f.pics.get(j);
		        		List<Pic> pfind = feed.findAllByWhere(Pic.class, "photoid="+ pp.getPhotoid() + " and taskid=" + f.getTaskid());
		        		if(pfind.size() == 0) {
		        			feed.save(pp);
		        		} else {
		        			feed.update(pp, "photoid="+ pp.getPhotoid() + " and taskid=" + f.getTaskid());
		        		}	
		        	}
		        } else {
		        	feed.save(f);
		        	for(int j = 0; j < f.pics.size(); j++) {
		        		Pic pp = f.pics.get(j);
		        		List<Pic> pfind = feed.findAllByWhere(Pic.class, "photoid="+ pp.getPhotoid() + " and taskid=" + f.getTaskid());
		        		if(pfind.size() == 0) {
		        			feed.save(pp);
		        		} else {
		        			feed.update(pp, "photoid="+ pp.getPhotoid() + " and taskid=" + f.getTaskid());
		        		}	
		        	}
		        }		        		        
	        }
		} catch(JSONException ex){}
		catch(java.lang.ClassCastException e) {}
	}
	
	/**
	 * Type 6 lists current tasks with level above 0; any other type lists current tasks with
	 * priority under 10000, which readtask gives only to type 0 rows. Both lists are in ascending
	 * priority.
	 */
	public List<Task> getTaskByPri(int type) {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();
	    if(type == 6) {
			taskss = feed.findAllByWhere(Task.class,"stat=0 and level>0","priority asc");
		} else {
			taskss = feed.findAllByWhere(Task.class,"stat=0 and priority<10000","priority asc");
		}
	    for(int i = 0; i < taskss.size(); i++) {
	    	Task tt = taskss.get(i);
	    	tt.pics = feed.findAllByWhere(Pic.class, "taskid=" + tt.getTaskid() + " and cover = 1");
	    	taskss.set(i, tt);
	    }
	    return taskss;
	}
	
	/**
	 * Returns the first row with this taskid, with its cover pictures, or null when there is none.
	 */
	public Task getTaskByTaskid(int taskid) {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss;
		taskss = feed.findAll(Task.class);
		taskss = feed.findAllByWhere(Task.class, "taskid=" + taskid);
		Task f = null;
		if(taskss.size() > 0) {
			f = taskss.get(0);
			f.pics = feed.findAllByWhere(Pic.class, "taskid=" + f.getTaskid() + " and cover = 1");
		}
		return f;
	}
	
	public List<Task> getTask() {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();
		// pubtime is stored as text, so the second sort key compares strings.
		taskss = feed.findAllByWhere(Task.class,"stat=0","level desc, pubtime desc");
		for(int i = 0; i < taskss.size(); i++) {
			Task f = taskss.get(i);
			f.pics = feed.findAllByWhere(Pic.class, "taskid=" + f.getTaskid() + " and cover = 1");
			taskss.set(i, f);
		}
		return taskss;
	}
	
	public List<Task> getUserTask(int userid) {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();
	    if(userid > 10000000) {
	    	userid = userid - 10000000;
	    }
		// Rows flagged by readtask type 1, newest pubtime first.
		taskss = feed.findAllByWhere(Task.class,"mine=1","pubtime desc");
	
		for(int i = 0; i < taskss.size(); i++) {
			Task f = taskss.get(i);			
			f.pics = feed.findAllByWhere(Pic.class, "taskid=" + f.getTaskid() + " and cover = 1");
			taskss.set(i, f);
		}
		return taskss;
	}
	
	public List<Task> getJoinTask() {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();
	    taskss = feed.findAllByWhere(Task.class, "joined=1");		
		for(int i = 0; i < taskss.size(); i++) {
			Task f = taskss.get(i);			
			f.pics = feed.findAllByWhere(Pic.class, "taskid=" + f.getTaskid() + " and cover = 1");
			taskss.set(i, f);
		}
		return taskss;
	}
	
	public List<Task> getAppTask() {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();
	   
		// Matches the exact text True, which changeSaved writes and which data() can also copy
		// from the server's saved key.
		taskss = feed.findAllByWhere(Task.class, "saved='True'");
		
		for(int i = 0; i < taskss.size(); i++) {
			Task f = taskss.get(i);
			f.pics = feed.findAllByWhere(Pic.class, "taskid=" + f.getTaskid() + " and cover = 1");
			taskss.set(i, f);
		}
		return taskss;
	}
	
	public void changeSaved(int taskid) {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();	   
		taskss = feed.findAllByWhere(Task.class, "taskid=" + taskid);		
		if(taskss.size() > 0) {
			Task ws = taskss.get(0);
			ws.setSaved("True");
			feed.update(ws, "taskid=" + taskid);
		}
	}
	
	public void savecapture(int taskid, String savepath) {
		FinalDb feed = FinalDb.create(context);                  
	    List<Task> taskss = new ArrayList<Task>();	   
		taskss = feed.findAllByWhere(Task.class, "taskid=" + taskid);		
		if(taskss.size() > 0) {
			Task ws = taskss.get(0);
			// Stores the path only while landscape is empty, so the first capture wins; an unknown
			// taskid is ignored.
			if(ws.getLandscape().equals("")) {
				ws.setLandscape(savepath);
				feed.update(ws, "taskid=" + taskid);
			}
		}
	} 
	
}
