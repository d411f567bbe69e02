/*
 * Holds one task record that data() fills from a server JSON object, that the afinal Table
 * annotation maps to the DYJTask_Table table, and that CREATOR rebuilds from a Parcel. data()
 * copies only the keys present in the object and flattens the rule array into a single
 * ampersand-joined string. getRule() splits that string back into a map of names to doubles.
 * data() never sets id; only CREATOR and setId do.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "DYJTask_Table")
public class DYJTask implements Parcelable {

	private int id;
	private int taskid;
	private String title;
	private String des;
	private String infor;
	private String starttime;
	private String endtime;
	private String urln;
	private String urla;
	private String logo;
	private String banner;
	/**
	 * Kept in its flattened text form; the getter returns a parsed map rather than this string.
	 */
	private String rule;
	private int pv;
	private double price;
	private int stat;
	private String site;

	/**
	 * Fields are read in a fixed order: id, taskid, the ten strings from title to rule, then
	 * price, stat, pv and site. Anything that writes a parcel for this reader must use the same
	 * order, including price coming before stat and pv.
	 */
	public static final Parcelable.Creator<DYJTask> CREATOR = new Parcelable.Creator<DYJTask>() {

		@Override
		public DYJTask createFromParcel(Parcel source) {
			DYJTask task = new DYJTask();
			task.setId(source.readInt());
			task.setTaskid(source.readInt());
			task.setTitle(source.readString());
			task.setDes(source.readString());
			task.setInfor(source.readString());
			task.setStarttime(source.readString());
			task.setEndtime(source.readString());
			task.setUrln(source.readString());
			task.setUrla(source.readString());
			task.setLogo(source.readString());
			task.setBanner(source.readString());
			task.setRule(source.readString());
			task.setPrice(source.readDouble());
			task.setStat(source.readInt());
			task.setPv(source.readInt());
			task.setSite(source.readString());
			return task;
		}

		@Override
		public DYJTask[] newArray(int size) {
			return new DYJTask[size];
		}

	};

	/**
	 * Keys are mapped as nid to taskid, start to starttime and end to endtime; the other keys
	 * match the field names. A missing key leaves its field unchanged. A JSONException, such as a
	 * non-numeric nid, is swallowed and stops the copy at that key: fields set before it keep
	 * their new values, and later keys are never read.
	 */
	public void data(JSONObject object) {
		try {
			if (object.has("nid")) {
				setTaskid(object.getInt("nid"));
			}
			if (object.has("title")) {
				setTitle(object.getString("title"));
			}
			if (object.has("des")) {
				setDes(object.getString("des"));
			}
			if (object.has("infor")) {
				setInfor(object.getString("infor"));
			}
			if (object.has("start")) {
				setStarttime(object.getString("start"));
			}
			if (object.has("end")) {
				setEndtime(object.getString("end"));
			}
			if (object.has("urln")) {
				setUrln(object.getString("urln"));
			}
			if (object.has("urla")) {
				setUrla(object.getString("urla"));
			}
			if (object.has("logo")) {
				setLogo(object.getString("logo"));
			}
			if (object.has("banner")) {
				setBanner(object.getString("banner"));
			}
			if (object.has("rule")) {
				// rule must be a JSON array; a string here throws, which skips rule and also
				// price, stat, pv and site.
				JSONArray ruleArray = object.getJSONArray("rule");
				StringBuilder ruleString = new StringBuilder();
				for (int i = 0; i < ruleArray.length(); i++) {
					// Each element is appended in its text form and followed by an ampersand, so
					// ["a:1.5","b:2"] builds "a:1.5&b:2&" and the trim below gives "a:1.5&b:2". An
					// empty array stores "".
					ruleString.append(ruleArray.get(i));
					ruleString.append("&");
				}
				// drop the trailing separator
				if (ruleString.length() > 0) {
					ruleString.deleteCharAt(ruleString.length() - 1);
				}
				setRule(ruleString.toString());
			}
			if (object.has("price")) {
				setPrice(object.getDouble("price"));
			}
			if (object.has("stat")) {
				setStat(object.getInt("stat"));
			}
			if (object.has("pv")) {
				setPv(object.getInt("pv"));
			}
			if (object.has("site")) {
				setSite(object.getString("site"));
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getUrln() {
		return urln;
	}

	public void setUrln(String urln) {
		this.urln = urln;
	}

	public String getUrla() {
		return urla;
	}

	public void setUrla(String urla) {
		this.urla = urla;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	// rule is stored as "key:value&key:value..."
	public Map<String, Double> getRule() {
		Map<String, Double> ruleMap = new HashMap<String, Double>();
		if (rule != null) {
			String[] ruleLine = rule.split("&");
			for (String line : ruleLine) {
				String[] ruleline = line.split(":");
				if (ruleline.length > 1) {
					ruleMap.put(ruleline[0], Double.parseDouble(ruleline[1]));
				}
			}
		}
		return ruleMap;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

}
