/*
 * Stand-in for the renamed Universal Image Loader LoadedFrom (written from the app's calls): the
 * real LoadedFrom of the same name, handed to a com.b.a.b.c.a_2 displayer.
 */
package com.b.a.b.a;

public enum f {
}
