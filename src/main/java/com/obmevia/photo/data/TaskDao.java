/*
 * Wraps FinalDb reads and writes on NewTask rows, each inside a synchronized block on the db field
 * so that calls through this DAO run one at a time. The where and orderBy strings are passed
 * straight through as SQL fragments, so callers build them, as TaskManager does with "taskid="
 * plus an id.
 */
package com.obmevia.photo.data;

import android.content.Context;

import com.obmevia.photo.model.NewTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作，需要支持和任务方面的数据读写
 * 
 */
public class TaskDao extends BaseDao {


	public TaskDao(Context mContext) {
		super(mContext);
	}

	/**
	 * 插入新任务资料到任务表，此方法应该在判断该任务不存在的情况下使用
	 * 
	 * @param task
	 */
	public void insert(NewTask task) {
		synchronized (db) {
			db.save(task);
		}
		return;
	}

	/**
	 * 删除符合条件的任务资料
	 * 
	 * @param where
	 */
	public void deleteWhere(String where) {
		synchronized (db) {
			db.deleteByWhere(NewTask.class, where);
		}
		return;
	}

	/**
	 * 更新任务表中符合条件的任务资料
	 * 
	 * @param task
	 * @param where
	 */
	public void update(NewTask task, String where) {
		synchronized (db) {
			db.update(task, where);
		}
		return;
	}

	/**
	 * 得到任务表中符合条件的任务列表，按orderBy排序
	 * 
	 * @param where
	 * @param orderBy
	 * @return
	 */
	public List<NewTask> findWhereOrdered(String where, String orderBy) {
		List<NewTask> tasklist = new ArrayList<NewTask>();
		synchronized (db) {
			// The list returned is the FinalDb result; the ArrayList allocated above is always
			// replaced.
			tasklist = db.findAllByWhere(NewTask.class, where,orderBy);
		}
		return tasklist;
	}

	/**
	 * 得到任务表中符合条件的任务列表
	 * 
	 * @param where
	 * @return
	 */
	public List<NewTask> findWhere(String where) {
		List<NewTask> tasklist = new ArrayList<NewTask>();
		synchronized (db) {
			tasklist = db.findAllByWhere(NewTask.class, where);
		}
		return tasklist;
	}
	

	/**
	 * 得到任务表中的所有数据
	 * @return
	 */
	public List<NewTask> findAll(){
		List<NewTask> tasklist = new ArrayList<NewTask>();
		synchronized (db) {
			tasklist = db.findAll(NewTask.class);
		}
		return tasklist;
	}
	
}
