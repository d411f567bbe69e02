/*
 * Thin wrapper around the NewTask table: every query, insert, update and delete runs inside a lock
 * on this object's FinalDb handle. Filter and order arguments are raw SQL fragments passed
 * straight through, such as "taskid=5" or "priority asc".
 */
package com.obmevia.photo.db;

import android.content.Context;

import com.obmevia.photo.model.NewTask;

import java.util.ArrayList;
import java.util.List;

public class NewTaskDB extends BaseAfinalDb {

	public NewTaskDB(Context context) {
		super(context);
	}

	public List<NewTask> select(){
    	List<NewTask> ttask=new ArrayList<NewTask>();

        synchronized(db) {
    		ttask=db.findAll(NewTask.class);
        }
		return ttask;
    }
    
    public List<NewTask> select(String strWhere){
    	List<NewTask> ttask=new ArrayList<NewTask>();
        synchronized(db) {
    		ttask=db.findAllByWhere(NewTask.class, strWhere);
        }
		return ttask;
    }
    
    public List<NewTask> select(String strWhere,String orderBy){
    	List<NewTask> ttask=new ArrayList<NewTask>();
        synchronized(db) {
    		ttask=db.findAllByWhere(NewTask.class, strWhere,orderBy);
        }
		return ttask;
    }
    
    public void save(NewTask entity){
        synchronized(db) {
            db.save(entity);                          
        }
    }
    
    /**
     * Overwrites every row matching strWhere with entity's fields; callers pass a taskid condition
     * to hit a single row.
     */
    public void update(NewTask entity,String strWhere){
        synchronized(db) {
            db.update(entity, strWhere);                          
        }
    }
    
    public void delete(String strWhere){
        synchronized(db) {
            db.deleteByWhere(NewTask.class, strWhere);
        }
    }
}
