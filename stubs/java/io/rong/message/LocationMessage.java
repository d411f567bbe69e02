/* Stand-in for RongCloud's LocationMessage (written from the app's calls): a location body. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * No coordinates or place name, unlike the library's.
 */
public class LocationMessage extends MessageContent {
}
