package com.obmevia.photo.moments;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentManager2 {

	public CommentManager2() {
	}

	private List<Comment> commentList = new ArrayList<Comment>();
	private int begin;

	public void clear() {
		if (commentList != null) {
			commentList.clear();
		}
	}

	/**
	 * Parses "begin" and a "commentlist" array, adding only comments not already present (by
	 * Comment.equals). Returns the number of entries received, duplicates included. Returns 0 for
	 * numeric input or a parse or type failure. Comments added before a failing entry are kept.
	 */
	public int readData(String jsonString) {
		if (!StringUtils.isNumeric(jsonString)) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonString);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				begin = infor.getInt("begin");

				JSONArray tasklist = infor.getJSONArray("commentlist");
				for (int i = 0; i < tasklist.length(); i++) {
					JSONObject obj = (JSONObject) tasklist.get(i);
					Comment comment = new Comment();
					comment.data(obj);
					if (!commentList.contains(comment)) {
						commentList.add(comment);
					}
				}

				return tasklist.length();
			} catch (JSONException e) {
				return 0;
			} catch (ClassCastException e1) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public int getBegin() {
		return begin;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

}
