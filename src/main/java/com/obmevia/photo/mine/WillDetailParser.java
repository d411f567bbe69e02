/*
 * Reads a JSON text holding an optional "will" object and an optional "help" page. Gson maps
 * "will" into willInfo. "help" is read as a Result whose begin value is stored and whose data
 * entries are appended to mList. Repeated readData calls therefore build up entries until clear is
 * called, while willInfo and begin take the latest values.
 */
package com.obmevia.photo.mine;

import android.util.Log;

import com.obmevia.photo.model.OneXinyuan;
import com.obmevia.photo.model.Result;
import com.obmevia.photo.model.XiaoXinyuan;
import com.obmevia.photo.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WillDetailParser {
	/**
	 * Starts as an empty XiaoXinyuan and is replaced only when a response has a "will" key.
	 */
	public XiaoXinyuan willInfo;
	private List<OneXinyuan> mList;
	private int begin;
	
	public WillDetailParser() {
		willInfo = new XiaoXinyuan();
		mList = new ArrayList<OneXinyuan>();
	}
	
	public void clear() {
		if (mList != null)
			mList.clear();
	}
	
	public int readData(String data) {
		Log.i("WillDetailFragment", data);
		// Text that StringUtils.isNumeric accepts returns before any parsing, leaving all state as
		// it was.
		if (StringUtils.isNumeric(data))
			return 0;
		Gson gson = new Gson();
		try {
			// Only JSONException is caught. A top-level value that is not an object fails at this
			// cast instead.
			JSONObject obj = (JSONObject) new JSONTokener(data).nextValue();
			if (obj.has("will")) {
				JSONObject will = obj.getJSONObject("will");
				
				String mData = will.toString();
				willInfo = gson.fromJson(mData, XiaoXinyuan.class);
				Log.i("WillDetailFragment", mData);
			}
			
			if (obj.has("help")) {
				JSONObject help = obj.getJSONObject("help");
				
				String mData = help.toString();
				Result<List<OneXinyuan>> result = gson.fromJson(mData, new TypeToken<Result<List<OneXinyuan>>>(){}.getType());
				// begin is overwritten on each call, while the entries are appended after those
				// from earlier calls.
				begin = result.begin;
				List<OneXinyuan> mHelps = result.data;
				for (OneXinyuan help2 : mHelps)
					Log.i("WillDetailFragment", help2.toString());
				mList.addAll(mHelps);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getBegin() {
		return begin;
	}

	/**
	 * Returns the live list, so later readData and clear calls change what the caller holds.
	 */
	public List<OneXinyuan> getList() {
		return mList;
	}
	
}
