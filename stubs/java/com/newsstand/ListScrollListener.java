// Stand-in for the "newsstand" tab/scroll module's ListScrollListener, written from the app's calls: the
// same scroll hooks as ScrollTabHolder (the callers use the two names for one role).
package com.newsstand;

public interface ListScrollListener extends ScrollTabHolder {
}
