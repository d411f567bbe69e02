/*
 * Accumulates account records parsed from pages of server JSON into one list and remembers the
 * "begin" value of the latest page. Callers reset it with clear, feed pages to readData, then read
 * getList and getBegin. Records already present, judged by AccountRecord equality, are not added
 * twice.
 */
package com.obmevia.photo.account;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountInfoManager {

	private List<AccountRecord> mList;

	private int begin;

	public AccountInfoManager() {
		mList = new ArrayList<AccountRecord>();
	}

	public void clear() {
		begin = 0;
		if (mList != null) {
			mList.clear();
		}
	}

	/**
	 * Returns the size of the page's accountlist, not the number of records added. For example, 5
	 * entries of which 2 are already present return 5 and grow the list by 3. A numeric body or a
	 * parse failure returns 0. "begin" keeps its old value when it is missing or empty.
	 */
	public int readData(String jsonString) {
		if (StringUtils.isNumeric(jsonString))
			return 0;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();

			if(infor.has("begin")&&!StringUtils.isEmpty(infor.getString("begin"))){
				begin =  Integer.parseInt(infor.getString("begin"));
			}
			
			JSONArray accountlist = infor.getJSONArray("accountlist");
			
			for (int i = 0; i < accountlist.length(); i++) {
				JSONObject obj = (JSONObject) accountlist.get(i);
				AccountRecord model = new AccountRecord();
				model.data(obj);
				if (!mList.contains(model)) {
					mList.add(model);
				}
			}

			return accountlist.length();
		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}
		return 0;
	}

	public int getBegin() {
		return begin;
	}

	/**
	 * Returns the list itself, so later readData or clear calls change what holders of it see.
	 */
	public List<AccountRecord> getList() {
		return mList;
	}

	
}
