/*
 * Stand-in for the renamed Universal Image Loader FailReason (written from the app's calls): what a
 * com.b.a.b.f.a_2 listener is handed when a load fails; the app reads nothing of it.
 */
package com.b.a.b.a;

public class b_2 {
}
