/*
 * Holds one post read from JSON: the poster, the picture with its size, the counts, and two child
 * lists of Participant and Comment. data copies the keys in order and stops at the first bad
 * value; equals and hashCode use id only.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A 求赏 post of nspl.php "piclist", read with the keys of Moment2: the poster, the picture and
 * its size, the counts, and the award and comment lists. Equal by id. praised is the local
 * "praised by me" flag.
 */
public class QiushangInfo {
	private int id;
	private int uid;
	private String nickname;
	private String face = "";
	private int vip;
	private String time;
	private String des;
	private String pic = "";
	/**
	 * width and height start at 1, so a ratio built from a post without size keys is 1 rather than
	 * a division by zero.
	 */
	private int width = 1;
	private int height = 1;
	private String praise = "0";
	private int praised;
	private String share = "0";
	private String follow;
	private int awardcount;
	/**
	 * awardlist starts empty, so a fresh object never has it null; discusslist stays null until
	 * data sees its key.
	 */
	private List<Participant> awardlist = new ArrayList<Participant>();
	private int discusscount;
	private List<Comment> discusslist;

	public void data(JSONObject content) {
		// Keys are read top to bottom. If, say, width is not a number, then height, the counts and
		// both lists are left unread.
		try {
			if (content.has("id"))
				id = content.getInt("id");
			if (content.has("uid"))
				uid = content.getInt("uid");
			if (content.has("nickname"))
				nickname = content.getString("nickname");
			if (content.has("face"))
				face = content.getString("face");
			if (content.has("vip"))
				vip = content.getInt("vip");
			if (content.has("time"))
				time = content.getString("time");
			if (content.has("des"))
				des = content.getString("des");
			if (content.has("pic"))
				pic = content.getString("pic");
			if (content.has("width"))
				width = content.getInt("width");
			if (content.has("height"))
				height = content.getInt("height");
			if (content.has("praise"))
				praise = content.getString("praise");
			if (content.has("share"))
				share = content.getString("share");
			if (content.has("focus"))
				follow = content.getString("focus");
			if (content.has("awardcount"))
				awardcount = content.getInt("awardcount");
			if (content.has("awardlist")) {
				// The parsed list replaces the initial one; entries are kept in order with no
				// duplicate check.
				awardlist = new ArrayList<Participant>();
				JSONArray array = content.getJSONArray("awardlist");
				for (int i = 0; i < array.length(); i++) {
					Participant award = new Participant();
					award.data((JSONObject) array.get(i));
					awardlist.add(award);
				}
			}
			// discusscount is an int here, read with getInt; neither count is checked against the
			// size of its list.
			if (content.has("discusscount"))
				discusscount = content.getInt("discusscount");
			if (content.has("discusslist")) {
				discusslist = new ArrayList<Comment>();
				JSONArray array = content.getJSONArray("discusslist");
				for (int i = 0; i < array.length(); i++) {
					Comment comment = new Comment();
					comment.data((JSONObject) array.get(i));
					discusslist.add(comment);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;
		// Only id is compared; getClass keeps subclasses unequal.
		return id == ((QiushangInfo) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFace() {
		return face;
	}

	public int getVip() {
		return vip;
	}

	public String getTime() {
		return time;
	}

	public String getDes() {
		return des;
	}

	public String getPic() {
		return pic;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	/**
	 * This local flag has no JSON key and starts at 0.
	 */
	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public String getShare() {
		return share;
	}

	public String getFollow() {
		return follow;
	}

	public int getAwardcount() {
		return awardcount;
	}

	public List<Participant> getAwardlist() {
		return awardlist;
	}

	public int getDiscusscount() {
		return discusscount;
	}

	public List<Comment> getDiscusslist() {
		return discusslist;
	}
}
