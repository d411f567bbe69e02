/*
 * Hosts a LabelFragment for one topic and fades a top bar in or out as the fragment's list
 * scrolls. Topic data comes from the "type" parcelable extra when present, otherwise from the
 * "topicid", "title" and "from" extras. The fragment is reused if the FragmentManager already
 * holds it, otherwise created; either way it gets this activity as its scroll listener. onScroll2
 * estimates the list's offset with getScrollY and shows the bar once that offset reaches 48 dp.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.LabelFragment;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.newsstand.ListScrollListener;

public class LabelActivity extends BaseActivity implements ListScrollListener {
	private PhotoApplication app;
	private Context mContext;
	private RelativeLayout topBar;
	private boolean topBarVisible = false;
	private int topBarHeight;
	private Topic topic;
	private int topicId;
	private LabelFragment labelFragment;
	private int source;
	private String labelTitle;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_gz);
		app = PhotoApplication.getInstance();
		mContext = this;
		topic = getIntent().getParcelableExtra("type");
		topicId = getIntent().getIntExtra("topicid", 0);
		labelTitle = getIntent().getStringExtra("title");
		source = getIntent().getIntExtra("from", 0);
		// A parcelled topic takes precedence over the "topicid" and "title" extras; without one an
		// empty Topic is used.
		if (topic == null) {
			topic = new Topic();
		} else {
			topicId = topic.getId();
			labelTitle = topic.getTitle();
		}
		
		// 48 dp in pixels; it is both the show threshold and the extra margin added in getScrollY.
		topBarHeight = DisplayUtil.dip2px(mContext, 48);
		initViews();
	}
	
	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
		// The bar starts hidden and appears only after the list scrolls past the threshold.
		topBar.setVisibility(View.GONE);
		LinearLayout topReturnButton = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
		topReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) topBar.findViewById(R.id.title);
		if (!StringUtils.isEmpty(labelTitle)) {
			titleView.setText(labelTitle);
		}
		LinearLayout topShareButton = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
		topShareButton.setVisibility(View.VISIBLE);
		topShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is done by the fragment; labelFragment is assigned later in initViews,
				// before any click can reach here.
				labelFragment.shareTopic();
			}
		});
        // After recreation the FragmentManager may already hold the fragment, so it is reused
        // rather than added twice.
        labelFragment = (LabelFragment) getSupportFragmentManager().findFragmentById(R.id.label_content);
        if (labelFragment == null)
            labelFragment = LabelFragment.newInstance(topicId, source);
        // Set on new and reused fragments alike so scroll events always reach this activity.
        labelFragment.setScrollListener(LabelActivity.this);
		FragmentManager fm = getSupportFragmentManager();
        if (!labelFragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.label_content, labelFragment);
            transaction.commit();
        }
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState) {
		int scrollY = getScrollY(view);
    	Log.v("onScroll", "scrollY：" + scrollY);
    	if (scrollY >= topBarHeight) {
    		if (!topBarVisible) {
    			topBar.setVisibility(View.VISIBLE);
    			
    			AlphaAnimation alpha = new AlphaAnimation(0, 1);
        		alpha.setDuration(300);
        		// setFillAfter keeps the final alpha after the 300 ms animation ends.
        		alpha.setFillAfter(true);
        		topBar.startAnimation(alpha);
    			topBarVisible = !topBarVisible;
    		}
    	} else {
    		if (topBarVisible) {
    			AlphaAnimation alpha = new AlphaAnimation(1, 0);
        		alpha.setDuration(300);
        		alpha.setFillAfter(true);
        		topBar.startAnimation(alpha);
        		topBarVisible = !topBarVisible;
        		topBar.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * Estimates the offset by assuming every row has the first visible child's height, plus
	 * topBarHeight once row 0 is off screen. Example with topBarHeight 144, position 2, child
	 * height 200 and top -50: 50 + 400 + 144 = 594.
	 */
	public int getScrollY(AbsListView mListView) {
	    View c = mListView.getChildAt(0);
	    // With no child, as for an empty or not yet laid out list, the offset is 0, which keeps or
	    // turns the bar hidden.
	    if (c == null) {	 
	        Log.v("onScroll", "c == null");
	    	return 0;
	    }
	 
	    int firstVisiblePosition = mListView.getFirstVisiblePosition();
	    int top = c.getTop();
	    // 返回滑动的距离
	    int margin = firstVisiblePosition >= 1 ? topBarHeight : 0;
	    Log.v("onScroll", "---" + (- top) + "---" + firstVisiblePosition + "---" + c.getHeight() + "---" + margin);
	    return - top + c.getHeight() * firstVisiblePosition + margin;
	}

}
