/*
 * Shows the topic tabs of the reward-request home as a swipeable pager with a tab strip above it.
 * The topic list and the id of the tab to open come in through the arguments set by newInstance;
 * without arguments, a single "时间" topic with id 0 is used. The adapter builds a web page for
 * topic id 10000 and a QzqQiuShangItemFragment for any other topic, recording each page by
 * position. onPageSelected keeps currentPage so that update and refreshTask, which request code 11
 * triggers, reach the selected page.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.newsstand.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 求赏首页fragment
 */
public class QzqQiushangFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private PhotoApplication app;
	private Context mContext;
	private int typeIndex; //当前索引
	private PagerSlidingTabStrip tabStrip;
	private ViewPager mViewPager;
	private TypePagerAdapter pagerAdapter;
	private List<Topic> typeList; //标签类型
	private int currentPage; //当前Page

	/**
	 * types must be an ArrayList, since it is cast to one to go into the bundle.
	 */
	public static QzqQiushangFragment newInstance(int typeIndex, List<Topic> types) {
		QzqQiushangFragment fragment = new QzqQiushangFragment();
		Bundle args = new Bundle();
		args.putInt("typeindex", typeIndex);
		args.putParcelableArrayList("titles", (ArrayList<? extends Parcelable>) types);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		app = (PhotoApplication) getActivity().getApplication();
		if (getArguments() != null) {
			// "typeindex" holds a topic id, not a page position; initTabs turns it into a
			// position.
			typeIndex = getArguments().getInt("typeindex");
			typeList = getArguments().getParcelableArrayList("titles");
		} else {
			// The fallback topic gives the pager one tab, so it is never empty.
			typeList = new ArrayList<>();
			Topic topic = new Topic();
			topic.setId(0);
			topic.setTitle("时间");
			typeList.add(topic);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_qzq_qiushang, container, false);
		initTabs(view);
		return view;
	}

	private void initTabs(View view) {
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_darkwhite));
		tabStrip.setUnderlineHeight(DisplayUtil.dip2px(mContext, 0f));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
		tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 2f));
		// More than five topics keep their own tab widths; five or fewer are stretched to share
		// the strip's width.
		if (typeList.size() > 5) {
			tabStrip.setShouldExpand(false);
		} else {
			tabStrip.setShouldExpand(true);
		}
		tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 6f));
		tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 10f));
		tabStrip.setTextColor(getResources().getColor(R.color.qiezi_orange));
		tabStrip.setTabUnTextColor(getResources().getColor(R.color.qiezi_black));

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one alive, so nearby tabs are not
		// rebuilt when switching.
		mViewPager.setOffscreenPageLimit(3);
		pagerAdapter = new TypePagerAdapter(getChildFragmentManager());

		mViewPager.setAdapter(pagerAdapter);

		// The strip reads the tab count and titles from the pager's adapter, so the adapter is set
		// first.
		tabStrip.setViewPager(mViewPager);
		// The strip forwards page events here, which is how currentPage stays up to date.
		tabStrip.setOnPageChangeListener(this);

		//选中id与typeIndex相同的标签
		for (int i = 0; i < typeList.size(); i++) {
			if (typeList.get(i).getId() == typeIndex) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Recorded so that update and refreshTask act on the visible page.
		currentPage = position;
		// 刷新选中与未选中标签的颜色
		tabStrip.setTabColors(getResources().getColor(R.color.qiezi_orange),
				getResources().getColor(R.color.qiezi_black), position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Reloads the current page only when it is an item list; a web page, or a position with no
	 * recorded fragment (null), fails the instanceof check and is skipped.
	 */
	public void update() {
		SparseArrayCompat<Fragment> fragments = pagerAdapter.getFragments();
		if (fragments.get(currentPage) instanceof QzqQiuShangItemFragment)
			((QzqQiuShangItemFragment) fragments.get(currentPage)).update();
	}

	/**
	 * 更新指定的任务
	 *
	 * @param taskid
	 */
	public void refreshTask(int taskid) {
		// Same check as update, but the page fetches just the one task with this id.
		SparseArrayCompat<Fragment> fragments = pagerAdapter.getFragments();
		if (fragments.get(currentPage) instanceof QzqQiuShangItemFragment)
			((QzqQiuShangItemFragment) fragments.get(currentPage)).fetchTask(taskid);
	}

	public class TypePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the fragment's typeList reference itself, so titles and count follow that list.
		 */
		private final List<Topic> pageTypes;
		/**
		 * Maps page position to its fragment, filled by getItem and instantiateItem.
		 */
		private SparseArrayCompat<Fragment> fragments;
		private FragmentManager fragmentManager;

		public TypePagerAdapter(FragmentManager fm) {
			super(fm);
			pageTypes = typeList;
			fragmentManager = fm;
			fragments = new SparseArrayCompat<>();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTypes.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return pageTypes.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Topic id 10000 marks a tab shown as a web page.
			if (pageTypes.get(position).getId() == 10000) {
				fragment = WebviewFragment.newInstance(position, "" + pageTypes.get(position).getId(), "url");
			} else {
				fragment = QzqQiuShangItemFragment.newInstance(position, "" + pageTypes.get(position).getId());
			}
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored by the fragment manager skips getItem, so it is recorded here too.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		public SparseArrayCompat<Fragment> getFragments() {
			return this.fragments;
		}
	}

	/**
	 * 响应其他界面回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 carries the changed task's id in "taskid", which defaults to 0.
		if(resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
				case 11:
					// 更新任务
					int taskId = data.getIntExtra("taskid", 0);
					refreshTask(taskId);
					break;
			}
		}
	}
}
