package com.obmevia.photo.mine.model;

import com.obmevia.photo.mine.data.UserInfo2;

/**
 * A user of the follow lists; it is the user of mine.data.UserInfo2 under the names the follow
 * lists use.
 */
public class Follow extends UserInfo2 {

	public int getEachother() {
		return getEachOther();
	}

	public void setEachother(int eachother) {
		setEachOther(eachother);
	}
}
