/*
 * Holds the fields of one payment-order response; read() fills them from JSON and toString()
 * flattens them to text.
 */
package com.obmevia.photo.model;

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
    /**
     * Every key is required. The first missing one stops reading after a stack trace, which leaves
     * later fields at their earlier values, or null on a fresh object. The JSON keys package and
     * noncestr land in package_str and nonce_str.
     */
    public void read(JSONObject jdata) {
        try {
        	stat = jdata.getString("stat");
        	msg = jdata.getString("msg");
        	tradeno = jdata.getString("tradeno");
        	prepayid = jdata.getString("prepayid");
        	appid = jdata.getString("appid");
        	partnerid = jdata.getString("partnerid");
        	package_str = jdata.getString("package");
        	nonce_str = jdata.getString("noncestr");
        	timestamp = jdata.getString("timestamp");
        	sign = jdata.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Null fields print as the text null.
     */
    public String toString(){
    	return "stat:"+stat+",msg:"+msg+",tradeno:"+tradeno+",prepayid:"+prepayid+",appid:"+appid+",partnerid:"+partnerid+",package_str:"+package_str
    			+",nonce_str:"+nonce_str+",timestamp:"+timestamp+",sign:"+sign+",";
    }

}
