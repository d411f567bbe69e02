/*
 * Parses a JSON page of tasks into NewTask objects, writes each one to the local TaskDao store and
 * accumulates them in mList across calls. The constructor's Context opens the TaskDao, and
 * readData appends, so clear is needed before a fresh first page.
 */
package com.obmevia.photo.mine.data;

import android.content.Context;

import com.obmevia.photo.data.TaskDao;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述: 最新任务列表
 */

public class NewTaskList {

    private List<NewTask> mList = new ArrayList<NewTask>();
    private int begin;
    private TaskDao taskDb;

    public NewTaskList(Context context) {
        taskDb = new TaskDao(context);
    }

    public void clear() {
        if (mList != null)
            mList.clear();
    }

    /**
     * Returns the tasklist length, repeats included. It returns 0 when StringUtils.isNumeric
     * accepts the payload, when begin or tasklist is missing, or when a value is not an object.
     * Rows written to the store before such a failure stay written.
     */
    public int readData(String datastr) {
        int l = 0;
        if (!StringUtils.isNumeric(datastr)) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(datastr)
                        .nextValue();
                begin = jsonObject.getInt("begin");
                JSONArray adlistarr = jsonObject.getJSONArray("tasklist"); // 取出任务列表
                l = adlistarr.length();
                List<NewTask> newdblist = new ArrayList<NewTask>();
                for (int i = 0; i < adlistarr.length(); i++) {
                    JSONObject temp1 = (JSONObject) adlistarr.get(i);
                    NewTask task = new NewTask();
                    task.data(temp1);
                    // Upsert keyed by taskid: with no matching row the task is inserted, otherwise
                    // that row is updated. This runs even for tasks mList already holds, so the
                    // store is refreshed regardless of the duplicate check below.
                    List<NewTask> testtmp = taskDb.findWhere("taskid="+task.getTaskid());
                    if (testtmp.size() == 0) {
                        taskDb.insert(task);
                    } else {
                        taskDb.update(task, "taskid="+task.getTaskid());
                    }
                    if (!mList.contains(task)) {
                        mList.add(task);
                    }
                }
            } catch (JSONException e) {
                l = 0;
            } catch (ClassCastException cc) {
                l = 0;
            }
        }
        return l;
    }

    public List<NewTask> getmList() {
        return mList;
    }

    public int getBegin() {
        return begin;
    }


}
