// Stand-in for Matisse's (0.5.x) GlideEngine, written from the app's calls (only constructed and handed to
// imageEngine(..)); the stand-in picker is the system's, which draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads nothing, unlike the library's Glide-based engine.
 */
public class GlideEngine implements ImageEngine {
}
