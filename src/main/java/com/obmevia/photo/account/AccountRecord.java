/*
 * Holds one account transaction row, filled either from a JSON object through data() or from a
 * Parcel, and written back to a Parcel so it can pass between Android components. The Parcel
 * constructor and writeToParcel must keep the same field order. equals compares only accountId,
 * which AccountRecordList relies on to drop repeated rows.
 */
package com.obmevia.photo.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRecord implements Parcelable{
	private int accountId;
	private String money;
	private int type;
	private String time;
	private String des;
	private int tid;

	/**
	 * Copies each key that is present, and absent keys leave the field as it was (0 or null on a
	 * new object). A key holding the wrong type throws, and the empty catch swallows it, so fields
	 * read before it stay set and later ones are skipped. For example, {accountid:"x", money:"5"}
	 * sets nothing, because accountid is read first.
	 */
	public void data(JSONObject obj) {
		try {
			if (obj.has("accountid")){
				setAccountId(obj.getInt("accountid"));
			}
			if (obj.has("money")){
				setMoney(obj.getString("money"));
			}
			if (obj.has("type")){
				setType(obj.getInt("type"));
			}
			if (obj.has("time")){
				setTime(obj.getString("time"));
			}
			if (obj.has("des")){
				setDes(obj.getString("des"));
			}
			if (obj.has("tid")){
				setTid(obj.getInt("tid"));
			}
		} catch (JSONException e) {
		}
	}

	public AccountRecord() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later value.
	 */
	protected AccountRecord(Parcel in) {
        accountId=in.readInt();
        money=in.readString();
        type=in.readInt();
        time=in.readString();
        des=in.readString();
        tid=in.readInt();
    }
	
	@Override
    public int describeContents() {
        return 0;
    }
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountId);
        dest.writeString(money);
        dest.writeInt(type);
        dest.writeString(time);
        dest.writeString(des);
        dest.writeInt(tid);
    }
    
    /**
     * Parcelable requires this so the framework can rebuild records, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<AccountRecord> CREATOR =new Creator<AccountRecord>(){
        @Override
        public AccountRecord createFromParcel(Parcel source) {
            return new AccountRecord(source);
        }
        @Override
        public AccountRecord[] newArray(int size) {
            return new AccountRecord[size];
        }
    };

	/**
	 * Two records are equal when their accountId values match, whatever the other fields hold. A
	 * record whose id was never set (0) therefore equals every other record with id 0.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || this.getClass() != o.getClass()){
			return false;
		}
		AccountRecord pi = (AccountRecord) o;
		if (this.accountId == (0)) {
			return pi.accountId ==(0);
		} else {
			return this.accountId == pi.accountId;
		}
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setTid(int tid){
		this.tid=tid;
	}
	
	
}
