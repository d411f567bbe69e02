/*
 * Parses a JSON page of account records into AccountRecord objects and keeps the server's next
 * paging offset in begin.
 */
package com.obmevia.photo.ui.mine.account;

import com.obmevia.photo.account.AccountRecord;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountInfoManager {

	private List<AccountRecord> mList = new ArrayList<AccountRecord>();
	private int begin; // next begin index

	public void clear() {
		begin = 0;
		if (mList != null) {
			mList.clear();
		}
	}

	/**
	 * Input that StringUtils.isNumeric accepts is skipped and yields an empty list. The result is
	 * a new local list, so the field returned by getList is not filled here.
	 */
	public List<AccountRecord> readData(String json) {
		List<AccountRecord> mList = new ArrayList<AccountRecord>();
		if (!StringUtils.isNumeric(json)) {
			try {
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if (infor.has("begin")) {
					if (!StringUtils.isEmpty(infor.getString("begin"))) {
						// begin changes only when the key exists and is non-empty, so otherwise it
						// keeps the value from the previous page.
						begin = Integer.parseInt(infor.getString("begin"));
					}
				}
				JSONArray tasklist = infor.getJSONArray("accountlist");
				for (int i = 0; i < tasklist.length(); i++) {
					JSONObject obj = (JSONObject) tasklist.get(i);
					AccountRecord model = new AccountRecord();
					model.data(obj);
					// Duplicates, as judged by AccountRecord.equals, are dropped.
					if (!mList.contains(model))
						mList.add(model);
				}
			} catch (JSONException e) {

			} catch (ClassCastException e) {

			}
		}
		// After a JSON or cast error, the records parsed before the failure are still returned.
		return mList;
	}

	public int getBegin() {
		return begin;
	}

	public List<AccountRecord> getList() {
		return mList;
	}

	
}
