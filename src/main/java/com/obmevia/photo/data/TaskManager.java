/*
 * Caches server task lists in the local NewTask table and reads them back by flag and priority.
 * readtask parses a response, stores its begin offset, sets each task's priority band, mine or
 * joined flag by style, and inserts or updates it by taskid; the getters then query those columns
 * through TaskDao. changeSaved and savecapture change rows found by taskid.
 */
package com.obmevia.photo.data;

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

/**
 * 网络中读取到的数据采用TaskManager去进行缓存的读取、更新和操作，网络读取的数据覆盖本地
 * 
 */
public class TaskManager {

	private Context mContext;
	private PhotoApplication app;
	private TaskDao taskDao;

	/**
	 * Offset taken from the begin key of the last parsed response, public so callers can page from
	 * it; starts at 0.
	 */
	public int begin;

	public TaskManager(Context mContext, PhotoApplication application) {
		super();
		this.mContext = mContext;
		this.app = application;
		taskDao = new TaskDao(mContext);
		begin = 0;
	}

	/**
	 * 删除stat为0或1的任务
	 */
	public void clearnewtask() {
		taskDao.deleteWhere("stat=0 or stat=1");
	}

	/**
	 * 对于读取到的任务数据，逐个判断是否存在
	 * 
	 * @param body
	 * @param head
	 * @param style
	 */
	public void readtask(String body, int head, int style) {
		List<NewTask> tasklist;
		// A purely numeric body is skipped entirely, leaving begin and the table untouched.
		boolean isNumeric = StringUtils.isNumeric(body);
		try {
			if (!isNumeric) {
				// A non-object body throws ClassCastException. begin is assigned before tasklist
				// is read, so a body with begin but no tasklist still moves the offset, then
				// throws and writes nothing.
				JSONObject jsonobj = (JSONObject) new JSONTokener(body)
						.nextValue();
				// 读取begin
				begin = jsonobj.getInt("begin");
				// 读取tasklist
				JSONArray jsonarray = jsonobj.getJSONArray("tasklist");
				tasklist = new ArrayList<NewTask>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = (JSONObject) jsonarray.get(i);
					NewTask task = new NewTask();
					task.data(jsonobject);
					// Style 0 priorities count up from head; any other style adds 10000, which
					// keeps those tasks out of the priority<10000 filters in getTaskByPri.
					// Example: head 20 and i 2 give 22 for style 0 and 10022 for style 1.
					if (style == 0) {
						task.setPriority(head + i);
					} else {
						task.setPriority(head + i + 10000);
					}
					if (style == 2) {
						task.setJoined(1);
					}
					if (style == 1) {
						task.setMine(1);
					}
					if (style == 100) {
						task.setPriority(head + 10000 + i);
					}
					// 如果任务数据库中存在则更新，不存在则添加
					List<NewTask> oldTasks = taskDao.findWhere("taskid="
							+ task.getTaskid());
					// Both catches are empty, so an exception part way through keeps the tasks
					// already written before it.
					if (oldTasks.size() == 0) {
						taskDao.insert(task);
					} else {
						// Only style 0 overwrites the stored priority; other styles copy the old
						// value back, so a task stored at 22 from a style 0 list stays at 22 when
						// it reappears in a style 1 list.
						if (style == 0) {
							taskDao.update(task, "taskid=" + task.getTaskid());
						} else {
							task.setPriority(oldTasks.get(0).getPriority());
							taskDao.update(task, "taskid=" + task.getTaskid());// 仅仅更改数据，不更改优先级
						}
					}
				}
			}
		} catch (JSONException e) {
		} catch (ClassCastException e2) {
			
		}
	}

	/***
	 * 按优先级的顺序，获取所有符合条件的taskList
	 * 
	 * @return
	 */
	public List<NewTask> getTaskByPri(int style) {
		List<NewTask> tasklist = new ArrayList<NewTask>();
		// Style 6 takes stat 0 with level above 0 at any priority. Style 10 takes stat 1, and
		// every other style takes stat 0, both limited to priority below 10000 and heart 0. All
		// are sorted by ascending priority.
		if (style == 6) {
			tasklist = taskDao.findWhereOrdered("stat=0 and level>0", "priority asc");
		} else if (style == 10) {
			tasklist = taskDao.findWhereOrdered("stat=1 and priority<10000 and heart=0 ",
					"priority asc");
		} else {
			tasklist = taskDao.findWhereOrdered("stat=0 and priority<10000 and heart=0 ", "priority asc");
		}


		int index;
		for (index = 0; index < tasklist.size(); index++) {
			NewTask newTask1 = tasklist.get(index);
			int tid = newTask1.getTaskid();
			tasklist.set(index, newTask1);
		}

		return tasklist;
	}

	/***
	 * 通过任务id找出该任务
	 * 
	 * @param taskid
	 */
	public NewTask findTaskById(int taskid) {
		// Returns the first row with this taskid, or null when there is none.
		NewTask newTask = null;
		List<NewTask> newTasks = new ArrayList<NewTask>();
		List<NewTask> tasklist = taskDao.findAll();
		newTasks = taskDao.findWhere("taskid=" + taskid);
		if (newTasks.size() > 0) {
			newTask = newTasks.get(0);
			int tid = newTask.getTaskid();
		}
		return newTask;
	}

	/***
	 * 获取任务列表中stat=0的任务，按level和发布时间排序
	 * 
	 * @return
	 */
	public List<NewTask> getTask() {
		int index;
		List<NewTask> tasklist = new ArrayList<NewTask>();
		tasklist = taskDao.findWhereOrdered("stat=0", "level desc, pubtime desc");
		for (index = 0; index < tasklist.size(); index++) {
			NewTask newTask1 = tasklist.get(index);
			int tid = newTask1.getTaskid();
			tasklist.set(index, newTask1);
		}
		return tasklist;
	}

	/***
	 * 寻找用户自己发布的任务
	 * 
	 * @return
	 */
	public List<NewTask> getUserTask(int userid) {
		List<NewTask> tasklist = new ArrayList<NewTask>();
		int uid = userid;
		if(userid>10000000){
			uid = userid-10000000;
		}
		// Rows flagged mine=1 by readtask with style 1, newest pubtime first.
		tasklist = taskDao.findWhereOrdered("mine=1", "pubtime desc");
		int index;
		for (index = 0; index < tasklist.size(); index++) {
			NewTask newTask1 = tasklist.get(index);
			int tid = newTask1.getTaskid();
			tasklist.set(index, newTask1);
		}
		return tasklist;
	}

	/***
	 * 获得当前用户参与的所有任务
	 * 
	 * @return
	 */
	public List<NewTask> getJoinTask() {
		int index;
		List<NewTask> tasklist = new ArrayList<NewTask>();
		// readtask sets joined=1 for style 2 lists.
		tasklist = taskDao.findWhere("joined=1");

		for (index = 0; index < tasklist.size(); index++) {
			NewTask task = tasklist.get(index);
			int tid = task.getTaskid();
			tasklist.set(index, task);
		}
		return tasklist;
	}

	/***
	 * 获得所有已保存的任务，和用户参与的任务是有区别的
	 * 
	 * @return
	 */
	public List<NewTask> getAppTask() {
		int index;
		List<NewTask> tasklist = new ArrayList<NewTask>();
		// Matches the string 'True' that changeSaved writes.
		tasklist = taskDao.findWhere("saved='True'");
		for (index = 0; index < tasklist.size(); index++) {
			NewTask newTask1 = tasklist.get(index);
			int tid = newTask1.getTaskid();
			tasklist.set(index, newTask1);
		}
		return tasklist;
	}

	/***
	 * 如果任务存在于本地中，只修改该任务的已保存标志
	 * 
	 * @param tid
	 */
	public void changeSaved(int tid) {
		List<NewTask> tasklist = new ArrayList<NewTask>();
		tasklist = taskDao.findWhere("taskid=" + tid);
		if (tasklist.size() > 0) {
			NewTask newTask = tasklist.get(0);
			newTask.setSaved("True");
			taskDao.update(newTask, "taskid=" + tid);
		}
	}

	/**
	 * 判定是否存在landscape来判定该任务是否拍摄过
	 * 
	 * @param taskid
	 * @param path
	 */
	public void savecapture(int taskid, String path) {
		List<NewTask> tasklist = new ArrayList<NewTask>();
		tasklist = taskDao.findWhere("taskid=" + taskid);
		if (tasklist.size() > 0) {
			NewTask newTask = tasklist.get(0);
			String landscape = newTask.getLandscape();
			// 只有landscape为空时才保存path
			if (landscape.equals("")) {
				newTask.setLandscape(path);
				taskDao.update(newTask, "taskid=" + taskid);
			}
		}
	}
}
