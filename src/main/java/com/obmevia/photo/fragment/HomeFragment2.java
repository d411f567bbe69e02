/*
 * Shows a tabbed home screen whose tabs come from the JSON text that FileUtils reads under the
 * name homepagetab.json. onCreate parses that text into tabList and tabCount. onCreateView then
 * wires the top bar, the tab strip and a ViewPager whose TabPagerAdapter builds one child fragment
 * per TabInfo, chosen by its type and tab key. onPageSelected records currentPage, and
 * onActivityResult uses it to find the live page fragment in the adapter's cache and pass it the
 * returned extras. Pages created for types 1, 2 and 10 report list scrolls back here through
 * ListScrollListener.
 */
package com.obmevia.photo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PublishTaskCityActivity;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.StringUtils;
import com.newsstand.ListScrollListener;
import com.newsstand.PagerSlidingTabStrip;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Suppresses lint's API-level warnings for every call in the class, so calls above the minimum SDK
 * are not flagged anywhere in this file.
 */
@SuppressLint("NewApi")
public class HomeFragment2 extends Fragment implements
		ViewPager.OnPageChangeListener,ListScrollListener {
	
	/**
	 * True on devices below API 11 (Honeycomb); evaluated once when the class loads, and public
	 * and static so it can be read without an instance.
	 */
	public static final boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Bundle keys shared by newInstance, which writes the two values, and onCreate, which reads
	 * them back into firstParam and secondParam.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String firstParam;
	private String secondParam;
	
	private ImageView searchView;
	private TextView addrText;
	private PhotoApplication photoApp;
	/**
	 * Read from the tabcount key in parseTabs and used as the pager's offscreen page limit; it
	 * stays 0 when the key is absent.
	 */
	private int tabCount;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip tabStrip;
	private TabPagerAdapter pagerAdapter;
	/**
	 * parseTabs replaces this with a fresh list on each call; the adapter holds whichever list
	 * instance exists when it is constructed.
	 */
	private List<TabInfo> tabList = new ArrayList<TabInfo>(); 
	private Context mContext;
	private FrameLayout topBarLayout;
	private FrameLayout.LayoutParams pagerLayoutParams;
	/**
	 * Both offsets are set in onCreate from DisplayUtil.dip2px of 40 and 80, and the minimum is
	 * stored negated.
	 */
	private int minScrollOffset;
	private int maxScrollOffset;
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment HomeFragment2.
	 */
	public static HomeFragment2 newInstance(String param1, String param2) {
		HomeFragment2 fragment = new HomeFragment2();
		// Values travel in the arguments Bundle rather than constructor fields because the
		// framework keeps the arguments and hands them to the instance it recreates through the
		// empty constructor.
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public HomeFragment2() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoApp = PhotoApplication.getInstance();
		mContext = getActivity();
		// Arguments are null when the fragment was built directly instead of through newInstance;
		// firstParam and secondParam then stay null.
		if (getArguments() != null) {
			firstParam = getArguments().getString(ARG_PARAM1);
			secondParam = getArguments().getString(ARG_PARAM2);
		}
		// The tabs must be parsed here, before onCreateView. The pager adapter built in initViews
		// takes the tabList reference when it is constructed. If the file is empty, parseTabs is
		// skipped and tabList stays empty.
		String obj = FileUtils.readFile(getActivity(), "homepagetab.json");
		if(!StringUtils.isEmpty(obj)){
			parseTabs(obj);
		}
		minScrollOffset= -DisplayUtil.dip2px(mContext, 40);
		maxScrollOffset = DisplayUtil.dip2px(mContext, 80);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home2, container, false);
		initViews(view);

		return view;
	}

	/**
	 * Looks up every view in the inflated layout, so it can only run from onCreateView; the click
	 * listeners read mContext, which onCreate has already set.
	 */
	private void initViews(View view) {
		topBarLayout = (FrameLayout) view.findViewById(R.id.topbar_layout);
		addrText = (TextView) view.findViewById(R.id.home_fragment_addr);
		addrText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, PublishTaskCityActivity.class);
				// Started through the fragment rather than the activity, so the result returns to
				// this fragment's onActivityResult under request code 17, where the chosen city is
				// applied.
				startActivityForResult(intent, 17);
			}
		});

		searchView = (ImageView) view.findViewById(R.id.home_fragment_search);
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, SearchActivity.class);
				// Plain startActivity: no result is expected back from the search screen.
				startActivity(intent);
			}
		});

		tabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.home_fragment_tabs);
		tabStrip.setUnderlineColor(getResources().getColor(
				R.color.qiezi_darkwhite));
		// The underline and indicator are given zero height; selection is shown through the text
		// colors set below and through setTabColors in onPageSelected.
		tabStrip.setUnderlineHeight(DisplayUtil.dip2px(mContext, 0));
		tabStrip.setIndicatorColor(getResources().getColor(
				R.color.qiezi_orange));
		tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 0));
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 0));
		tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 5));
		tabStrip.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
		tabStrip.setTabUnTextColor(this.getResources().getColor(R.color.qiezi_gray));
		mViewPager = (ViewPager) view.findViewById(R.id.home_fragment_pager);
		// Keeps the pager's layout params; the cast requires the pager's parent in fragment_home2
		// to be a FrameLayout, otherwise it throws ClassCastException.
		pagerLayoutParams = (android.widget.FrameLayout.LayoutParams) mViewPager.getLayoutParams();
		// Keeps up to tabCount pages on each side of the current one alive; ViewPager raises
		// values below 1 to 1.
		mViewPager.setOffscreenPageLimit(tabCount);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		// getItem passes scrollListener to each page it creates, so the listener must be set
		// before the pager first asks for pages; on a freshly inflated pager, setAdapter defers
		// that to the next layout pass.
		pagerAdapter.setScrollListener(this);
		// The strip is bound only after the adapter is in place, and this fragment gets page
		// changes through it, which is what keeps currentPage up to date.
		tabStrip.setViewPager(mViewPager);
		tabStrip.setOnPageChangeListener(this);
		// Opens on the second tab (index 1); ViewPager clamps the index to the last page when
		// there are fewer tabs.
		mViewPager.setCurrentItem(1);
	}

	

	/**
	 * Only RESULT_OK results are handled. The request code picks which extras to read, and the
	 * page fragment cached at currentPage receives them only if its class matches one of the
	 * instanceof tests; otherwise the result is dropped. Example: with currentPage 2 holding a
	 * HomeHotFragment, request code 4 with taskid 35 calls refreshQs(35), while the same result on
	 * a HomeGZFragment page calls loadQsDetail(35).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cache is keyed by page position, the same numbering currentPage uses.
		SparseArrayCompat<Fragment> fragments = pagerAdapter.getFragments();
		Log.v("onPageSelected", currentPage + "---" + fragments.size());
		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				int taskid = data.getIntExtra("taskid", 0);
				if (fragments.get(currentPage) instanceof HomeGZFragment)
					((HomeGZFragment) fragments.get(currentPage))
							.loadSbDetail(taskid);
				if (fragments.get(currentPage) instanceof HomeHotFragment)
					((HomeHotFragment) fragments.get(currentPage))
							.refreshSb(taskid);
				break;
			case 17:
				Bundle bundle = data.getExtras();
				String city = bundle.getString("city");
				// The city is stored and shown only when it is non-empty and differs from the
				// application's mcity, so picking the same city again changes nothing.
				if (!city.equals("") && !photoApp.mcity.equals(city)) {
					photoApp.mcity = city;
					addrText.setText(city);
				}
				break;
			case 1:
				String result = data.getStringExtra("result");
				int sbtaskid = data.getIntExtra("taskid", 0);

				if (fragments.get(currentPage) instanceof HomeGZFragment)
					((HomeGZFragment) fragments.get(currentPage))
							.mergeUploadedPhotos(sbtaskid, result);
				if (fragments.get(currentPage) instanceof HomeHotFragment)
					((HomeHotFragment) fragments.get(currentPage))
							.parseTaskList(sbtaskid, result);
				break;
			case 9:
				int xstaskid = data.getIntExtra("taskid", 0);
				if (fragments.get(currentPage) instanceof HomeQSFragment2)
					((HomeQSFragment2) fragments.get(currentPage))
							.refreshTaskItem(xstaskid);
				break;
			case 4:
				int qzsHelpId = data.getIntExtra("taskid", 0);
				if (fragments.get(currentPage) instanceof HomeGZFragment)
					((HomeGZFragment) fragments.get(currentPage))
							.loadQsDetail(qzsHelpId);
				if (fragments.get(currentPage) instanceof HomeHotFragment)
					((HomeHotFragment) fragments.get(currentPage))
							.refreshQs(qzsHelpId);
				break;
			case 18:
				if (fragments.get(currentPage) instanceof HomeGZFragment)
					((HomeGZFragment) fragments.get(currentPage))
							.reloadData();
				break;
			case 15:
				ArrayList mallImages = data
						.getParcelableArrayListExtra("photolist");
				int momentid = data.getIntExtra("taskid", 0);
				String allMomentPids = data.getStringExtra("pids");
				if (fragments.get(currentPage) instanceof HomeSBFragment2)
					((HomeSBFragment2) fragments.get(currentPage))
							.updateMomentPhotos(mallImages, momentid,
									allMomentPids);
				break;
			case 16:
				String momentResult = data.getStringExtra("result");
				int momentQid = data.getIntExtra("taskid", 0);
				if (fragments.get(currentPage) instanceof HomeSBFragment2)
					((HomeSBFragment2) fragments.get(currentPage))
							.parseMomentPhotos(momentQid, momentResult);
				break;
			case 12:
				ArrayList sbPhotoList = data
						.getParcelableArrayListExtra("photolist");
				int sbqid = data.getIntExtra("taskid", 0);
				String pids = data.getStringExtra("pids");
				if (fragments.get(currentPage) instanceof HomeGZFragment)
					((HomeGZFragment) fragments.get(currentPage))
							.updatePhotos(sbPhotoList, sbqid, pids);
				if (fragments.get(currentPage) instanceof HomeHotFragment)
					((HomeHotFragment) fragments.get(currentPage))
							.updateSbPhotos(sbPhotoList, sbqid, pids);
				break;
			case 13:
				int refreshSBId = data.getIntExtra("taskid", 0);
				if (fragments.get(currentPage) instanceof HomeSBFragment2)
					((HomeSBFragment2) fragments.get(currentPage))
							.refreshTask(refreshSBId);
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Position of the selected page; it is 0 until onPageSelected reports a change, and
	 * onActivityResult reads it to pick the target fragment.
	 */
	private int currentPage;

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// Runs on each selection and passes two colors plus the new position to the strip, so the
		// tab coloring follows the selected page.
		tabStrip.setTabColors(getResources().getColor(
				R.color.qiezi_orange), getResources().getColor(R.color.qiezi_black), position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Set in getItem to the position of a type 6 tab whose key is tj; keeps its last value, 0 by
	 * default, until such a tab is created.
	 */
	private int tjTabIndex;
	

	/**
	 * Builds tabList and tabCount from JSON such as {"tabcount":3,"tablist":[{...},{...},{...}]},
	 * turning each tablist object into one TabInfo through parseJson, in order. A missing key
	 * leaves that part unset, and a JSONException ends the loop with the tabs parsed so far kept.
	 */
	private void parseTabs(String result) {
		tabList = new ArrayList<TabInfo>();
		// A string that StringUtils reports as numeric is not parsed, so tabList stays the empty
		// list just created.
		if (StringUtils.isNumeric(result)) {
			return;
		}
		try {
			JSONObject json = (JSONObject) new JSONTokener(result)
					.nextValue();
			if (json.has("tabcount")) {
				tabCount = json.getInt("tabcount");
			}
			if (json.has("tablist")) {
				JSONArray tablistJson = json.getJSONArray("tablist");
				for (int i=0;i<tablistJson.length();i++) {
					TabInfo tabModel = new TabInfo();
					tabModel.parseJson(tablistJson.getJSONObject(i));
					tabList.add(tabModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates one page fragment per TabInfo and remembers each one by position, so the enclosing
	 * fragment can reach live pages. Its tabs field takes tabList when the adapter is constructed,
	 * so a later reassignment of tabList is not seen here.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		private final List<TabInfo> tabs = tabList;
		private FragmentManager fragmentManager;
		private SparseArrayCompat<Fragment> fragmentCache;
		private ListScrollListener scrollListener;
		
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
			fragmentCache = new SparseArrayCompat<Fragment>();
		}
		
		public void setScrollListener(ListScrollListener listener){
			scrollListener = listener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// The tab type picks the fragment class; types 1, 2 and 10 are also handed
			// scrollListener through ScrollTabHolderFragment.
			switch (tabs.get(position).getType()) {
			case 1:
				fragment = HomeGZFragment.newInstance("",position);
				((ScrollTabHolderFragment)fragment).setListScrollListener(scrollListener);
			
				break;
			case 2:
				// For type 2, key sb gives HomeSBFragment2, qs gives HomeQSFragment2, and any
				// other key gives HomeXSFragment2.
				if(tabs.get(position).getTabKey().equals("sb")){
					fragment = HomeSBFragment2.newInstance(tabs.get(position).getTabKey(),
							position);
				}else if(tabs.get(position).getTabKey().equals("qs")){
					fragment = HomeQSFragment2.newInstance(tabs.get(position).getTabKey(),
							position);
				}else{
					fragment = HomeXSFragment2.newInstance(tabs.get(position).getTabKey(),
							position);
				}
				((ScrollTabHolderFragment)fragment).setListScrollListener(scrollListener);
				break;
			case 3:
				fragment = WebviewBFragment.newInstance(position,"","");
				break;
			case 4:
				fragment = HomeGGFragment2.newInstance(
						tabs.get(position).getTabKey(), position + "");
			
				break;
			case 5:
				fragment = HomeRBFragment.newInstance(
						tabs.get(position).getTabKey(), position + "");
				break;
			case 6:
				fragment = WebviewBFragment.newInstance(position, tabs.get(
						position).getTabKey(), "www.photo-app.example/web/app/biguser.php?t=123");
				if(tabs.get(position).getTabKey().equals("tj")){
					tjTabIndex = position;
				}
				break;
			case 7:
				fragment = HomeVideoFragment.newInstance(tabs.get(position).getTabKey(),
						position + "");
				break;
			case 10:
				fragment = HomeHotFragment.newInstance(0,position);
				((ScrollTabHolderFragment)fragment).setListScrollListener(scrollListener);
			
				break;
			default:
				break;
			}
			// getItem runs only for pages the FragmentManager does not already hold, so this entry
			// covers newly created pages.
			fragmentCache.put(position, fragment);
			return fragment;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds for this position, for
			// example after the activity is recreated, and calls getItem only otherwise; caching
			// here keeps restored pages reachable as well.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentCache.put(position, fragment);
			return fragment;
		}

		/**
		 * Returns the live cache itself; entries are overwritten as pages are instantiated and are
		 * never removed in this adapter.
		 */
		public SparseArrayCompat<Fragment> getFragments() {
			return fragmentCache;
		}
	}

	@Override
	public void adjustScroll(int position) {

	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		// Only logs the pager's current item next to the page that reported the scroll; no layout
		// is changed.
		Log.v("hotFragmemt", mViewPager.getCurrentItem()+"--pagePosition:"+pagePosition);
		
	}

}
