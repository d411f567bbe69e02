// Stand-in for Banner's (1.4.x) OnBannerListener, written from the app's calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
