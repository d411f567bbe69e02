/*
 * Holds one task entry read from JSON by data(), where every key is optional. id and datesame are
 * not set here.
 */
package com.obmevia.photo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceTask {
    public int id = 0;// 任务ID号
    public int tid = 0;
    public String title = "";//任务标题
    public String des = "";//任务描述
    public String logo = "";//任务封面图片
    public String price = "";//任务价格
    public String time = "";//完成时间
    public int amount = 0;//完成数量
    
    public String date = "";//完成日期
    public int datesame = 0;

    public void data(JSONObject jdata) {
        try {
        	if (jdata.has("logo")) {
        		logo = jdata.getString("logo");
			}
        	if (jdata.has("title")) {
        		title = jdata.getString("title");
			}
        	if (jdata.has("des")) {
        		des = jdata.getString("des");
			}
        	if (jdata.has("tid")) {
        		tid = jdata.getInt("tid");
			}
        	// date is the text before the first space of time, or all of it when there is no
        	// space: "D T" gives "D".
        	if (jdata.has("time")) {
        		time = jdata.getString("time");
        		date = time.split(" ")[0];
			}
        	if (jdata.has("price")) {
        		price = jdata.getString("price");
			}
        	if (jdata.has("amount")) {
        		amount = jdata.getInt("amount");
			}
        } catch (JSONException e) {
        }
    }
}
