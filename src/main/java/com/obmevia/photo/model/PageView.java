/*
 * Holds one configurable view entry, made up of names, colours, an icon reference, sizes,
 * position, margins and five free-form parameters. data() fills it from a JSON object, and FinalDb
 * stores it in the table named on the class. PageViewDb creates one instance per element of a
 * layout list, calls data() on it and then saves the row or updates the one matched by viewname.
 * Each field starts at 0 or an empty string, so keys absent from the JSON leave those defaults in
 * place.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FinalDb maps this class to the PageView_Table table, and the fields below become its columns.
 */
@Table(name = "PageView_Table")
public class PageView implements Parcelable {
	/**
	 * data() never touches id; FinalDb uses a field with this name as the table key.
	 */
	private int id = 0;
	/**
	 * String fields default to empty rather than null, so getters return "" when the JSON lacks
	 * the key. PageViewDb calls replace on getViewname(), which needs a non-null value.
	 */
	private String viewname = "";//view名称
	private String type = "";//view类型
	private int butid = 0;
	private String buttitle = "";//图标显示的文字
	private String butbakcolor = "";//按钮背景色
	private String buttextcolor = "";//按钮文字颜色
	private String buturi = "";//显示的图标
	private int butw = 0;
	private int buth = 0;
	private int sitex = 0;
	private int sitey = 0;
	private int width = 0;
	private int height = 0;
	private int marginleft = 0;
	private int marginright = 0;
	private int margintop = 0;
	private int marginbottom = 0;
	/**
	 * para1 to para5 are stored exactly as given, and nothing in this class interprets them.
	 */
	private String para1 = "";
	private String para2 = "";
	private String para3 = "";
	private String para4 = "";
	private String para5 = "";
	/**
	 * Copies each recognised key from the JSON into its field through the setter. An object can be
	 * filled more than once, because a missing key keeps the value already held rather than
	 * resetting it to the default.
	 */
	public void data(JSONObject  jsdata) {
		try {
			if (jsdata.getString("viewname").equals("inforbtn")) {
			}
			// Each key is checked with has first, so an object that lists only a few keys updates
			// just those fields.
			if (jsdata.has("viewname")) {
				setViewname(jsdata.getString("viewname"));
			}
			if (jsdata.has("type")) {
				setType(jsdata.getString("type"));
			}
			// getInt throws JSONException when the value is not numeric, and the catch below then
			// ends parsing silently. Fields handled earlier are already set and those after it are
			// not: a bad butid leaves type set but buttitle untouched.
			if (jsdata.has("butid")) {
				setButid(jsdata.getInt("butid"));
			}
			if (jsdata.has("buttitle")) {
				setButtitle(jsdata.getString("buttitle"));
			}
			if (jsdata.has("butbakcolor")) {
				setButbakcolor(jsdata.getString("butbakcolor"));
			}
			if (jsdata.has("buttextcolor")) {
				setButtextcolor(jsdata.getString("buttextcolor"));
			}
			if (jsdata.has("buturi")) {
				setButuri(jsdata.getString("buturi"));
			}
			if (jsdata.has("butw")) {
				setButw(jsdata.getInt("butw"));
			}
			if (jsdata.has("buth")) {
				setButh(jsdata.getInt("buth"));
			}
			if (jsdata.has("sitex")) {
				setSitex(jsdata.getInt("sitex"));
			}
			if (jsdata.has("sitey")) {
				setSitey(jsdata.getInt("sitey"));
			}
			if (jsdata.has("width")) {
				setWidth(jsdata.getInt("width"));
			}
			if (jsdata.has("height")) {
				setHeight(jsdata.getInt("height"));
			}
			if (jsdata.has("marginleft")) {
				setMarginleft(jsdata.getInt("marginleft"));
			}
			if (jsdata.has("marginright")) {
				setMarginright(jsdata.getInt("marginright"));
			}
			if (jsdata.has("margintop")) {
				setMargintop(jsdata.getInt("margintop"));
			}
			if (jsdata.has("marginbottom")) {
				setMarginbottom(jsdata.getInt("marginbottom"));
			}
			if (jsdata.has("para1")) {
				setPara1(jsdata.getString("para1"));
			}
			if (jsdata.has("para2")) {
				setPara2(jsdata.getString("para2"));
			}
			if (jsdata.has("para3")) {
				setPara3(jsdata.getString("para3"));
			}
			if (jsdata.has("para4")) {
				setPara4(jsdata.getString("para4"));
			}
			if (jsdata.has("para5")) {
				setPara5(jsdata.getString("para5"));
			}
		} catch (JSONException e) {
		}
	}
	/**
	 * There is no null check, so passing null replaces the empty-string default and makes
	 * PageViewDb throw when it builds its where clause.
	 */
	public void setViewname(String viewname) {
		this.viewname = viewname;
	}
	public String getViewname() {
		return viewname;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setButid(int butid) {
		this.butid = butid;
	}
	public int getButid() {
		return butid;
	}
	public void setButtitle(String buttitle) {
		this.buttitle = buttitle;
	}
	public String getButtitle() {
		return buttitle;
	}
	public void setButbakcolor(String butbakcolor) {
		this.butbakcolor = butbakcolor;
	}
	public String getButbakcolor() {
		return butbakcolor;
	}
	public void setButtextcolor(String buttextcolor) {
		this.buttextcolor = buttextcolor;
	}
	public String getButtextcolor() {
		return buttextcolor;
	}
	public void setButuri(String buturi) {
		this.buturi = buturi;
	}
	public String getButuri() {
		return buturi;
	}
	public void setButw(int butw) {
		this.butw = butw;
	}
	public int getButw() {
		return butw;
	}
	public void setButh(int buth) {
		this.buth = buth;
	}
	public int getButh() {
		return buth;
	}
	public void setSitex(int sitex) {
		this.sitex = sitex;
	}
	public int getSitex() {
		return sitex;
	}
	public void setSitey(int sitey) {
		this.sitey = sitey;
	}
	public int getSitey() {
		return sitey;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	public void setMarginleft(int marginleft) {
		this.marginleft = marginleft;
	}
	public int getMarginleft() {
		return marginleft;
	}
	public void setMarginright(int marginright) {
		this.marginright = marginright;
	}
	public int getMarginright() {
		return marginright;
	}
	public void setMargintop(int margintop) {
		this.margintop = margintop;
	}
	public int getMargintop() {
		return margintop;
	}
	public void setMarginbottom(int marginbottom) {
		this.marginbottom = marginbottom;
	}
	public int getMarginbottom() {
		return marginbottom;
	}
	public void setPara1(String para1) {
		this.para1 = para1;
	}
	public String getPara1() {
		return para1;
	}
	public void setPara2(String para2) {
		this.para2 = para2;
	}
	public String getPara2() {
		return para2;
	}
	public void setPara3(String para3) {
		this.para3 = para3;
	}
	public String getPara3() {
		return para3;
	}
	public void setPara4(String para4) {
		this.para4 = para4;
	}
	public String getPara4() {
		return para4;
	}
	public void setPara5(String para5) {
		this.para5 = para5;
	}
	public String getPara5() {
		return para5;
	}
	/**
	 * No file descriptors are involved, so the contents mask is 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
