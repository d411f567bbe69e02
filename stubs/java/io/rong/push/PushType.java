package io.rong.push;

/** Stand-in for RongCloud's PushType (written from the app's calls): the push vendor. */
public enum PushType {
	RONG
}
