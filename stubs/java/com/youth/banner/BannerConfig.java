// Stand-in for Banner's (1.4.x) BannerConfig, written from the app's calls: the indicator position.
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    /**
     * Here a Gravity flag; the library uses a plain position code.
     */
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
