// Stand-in for the "newsstand" module's PagerSlidingTabTwoStrip, written from the app's calls: the tab strip
// whose tabs show a count under each title (setTabCounts / updateTitlteNum).
package com.newsstand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PagerSlidingTabTwoStrip extends PagerSlidingTabStrip {
    private String[] counts;

    public PagerSlidingTabTwoStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabCounts(String[] counts) {
        this.counts = counts;
        if (pager != null) notifyDataSetChanged();
    }

    public void updateTitlteNum(String[] counts) {
        setTabCounts(counts);
    }

    @Override
    protected void addTab(int position, String title) {
        super.addTab(position, title);
        ((TextView) tabsContainer.getChildAt(position)).setSingleLine(false);
    }

    @Override
    protected CharSequence tabTitle(int position, String title) {
        if (counts == null || position >= counts.length || counts[position] == null) return title;
        return counts[position] + "\n" + title;
    }
}
