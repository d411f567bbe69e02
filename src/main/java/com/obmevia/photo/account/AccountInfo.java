package com.obmevia.photo.account;

/**
 * An entry of the account statements; it is the AccountRecord under the names the statement
 * adapters use.
 */
public class AccountInfo extends AccountRecord {

	public int getAccountid() {
		return getAccountId();
	}
}
