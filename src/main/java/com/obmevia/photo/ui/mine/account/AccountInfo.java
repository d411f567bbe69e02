package com.obmevia.photo.ui.mine.account;

import com.obmevia.photo.account.AccountRecord;

/**
 * One row of the account detail list ("accountlist"): an AccountRecord under this name.
 */
public class AccountInfo extends AccountRecord {
}
