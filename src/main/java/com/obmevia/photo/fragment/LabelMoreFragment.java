/*
 * Displays a pull-to-refresh list of recommendations under a header grid of channel buttons, with
 * a return-to-top button that appears after some scrolling. onCreateView builds the views and ends
 * by calling onRefresh. loadRecommends then sends an asynchronous GET, and parseResponse splits
 * its body into banners and buttons kept in this fragment and recommendations kept by
 * recommendList; the header and the adapter are refreshed afterwards. Row actions arrive as
 * Message objects on handler, which onCreate passes to the adapter. The initialized, visible and
 * loaded flags gate the extra load that visibility changes can trigger.
 */
package com.obmevia.photo.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LabelMoreFragment extends ScrollTabHolderFragment 
		implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private PhotoApplication app;
    /**
     * 滚动顶部
     */
    private ImageView returnTopButton;
    /**
     * Header placed above the list rows; it receives the buttons parsed from each response.
     */
    private ButtonGridView headerView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private HomeRecommendAdapter adapter;
    /**
     * Owns the recommendation data; it is cleared before each successful response is parsed, and
     * its list feeds the adapter.
     */
    private HomeRecommendLoader recommendList;
    private View errorView;
    /**
     * 服务器返回的
     */
    private int buttonCount;
    /**
     * Set from recommendcount; like buttonCount, it keeps its previous value when the key is
     * missing.
     */
    private int recommendCount;
    private List<HomeBanner> banners = new ArrayList<HomeBanner>();
    private List<HomeButton> buttons = new ArrayList<HomeButton>();
    /**
     * Cleared at the start of every parse, along with banners and buttons, so each parse replaces
     * rather than appends.
     */
    private List<HomeRecommend> recommends = new ArrayList<HomeRecommend>();
    
    private Context mContext;
    
    /**
     * Set at the end of initViews, so lazyLoad never loads before the views exist.
     */
    private boolean initialized;
    protected boolean visible;
    //页面停留位置
    private int scrollPosition = 0;
    /**
     * Together with scrollPosition, this records where the list rested when scrolling last
     * stopped: the first visible position and that child's top offset in pixels, which is negative
     * when the row is partly scrolled off.
     */
    private int scrollTop = 0;
    
    private static final String ARG_PARAM1 = "para";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    /**
     * Read from the position argument key, which newInstance does not set, so it is 0 unless a
     * caller adds it; it is forwarded to the scroll-tab holder.
     */
    private int position;

    public static LabelMoreFragment newInstance(String param1, String param2) {
        LabelMoreFragment fragment = new LabelMoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LabelMoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        mContext = getActivity();
        
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            position = getArguments().getInt("position");
        }
        
        recommendList = new HomeRecommendLoader();
        // handler is a field set at construction, so it already exists here; the list argument is
        // null, and refreshAdapter later supplies recommendList's list.
        adapter = new HomeRecommendAdapter(mContext, null, handler, app.getUserIndex());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_ws, container, false);
        initViews(v, inflater);
        return v;
    }
    
    private void initViews(View view, LayoutInflater inflater) {
		returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
		returnTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the first list position, which is the header view.
				listView.setSelection(0);
			}
		});
		
		errorView = view.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		// Moves the refresh spinner's start and end offsets to values computed by
		// DisplayUtil.dip2px from 81 and 140.
		refreshLayout.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, 
				android.R.color.holo_red_light, android.R.color.holo_orange_light, 
				android.R.color.holo_green_light);
		listView = (LoadMoreListView) view.findViewById(R.id.list);
		listView.setLoadMoreListen(this);
        // With these library flags, image loading continues while the finger drags and pauses
        // during a fling; the wrapped listener still receives every event.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,
                true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The wrapper takes the list's single scroll-listener slot, so events are
				// forwarded to the list's own handlers here and in onScroll.
				listView.onScrollStateChanged(view, scrollState);

				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPosition = view.getFirstVisiblePosition();

					View scrollItem = view.getChildAt(0);
					// An empty list has no child at index 0, so the offset falls back to 0.
					scrollTop = (scrollItem == null) ? 0 : scrollItem.getTop();
				}

                // Only the idle state has an action; touch-scroll and fling do nothing.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        onScrollIdle();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // The holder field comes from the base class; when it is set, it receives each
                // scroll together with this fragment's position.
                if (mScrollTabHolder != null)
                    mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);

                // Counts include the header at index 0: a firstVisibleItem of 6 shows the button,
                // and 5 hides it.
                if (firstVisibleItem > 5) {
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
            }
        }));
		headerView = new ButtonGridView(mContext); // 添加头部按钮
		// Added before setAdapter, which older platform versions require for header views to
		// appear.
		listView.addHeaderView(headerView.getView());
		listView.setAdapter(adapter);
		listView.hideFooter();
		// Marked before the first load so that later lazyLoad calls see the views as ready.
		this.initialized = true;
		// Starts the first load as soon as the view exists, whether or not the fragment is
		// visible.
		onRefresh();
	}
    
    private void loadRecommends() {
		errorView.setVisibility(View.GONE);
		// Hides any earlier error and shows the spinner until a callback arrives.
		refreshLayout.setRefreshing(true);
		
		String base = "https://www.reward-photo.example/qz/taskchannel.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String requestUrl = app.buildSignedUrl(base);
		
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(requestUrl, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				// Stops the spinner only while the layout is on screen.
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				
				// Cleared before parsing, so a response that parseResponse skips still leaves
				// recommendList empty.
				recommendList.clear(); 
				parseResponse(s);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// The error view appears only when no recommendations are held; a failed refresh
				// over existing rows keeps those rows and only shows the toast.
				if (recommendList.getList().size() == 0) {
					errorView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
    
    private void parseResponse(String response) {
		// An empty body changes nothing. A body of only digits skips parsing but still refreshes
		// the header and the list: with body 0, buttons keep their earlier entries and the list
		// shows the just-cleared recommendList.
		if (!StringUtils.isEmpty(response)) {
			if (!StringUtils.isNumeric(response)) {
				banners.clear();
				buttons.clear();
				recommends.clear();
				try {
					JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
					
					if (json.has("buttoncount")) {
						this.buttonCount = json.getInt("buttoncount");
					}
					if (json.has("recommendcount")) {
						this.recommendCount = json.getInt("recommendcount");
					}
					if (json.has("buttondes")) {
						json.getString("buttondes");
					}
					if (json.has("bannerlist")) {
						JSONArray array = json.getJSONArray("bannerlist");
						for (int i = 0; i < array.length(); i++) {
							final JSONObject obj = (JSONObject)array.get(i);
							parseBanner(obj);
						}
					}
					if (json.has("buttonlist")) {
						JSONArray array = json.getJSONArray("buttonlist");
						for (int i = 0; i < array.length(); i++) {
							final JSONObject obj = (JSONObject)array.get(i);
							parseButton(obj);
						}
					}
					
					// recommendList parses the whole body for its own part; it runs only when
					// banners and buttons parsed without a JSONException.
					recommendList.readData(response);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs after a JSON error too, so the header shows whatever buttons were parsed before
			// the error.
			headerView.setButtons(buttons);
			refreshAdapter();
		}
	}
    
    private void refreshAdapter() {
		// Hands recommendList's current list to the adapter and redraws; followUser reuses this
		// after changing follow flags.
		adapter.setList(recommendList.getList());
		adapter.notifyDataSetChanged();
	}
    
    /**
     * Missing keys leave HomeBanner defaults; every entry read is added to banners.
     */
    private void parseBanner(JSONObject json) throws JSONException {
		HomeBanner banner = new HomeBanner();
		if (json.has("title")) {
			banner.setTitle(json.getString("title"));
		}
		if (json.has("uri")) {
			banner.setUri(json.getString("uri"));
		}
		if (json.has("banner")) {
			banner.setBanner(json.getString("banner"));
		}
		banners.add(banner);	
	}
	
	/**
	 * Reads the same keys as the activity's parseButton, into this fragment's buttons list.
	 */
	private void parseButton(JSONObject json) throws JSONException {
		HomeButton button = new HomeButton();
		if (json.has("order")) {
			button.setOrder(json.getInt("order"));
		}
		if (json.has("imageindex")) {
			button.setImageindex(json.getInt("imageindex"));
		}
		if (json.has("text")) {
			button.setText(json.getString("text"));
		}
		if (json.has("imageurl")) {
			button.setImageurl(json.getString("imageurl"));
		}
		if (json.has("uri")) {
			button.setUri(json.getString("uri"));
		}
		buttons.add(button);
	}
    
    /**
	 * 关注用户
	 * 
	 * @param userId
	 */
	private void followUser(final int userId) {
		String base = "https://www.reward-photo.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// USER_ID is replaced in the string returned by buildSignedUrl, so the placeholder must
		// still be present there; userId 42 yields idol=42.
		String requestUrl = app.buildSignedUrl(base).replace("USER_ID", "" + userId);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(requestUrl, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// The body is treated as a String; a body of only digits is ignored and no
						// message is shown.
						boolean isNum = StringUtils.isNumeric((String) t);
						if (!isNum) {
							try {
								JSONObject resultJson = (JSONObject) new JSONTokener(
										(String) t).nextValue();
								String stat = "";
								String msg = "";
								if (resultJson.has("stat")) {
									stat = resultJson.getString("stat");
								}
								if (resultJson.has("msg")) {
									msg = resultJson.getString("msg");
								}
								
								// On stat ok, every recommendation whose publisher id parses to
								// userId is marked focus yes, and an empty id counts as 0;
								// following 42 marks all rows from publisher 42, then the list
								// redraws.
								if (stat.equals("ok")) {
									for (HomeRecommend t2 : recommendList.getList()) {
										int uid = 0;
										if (!StringUtils.isEmpty(t2.getPubUid())) {
											uid = Integer
													.parseInt(t2.getPubUid());
										}
										if (uid == userId) {
											t2.setFocus("yes");
										}
									}
									refreshAdapter();
								}
								// The msg text is shown whether or not stat was ok; without a msg
								// key the dialog gets an empty string.
								DialogUtils.showMessageDialog(mContext, msg);
							} catch (JSONException | ClassCastException ex) {
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	@Override
	public void onRefresh() {
		// Both the pull gesture and initViews start a load through here.
		loadRecommends();
	}

	/**
	 * Load-more does nothing; the footer is hidden in initViews.
	 */
	@Override
    public void onLoadMore() {
    }

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		
	}

	boolean enabled = true;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void onScrollIdle() {
		
	}
	
	/**
	 * Code 1 opens the recommendation in msg.obj with the slide-in animation. Code 2 follows the
	 * user in arg1, or sends a logged-out user to the login page. Code 3 opens the page of the
	 * user in arg1 with flag 0. Returning false passes the message on to the Handler's own
	 * handleMessage, which does nothing here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HomeRecommend recommend = (HomeRecommend) msg.obj;
				DeepLinkIntent intent = new DeepLinkIntent(mContext, recommend.getUri());
				if (intent.handled) {
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
				}
				break;

			case 2:
				int userId = msg.arg1;
				// A user index of 0 is treated as not logged in.
				if (app.getUserIndex() == 0) {
					Intent intent2 = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent2);
				} else {
					followUser(userId);
				}
				break;
			case 3:
				int uid = msg.arg1;
				@SuppressWarnings("unused")
				View cv = (View) msg.obj;
				DeepLinkIntent intent3 = new DeepLinkIntent(mContext, "qzspace://" + uid);
				if (intent3.handled) {
					intent3.putExtra("flag", 0);
					startActivity(intent3);
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// This callback can arrive before onCreateView, which is why lazyLoad also checks
		// initialized.
		if (getUserVisibleHint()) {
			visible = true;
			loadIfVisible();
		} else {
			visible = false;
			onHidden();
		}
	}

	/**
	 * Load only if the Fragment is visible
	 */
	protected void loadIfVisible() {
		lazyLoad();
	}
	
	boolean loaded;

	/**
	 * Loads only when all three hold: views built, fragment visible, and loaded false; loaded is
	 * reset to false in onDestroyView.
	 */
	private void lazyLoad() {
		if (initialized && visible && !loaded) {
			loadRecommends();
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A second trigger point, for when the visible hint arrived before the views existed.
		lazyLoad();
	}

	/**
	 * Override do hide actions
	 */
	protected void onHidden() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets a recreated view pass lazyLoad's loaded check again.
		loaded = false;
	}

}
