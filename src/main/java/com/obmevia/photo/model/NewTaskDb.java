/*
 * Caches tasks parsed from a JSON reply in a local FinalDb table and reads them back under several
 * filters. readtask parses the reply, gives each task a priority and membership flags, then
 * inserts it or updates the stored row with the same taskid. The getters select rows by stat,
 * priority, heart, level, mine, joined or saved. Each method opens its own FinalDb from the stored
 * context, so calls share only the table, and begin keeps the last parsed "begin" value.
 */
package com.obmevia.photo.model;

import android.content.Context;
import android.util.Log;

import com.obmevia.photo.PhotoApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewTaskDb {
	private PhotoApplication app = null ;
	private Context context = null ;
	public int begin = 0;
	private long curtime;
	private List<NewTask> tempList;
	
	public NewTaskDb(Context ct, PhotoApplication ap) {
		context = ct ;
		app = ap ;	
		tempList = new ArrayList<NewTask>();
	}
	
	public void init() { }
	
	
	/**
	 * Rows whose stat is neither 0 nor 1 survive the clear.
	 */
	public void clearnewtask() {
		FinalDb db = FinalDb.create(context);
		db.deleteByWhere(NewTask.class, "stat=0 or stat=1");
	}
	
	/**
	 * Priority is start plus the task's index, with 10000 added for any non-zero flag. For
	 * example, start 20 with flag 0 gives 20, 21, 22, while flag 1 gives 10020, 10021, which the
	 * priority<10000 filters in getTaskByPri leave out. Flag 2 also marks the task joined, and
	 * flag 1 marks it mine. A reply that is not a JSON object or lacks "begin" or "tasklist" is
	 * dropped silently, and tasks saved before a failure stay stored.
	 */
	public void readtask(String result, int start,int flag){
		curtime=System.currentTimeMillis();
		FinalDb db = FinalDb.create(context);
		try{
			JSONTokener jsonParser=new JSONTokener(result);
			JSONObject infor=(JSONObject)jsonParser.nextValue();
			begin = infor.getInt("begin");
			JSONArray tasklist=infor.getJSONArray("tasklist");
			List<NewTask> p4s=new ArrayList<NewTask>();
			for(int i=0;i < tasklist.length();i++){
				JSONObject onetask=(JSONObject)tasklist.get(i);
				NewTask thetask=new NewTask();
				thetask.data(onetask);
				Log.v("times", "1:"+(System.currentTimeMillis()-curtime));
				curtime=System.currentTimeMillis();
				
				
				// non-zero flags push the task past the main priority range
				if (flag==0)
				  thetask.setPriority(start+i);
				else
				 thetask.setPriority(start+i+10000);
				if (flag==2)
					thetask.setJoined(1);
				if (flag == 1)
					thetask.setMine(1);
				if (flag==100){
					thetask.setPriority(start+10000+i);
				}
				Log.v("times", "2:"+(System.currentTimeMillis()-curtime));
				curtime=System.currentTimeMillis();
				Log.v("times", "3:"+(System.currentTimeMillis()-curtime));
				curtime=System.currentTimeMillis();
				// The lookup by taskid chooses between an insert and an update, so each taskid
				// keeps a single row.
				List<NewTask> find = db.findAllByWhere(NewTask.class, "taskid="+thetask.getTaskid());
				Log.v("times", "4-1:"+(System.currentTimeMillis()-curtime));
				curtime=System.currentTimeMillis();
				if (find.size() == 0){
					db.save(thetask);
					Log.v("times", "5-1:"+(System.currentTimeMillis()-curtime));
					curtime=System.currentTimeMillis();
				}
				else{
					// With flag 0, the update overwrites the stored priority with the new index.
					if (flag==0){
						db.update(thetask, "taskid="+thetask.getTaskid());
						Log.v("times", "5-2-1:"+(System.currentTimeMillis()-curtime));
						curtime=System.currentTimeMillis();
					}
					else
					{
						// keep the stored priority for already known tasks
						thetask.setPriority(find.get(0).getPriority());
						db.update(thetask, "taskid="+thetask.getTaskid());
						Log.v("times", "5-2-2:"+(System.currentTimeMillis()-curtime));
						curtime=System.currentTimeMillis();
					}
				}
			}
		}
		catch(ClassCastException e){}
		catch(JSONException e){}
	}
	
	/**
	 * Sort 6 returns stat 0 rows with level above 0, at any priority or heart. Sort 10 returns
	 * stat 1 rows below priority 10000 with heart 0. Any other value returns the same filter for
	 * stat 0. Every result is ordered by ascending priority.
	 */
	public List<NewTask> getTaskByPri(int sort){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		if (sort==6){
			taskList = db.findAllByWhere(NewTask.class, "stat=0 and level>0", "priority asc");
		}else if(sort == 10){
			taskList = db.findAllByWhere(NewTask.class, "stat=1 and priority<10000 and heart=0 ", "priority asc");
		}else{
			taskList = db.findAllByWhere(NewTask.class, "stat=0 and priority<10000 and heart=0 ", "priority asc");
		}
		for (int i=0;i<taskList.size();i++){
			NewTask task_temp=taskList.get(i);
			task_temp.getTaskid();
			taskList.set(i, task_temp);
		}
		return taskList;
	}
	
	/**
	 * Returns the first row with this taskid, or null when none matches; the findAll result is
	 * replaced by the filtered query.
	 */
	public NewTask getTaskByTaskid(int tid){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		taskList = db.findAll(NewTask.class);
		NewTask task_temp = null;
		taskList = db.findAllByWhere(NewTask.class, "taskid="+tid);
		if (taskList.size()>0){
			task_temp=taskList.get(0);
			task_temp.getTaskid();
		}
		return task_temp;
	}
	
	public List<NewTask> getTask(){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		// Orders by level first, so higher-level tasks lead and newer ones come first within each
		// level.
		taskList = db.findAllByWhere(NewTask.class, "stat=0", "level desc, pubtime desc");
		for (int i=0;i<taskList.size();i++){
			NewTask task_temp=taskList.get(i);
			task_temp.getTaskid();
			taskList.set(i, task_temp);
		}
		return taskList;
	}
	
	public List<NewTask> getUserTask(int uid){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		if (uid>10000000)uid-=10000000;
		// Returns every row marked mine, newest pubtime first.
		taskList = db.findAllByWhere(NewTask.class, "mine=1", "pubtime desc");
		for (int i=0;i<taskList.size();i++){
			NewTask task_temp=taskList.get(i);
			task_temp.getTaskid();
			taskList.set(i, task_temp);
		}
		return taskList;
	}
	
	public List<NewTask> getJoinTask(){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		taskList = db.findAllByWhere(NewTask.class, "joined=1");
		for (int i=0;i<taskList.size();i++){
			NewTask task_temp=taskList.get(i);
			task_temp.getTaskid();
			taskList.set(i, task_temp);
		}
		return taskList;
	}
	
	public List<NewTask> getAppTask(){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		// saved is stored as the text "True", the value written by changeSaved.
		taskList = db.findAllByWhere(NewTask.class, "saved='True'");
		for (int i=0;i<taskList.size();i++){
			NewTask task_temp=taskList.get(i);
			task_temp.getTaskid();
			taskList.set(i, task_temp);
		}
		return taskList;
	}
	
	public void changeSaved(int tid){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		taskList = db.findAllByWhere(NewTask.class, "taskid="+tid);
		if (taskList.size()>0){
			NewTask ta=taskList.get(0);
			ta.setSaved("True");
			db.update(ta, "taskid="+tid);
		}
	}
	
	public void savecapture(int tid,String lan){
		FinalDb db = FinalDb.create(context);
		List<NewTask> taskList = new ArrayList<NewTask>();
		taskList = db.findAllByWhere(NewTask.class, "taskid="+tid);
		if (taskList.size()>0){
			NewTask ta=taskList.get(0);
			// The landscape is written only while it is empty, so the first capture stays and
			// later calls leave the row unchanged.
			if (ta.getLandscape().equals("")){
				ta.setLandscape(lan);
			    db.update(ta, "taskid="+tid);
			}
		}
	}
	
	/**
	 * Returns the list held in the field, created empty in the constructor, rather than a copy.
	 */
	public List<NewTask> getTempList(){
		return tempList;
	}
}
