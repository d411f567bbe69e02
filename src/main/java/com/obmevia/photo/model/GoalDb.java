/*
 * Replaces the stored goals and templates with the lists in a JSON response and answers lookups on
 * them through afinal FinalDb. saveGoal() handles the goal array before the template array. Each
 * array that has entries first clears its table, then saves each entry or updates the row sharing
 * its gid or tid. An empty array leaves its table untouched. Lookups match goals by gid or by
 * title and return null or 0 when nothing matches.
 */
package com.obmevia.photo.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalDb {

	private Context context = null;

	public GoalDb(Context context) {
		this.context = context;
	}

	/**
	 * Expects an object with "goal" and "template" arrays. A missing "goal" throws before either
	 * table is touched. A missing "template" leaves the goals just written in place. A failure
	 * part way through an array leaves that table cleared and only partly refilled.
	 */
	public void saveGoal(String goal) {
		FinalDb db = FinalDb.create(context);
		try {
			JSONObject rootObject = new JSONObject(goal);
			{
				JSONArray goalArray = rootObject.getJSONArray("goal");
				List<DreamTask> t = new ArrayList<DreamTask>();
				boolean first = true;
				for (int j = 0; j < goalArray.length(); j++) {
					// Clearing on the first element, rather than before the loop, means an empty
					// array keeps the old rows. Clearing before any save means a non-empty array
					// replaces the whole table.
					if (first) {
						first = false;
						clearGoal();
					}
					JSONObject dataJson = (JSONObject) goalArray.get(j);
					Goal oneGoal = new Goal();
					if (dataJson.has("gid")) {
						oneGoal.setGid(dataJson.getInt("gid"));
					}
					if (dataJson.has("title")) {
						oneGoal.setTitle(dataJson.getString("title"));
					}
					// After the clear, this lookup can only find rows saved earlier in this call,
					// so two entries with the same gid end up as one row holding the later title.
					final List<Goal> tt = db.findAllByWhere(Goal.class, "gid="
							+ oneGoal.getGid());
					if (tt.size() == 0) {
						db.save(oneGoal);
					} else {
						db.update(oneGoal, "gid=" + oneGoal.getGid());
					}
				}
			}

			{
				JSONArray templateArray = rootObject.getJSONArray("template");
				List<DreamTask> t = new ArrayList<DreamTask>();
				boolean first = true;
				for (int j = 0; j < templateArray.length(); j++) {
					if (first) {
						first = false;
						clearTemplate();
					}
					JSONObject dataJson = (JSONObject) templateArray.get(j);
					Template oneTemplate = new Template();
					if (dataJson.has("tid")) {
						oneTemplate.setTid(dataJson.getInt("tid"));
					}
					if (dataJson.has("title")) {
						oneTemplate.setTitle(dataJson.getString("title"));
					}
					if (dataJson.has("describtion")) {
						oneTemplate.setDescribtion(dataJson
								.getString("describtion"));
					}
					if (dataJson.has("titletemplate")) {
						oneTemplate.setTitletemplate(dataJson
								.getString("titletemplate"));
					}
					if (dataJson.has("destemplate")) {
						oneTemplate.setDestemplate(dataJson
								.getString("destemplate"));
					}
					if (dataJson.has("para1")) {
						oneTemplate.setPara1(dataJson.getString("para1"));
					}
					if (dataJson.has("para2")) {
						oneTemplate.setPara2(dataJson.getString("para2"));
					}
					if (dataJson.has("para3")) {
						oneTemplate.setPara3(dataJson.getString("para3"));
					}
					if (dataJson.has("para4")) {
						oneTemplate.setPara4(dataJson.getString("para4"));
					}
					if (dataJson.has("para5")) {
						oneTemplate.setPara5(dataJson.getString("para5"));
					}
					if (dataJson.has("para6")) {
						oneTemplate.setPara6(dataJson.getString("para6"));
					}
					// As with goals, a repeated tid updates the row saved earlier in this call
					// instead of adding a second one.
					final List<Template> tt = db.findAllByWhere(Template.class, "tid="
							+ oneTemplate.getTid());
					if (tt.size() == 0) {
						db.save(oneTemplate);
					} else {
						db.update(oneTemplate, "tid=" + oneTemplate.getTid());
					}
				}
			}
		} catch (JSONException e) {

		} catch (ClassCastException e) {

		}
		return;
	}

	public void clearGoal() {
		FinalDb db = FinalDb.create(context);
		db.deleteAll(Goal.class);
	}

	public List<Goal> getGoal() {
		FinalDb db = FinalDb.create(context);
		final List<Goal> g = new ArrayList<Goal>();
		return db.findAll(Goal.class);
	}

	/**
	 * Returns the title of the first goal with this gid, or null when none matches.
	 */
	public String getGoalByGid(int gid) {
		FinalDb db = FinalDb.create(context);
		final List<Goal> g = new ArrayList<Goal>();
		final List<Goal> gg = db.findAllByWhere(Goal.class, "gid=" + gid);
		if (gg.size() > 0) {
			return gg.get(0).getTitle();
		}
		return null;

	}

	/**
	 * Returns 0 when no title matches, which cannot be told apart from a goal whose gid is 0. The
	 * title Tom's becomes the condition title='Tom''s'. A null title concatenates as the text
	 * null, so the query looks for that literal title.
	 */
	public int getGidByTitle(String title) {
		FinalDb db = FinalDb.create(context);
		final List<Goal> g = new ArrayList<Goal>();
		// escape quotes so the title stays inside the SQL string literal
		String escapedTitle = title == null ? null : title.replace("'", "''");
		final List<Goal> gg = db.findAllByWhere(Goal.class, "title='" + escapedTitle + "'");
		if (gg.size() > 0) {
			return gg.get(0).getGid();
		}
		return 0;
	}

	/**
	 * Called by saveGoal just before the first template entry is stored.
	 */
	public void clearTemplate() {
		FinalDb db = FinalDb.create(context);
		db.deleteAll(Template.class);
	}

	public List<Template> getTemplate() {
		FinalDb db = FinalDb.create(context);
		final List<Template> g = new ArrayList<Template>();
		return db.findAll(Template.class);
	}
}
