/*
 * Keeps the local task table in step with server task lists and serves filtered views of it.
 * readtask merges a reply, giving each task a priority from its list position and the call's flag
 * and marking it joined or mine. The getters then select through NewTaskDB by status, priority
 * band, ownership, join state or saved mark. begin holds the begin value of the latest parsed
 * reply.
 */
package com.obmevia.photo.db;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewTaskManger {
	private Context mContext;
	private PhotoApplication mApp;
	
	private NewTaskDB ntdb;
	public int begin;
	public NewTaskManger(Context context,PhotoApplication app){
		mContext=context;
		mApp=app;
		
		ntdb=new NewTaskDB(context);
		
		begin=0;
	}
	
	public void clearnewtask(){
		// Removes tasks with status 0 or 1; rows with any other stat survive.
		ntdb.delete("stat=0 or stat=1");
	}
	
	public void readtask(String result,int start,int flag){
		// A purely numeric reply carries no task list, so it is ignored and begin keeps its old
		// value.
		boolean b = StringUtils.isNumeric(result);
		if (!b) {
			
			JSONTokener jsonParser = new JSONTokener(result);
        	
				JSONObject infor;
			// Parsing stops at the first malformed entry; tasks merged before it stay saved.
			try {
				infor = (JSONObject)jsonParser.nextValue();
				begin=infor.getInt("begin");
				
				JSONArray tasklist=infor.getJSONArray("tasklist");
		      	
				ArrayList<NewTask> thetask = new ArrayList<NewTask>();
		
				for(int i=0;i<tasklist.length();i++){
					JSONObject onetask=(JSONObject)tasklist.get(i);
					NewTask thetask1=new NewTask();
					thetask1.data(onetask);
					
					// Priority encodes the source: flag 0 gives start+i, any other flag
					// start+i+10000. With start=20, the fourth entry (i=3) gets 23 or 10023. The
					// offset keeps these out of the priority<10000 lists in getTaskByPri.
					if(flag==0){
						thetask1.setPriority(start+i);
					}
					else{
						thetask1.setPriority(start+i+10000);
					}
					
					//已参赛任务
					if(flag==2){
						thetask1.setJoined(1);
					}
					
					//是用户任务
					if(flag==1){
						thetask1.setMine(1);
					}
					
					if(flag==100){
						thetask1.setPriority(start+10000+i);
					}
					
					// Upsert by taskid. For flag 0 the new position-based priority replaces the
					// stored one; for other flags the stored priority is kept, so a task first
					// saved from a flag 0 reply keeps its place below 10000.
					List<NewTask> ttask=ntdb.select("taskid="+thetask1.getTaskid());
					if(ttask.size()==0){
						ntdb.save(thetask1);
						
					}else{
						if(flag==0){
							ntdb.update(thetask1, "taskid="+thetask1.getTaskid());
						}else{
							thetask1.setPriority(ttask.get(0).getPriority());
							ntdb.update(thetask1, "taskid="+thetask1.getTaskid());
						}
					}
				}
				
				}
				
				catch (JSONException e) {
				}
			    catch (ClassCastException e) {
				}  
		}
	}
	
	public List<NewTask> getTaskByPri(int sort){
		List<NewTask> taskList=new ArrayList<NewTask>();
		// sort 6 lists open tasks with level above 0, sort 10 lists stat=1 tasks, and any other
		// value lists open tasks. The last two take only heart=0 rows below priority 10000, so
		// rows given the offset by readtask are left out.
		if(sort==6){
			taskList=ntdb.select("stat=0 and level>0", "priority asc"); 
		}else if (sort==10){
			taskList=ntdb.select("stat=1 and priority<10000 and heart=0 ", "priority asc");
		}else{
			taskList=ntdb.select("stat=0 and priority<10000 and heart=0 ", "priority asc");
		}
		 for(int i=0;i<taskList.size();i++){
			 NewTask task=taskList.get(i);
			 int taskid=task.getTaskid();
			 taskList.set(i, task);
	     }
		return taskList;
	}
	
	public NewTask getTaskByTaskid(int tid){
		List<NewTask> taskList=ntdb.select();
		NewTask task=null;
		// Returns null when no row has that taskid.
		taskList=ntdb.select("taskid="+tid);
		if(taskList.size()>0){
			task=taskList.get(0);
			int taskid=task.getTaskid();
		}
		return task;
	}
	
	public List<NewTask> getTask(){
		List<NewTask> taskList=new ArrayList<NewTask>();
		// Open tasks, highest level first, with newer pubtime breaking ties.
		taskList=ntdb.select("stat=0", "level desc, pubtime desc"); 
		 for(int i=0;i<taskList.size();i++){
			 NewTask task=taskList.get(i);
			 int taskid=task.getTaskid();
			 taskList.set(i, task);
	     }
		return taskList;
	}
	
	public List<NewTask> getUserTask(int uid){
		List<NewTask> taskList=new ArrayList<NewTask>();
		
		if(uid>10000000){
			uid-=10000000;
		}
		
		// Selects on the mine mark that readtask sets for flag 1, newest pubtime first.
		taskList=ntdb.select("mine=1", "pubtime desc"); 
		 for(int i=0;i<taskList.size();i++){
			 NewTask task=taskList.get(i);
			 int taskid=task.getTaskid();
			 taskList.set(i, task);
	     }
		return taskList;
	}
	
	public List<NewTask> getJoinTask(){
		List<NewTask> taskList=new ArrayList<NewTask>();
		// Tasks marked joined by a readtask call with flag 2.
		taskList=ntdb.select("joined=1"); 
		 for(int i=0;i<taskList.size();i++){
			 NewTask task=taskList.get(i);
			 int taskid=task.getTaskid();
			 taskList.set(i, task);
	     }
		return taskList;
	}
	
	public List<NewTask> getAppTask(){
		List<NewTask> taskList=new ArrayList<NewTask>();
		// Matches the text 'True' that changeSaved writes.
		taskList=ntdb.select("saved='True'"); 
		 for(int i=0;i<taskList.size();i++){
			 NewTask task=taskList.get(i);
			 int taskid=task.getTaskid();
			 taskList.set(i, task);
	     }
		return taskList;
	}
	
	public void changeSaved(int tid){
		List<NewTask> taskList=new ArrayList<NewTask>();
		taskList=ntdb.select("taskid="+tid); 
		
		if(taskList.size()>0){
			NewTask ta=taskList.get(0);
			ta.setSaved("True");
			ntdb.update(ta, "taskid="+tid);
		}
	}
	
	
	public void savecapture(int tid,String lan){
		List<NewTask> taskList=new ArrayList<NewTask>();
		taskList=ntdb.select("taskid="+tid); 
		
		if(taskList.size()>0){
			NewTask ta=taskList.get(0);
			// Only a task with an empty stored landscape gets lan; a filled one is left untouched.
			if(ta.getLandscape().equals("")){
			
				ta.setLandscape(lan);
				ntdb.update(ta, "taskid="+tid);
			}
		}
	}
}
