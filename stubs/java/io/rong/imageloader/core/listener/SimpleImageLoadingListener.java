/*
 * Stand-in for RongCloud's copy of the Universal Image Loader SimpleImageLoadingListener (written
 * from the app's calls): the real one.
 */
package io.rong.imageloader.core.listener;

public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
