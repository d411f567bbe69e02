/*
 * Holds a payment order reply: read copies ten string fields from a JSON object, and toString
 * joins them as name:value pairs separated by commas.
 */
package com.obmevia.photo.ui.mine.account;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {
	public String stat;
	public String msg;
	public String tradeno;
	public String prepayid;
	public String appid;
	public String partnerid;
	public String package_str;
	public String nonce_str;
	public String timestamp;
	public String sign;

	public void read(JSONObject data) {
		try {
			// getString throws at the first missing key, so the fields after it keep their old
			// values (null on a new object) and the error is only printed.
			stat = data.getString("stat");
			msg = data.getString("msg");
			tradeno = data.getString("tradeno");
			prepayid = data.getString("prepayid");
			appid = data.getString("appid");
			partnerid = data.getString("partnerid");
			// The JSON key "package" is stored in package_str because package is a Java keyword.
			package_str = data.getString("package");
			nonce_str = data.getString("noncestr");
			timestamp = data.getString("timestamp");
			sign = data.getString("sign");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		return "stat:" + stat + "," + "msg:" + msg + "," + "tradeno:" + tradeno
				+ "," + "prepayid:" + prepayid + "," + "appid:" + appid + ","
				+ "partnerid:" + partnerid + "," + "package_str:"
				+ package_str + "," + "nonce_str:" + nonce_str + ","
				+ "timestamp:" + timestamp + "," + "sign:" + sign + ",";
	}
}
