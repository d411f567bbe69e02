/* Stand-in for RongCloud's PushType (written from the app's calls): the push vendor. */
package io.rong.push;

public enum PushType {
}
