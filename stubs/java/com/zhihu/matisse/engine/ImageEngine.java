// Stand-in for Matisse's (0.5.x) ImageEngine: the type imageEngine(..) accepts; the stand-in picker shows
// no thumbnails itself, so it declares nothing.
package com.zhihu.matisse.engine;

/**
 * The library's interface declares the thumbnail and image loading methods.
 */
public interface ImageEngine {
}
