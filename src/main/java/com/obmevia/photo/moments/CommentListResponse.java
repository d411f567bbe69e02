/*
 * Accumulates pages of comments parsed from server JSON into one list, with begin holding the
 * start position the last response reported.
 */
package com.obmevia.photo.moments;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentListResponse {
	/**
	 * 起始位置
     */
	private int begin;
	
	/**
	 * 评论集合
     */
	private List<Comment> comments;

	public CommentListResponse() {
		comments = new ArrayList<Comment>();
	}
	
	public void clear(){
		if (comments != null) {
			comments.clear();
		}
	}
	
	public int readData(String params) {
		int size = 0;
		
		// A string judged numeric by StringUtils.isNumeric is not parsed; 0 is returned and the
		// list is untouched.
		if (!StringUtils.isNumeric(params)) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(params).nextValue();
				begin = json.getInt("begin");

				JSONArray array = json.getJSONArray("commentlist");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					Comment comment = new Comment();
					comment.data(obj);

					// Comment.equals compares ids, so repeats are skipped, yet the return counts
					// them: 10 entries with 3 already held add 7 but return 10.
					if (!comments.contains(comment)) {
						comments.add(comment);
					}
				}
				size = array.length();
			} catch (JSONException e) {
			} catch (ClassCastException e) {
			}
		}
		
		return size;
	}

	public int getBegin() {
		return begin;
	}
	
	public List<Comment> getComments() {
		return comments;
	}
}
