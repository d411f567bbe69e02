/*
 * Stand-in for afinal's BitmapDisplayConfig under its obfuscated name (written from the app's
 * calls): the same type as net.tsz.afinal.bitmap.core.BitmapDisplayConfig.
 */
package net.tsz.afinal.b.a;

public class d extends net.tsz.afinal.bitmap.core.BitmapDisplayConfig {
}
