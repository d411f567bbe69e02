/*
 * Stand-in for the renamed WeChat pay request PayReq (written from the app's calls): aEP = appId,
 * aEQ = partnerId, aER = prepayId, aES = nonceStr, aET = timeStamp, aEU = packageValue, sign.
 */
package com.tencent.b.a.f;

public class a_2 {
	public String aEP;
	public String aEQ;
	public String aER;
	public String aES;
	public String aET;
	public String aEU;
	public String sign;
}
