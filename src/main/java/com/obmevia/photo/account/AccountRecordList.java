/*
 * Accumulates AccountRecord rows from successive JSON page responses and keeps the server's begin
 * offset for the next page. readData appends to the existing list, so a caller that wants a fresh
 * list calls clear first.
 */
package com.obmevia.photo.account;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountRecordList {// json数据解析类

	private List<AccountRecord> mList;
	private int begin;

	public AccountRecordList() {
		mList = new ArrayList<AccountRecord>();
	}

	public void clear() {
		begin = 0;
		if (mList != null)
			mList.clear();
	}

	/**
	 * @param json
	 * @return 有多少条数据
	 */
	public int readData(String json) {
		// Returns the length of the accountlist array, not the number of rows added. Rows whose
		// accountId is already present are skipped but still counted, so three rows with two
		// sharing id 7 return 3 and add 2. A numeric body or a parse failure returns 0, yet rows
		// appended and a begin read before the failure stay.
		int count = 0;
		if (!StringUtils.isNumeric(json)) {
			try {
				JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
				if (obj.has("begin")&& !StringUtils.isEmpty(obj.getString("begin"))){
					this.begin = Integer.parseInt(obj.getString("begin"));
				}
				JSONArray array = obj.getJSONArray("accountlist");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					AccountRecord account = new AccountRecord();
					account.data(object);
					if (!mList.contains(account)){
						mList.add(account);
					}
				}
				count = array.length();
			} catch (JSONException | ClassCastException e) {
			}
		}
		return count;
	}

	public int getBegin() {
		return begin;
	}

	public List<AccountRecord> getList() {
		return mList;
	}

}
