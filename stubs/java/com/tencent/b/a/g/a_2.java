/*
 * Stand-in for the renamed WeChat IWXAPI (written from the app's calls). Billing is not rebuilt:
 * dy (registerApp) is accepted, st (isWXAppInstalled) answers false, and b (sendReq) sends
 * nothing and answers false.
 */
package com.tencent.b.a.g;

public class a_2 {

	public boolean dy(String appId) {
		return true;
	}

	/**
	 * WeChat's isWXAppInstalled checks the device; this stub always answers false.
	 */
	public boolean st() {
		return false;
	}

	public boolean b(com.tencent.b.a.f.a_2 req) {
		return false;
	}
}
