/*
 * Mutable user record with public fields and no methods or checks. Every field stays zero or null
 * until set, and label nests a LabelBean object.
 */
package com.obmevia.photo.model;

public class UserBean {
    public int uid;
    public int sex;
    public String nick;
    public String face;
    public String password;
    public String mobile;
    public String email;
    public String account;
    public int total_ask;
    public int total_answer;
    public float total_reword;
    public float total_aword;
    public int vip;
    public int point;
    public LabelBean label;
    public int role;
    public String location;
    public String oper_time;
    public String oper_type;
    public int oper_device;
    public String oper_para;
    public String oper_location;
}
