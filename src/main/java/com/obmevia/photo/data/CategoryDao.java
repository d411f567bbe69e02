/*
 * Parses a category-list JSON response and writes each entry to the local database by caid,
 * inserting when no row matches and updating otherwise.
 */
package com.obmevia.photo.data;

import android.content.Context;
import android.util.Log;

import com.obmevia.photo.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络上读取数据后，保存在本地数据库中
 * 
 */
public class CategoryDao extends BaseDao {
	public CategoryDao(Context mContext) {
		super(mContext);
	}

	/***
	 * 保存网络中下载的数据到本地缓存
	 */
	public void saveCategories(String json) {
		// Locks on this db object so the lookup and save for an entry run as one step for callers
		// that synchronize on it. A JSON or cast error ends the loop silently and keeps the rows
		// already written.
		synchronized (db) {
			try {
				JSONObject rootobj = new JSONObject(json);
				JSONArray array = rootobj.getJSONArray("categorylist");
				List<Category> categorys = new ArrayList<Category>();
				for (int index = 0; index < array.length(); index++) {
					JSONObject jsonObject = (JSONObject) array.get(index);
					Category category = new Category();
					category.data(jsonObject);
					// 如果数据库中不存在就添加，否则更新
					if (db.findAllByWhere(Category.class, "caid=" + category.getCaid()).size() == 0) {
						db.save(category);
						Log.v("readcategory", "save");
					} else {
						db.update(category, "caid=" + category.getCaid());
						Log.v("readcategory", "update");
					}
				}
			} catch (JSONException e) {
			} catch (ClassCastException e2) {
				
			}
		}
	}

}
