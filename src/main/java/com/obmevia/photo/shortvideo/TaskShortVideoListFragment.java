package com.obmevia.photo.shortvideo;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewPicManager;
import com.obmevia.photo.pic.TaskPicInfoFragment3;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskShortVideoListFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    /**
     * True below API 11; on those versions every touch on the list also forwards a zero scroll to
     * scrollTabHolder.
     */
    public static final boolean isPreHoneycomb =  (Integer.valueOf(Build.VERSION.SDK_INT ) < 11);
    private Context mContext;
    private PhotoApplication app;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ShortVideoAdapter adapter;
    private NewPicManager picManager;
    private List<NewPic> picList = new ArrayList<NewPic>();
    /**
     * Recorded each time scrolling stops: the first visible adapter position and the pixel offset
     * of its top edge.
     */
    private int firstVisiblePosition, firstItemTop;
    /**
     * Page index passed to scrollTabHolder; read from the "position" argument, which falls back to
     * getInt's default of 0 when absent.
     */
    private int mPosition;
    private ImageView returnTopButton;
    private String type;
    private int taskId;

    /**
     * The first parameter is stored under the "type" key and the id under "tid", matching what
     * onCreate reads back.
     */
    public static Fragment newInstance(String position,int id) {
        TaskShortVideoListFragment f = new TaskShortVideoListFragment();
        Bundle b = new Bundle();
        b.putString("type", position);
        b.putInt("tid",id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PhotoApplication) getActivity().getApplication();
        this.mContext = getActivity();
        picManager = new NewPicManager();
        mPosition = getArguments().getInt("position");
        taskId = getArguments().getInt("tid",0);
        type=getArguments().getString("type");
        // The adapter gets mHandler so taps on list items come back here as messages.
        adapter=new ShortVideoAdapter(mContext,mHandler,type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View mv=inflater.inflate(R.layout.fragment_loadmore_list, null);
        returnTopButton = (ImageView)mv.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to position 0, which is the header view.
                listView.setSelection(0);
            }

        });
        listView = (LoadMoreListView) mv.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);
        listView.setOnScrollListener(new ListScrollListener());
        refreshLayout = (SwipeRefreshLayout) mv.findViewById(R.id.swip_index);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light, android.R.color.holo_orange_light,android.R.color.holo_green_light);
        listView.setDividerHeight(0);
        if (isPreHoneycomb) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (scrollTabHolder != null) {
                        scrollTabHolder.onTabScroll(listView, 0, 0, 0 ,mPosition);
                    }
                    return false;
                }
            });
        }
        // This goes through the child fragment manager, so the header fragment belongs to this
        // list fragment and replaces any earlier header.
        Fragment taskinfo=TaskPicInfoFragment3.newInstance(9, taskId);
        // Added as a list header, so it scrolls with the rows and counts as position 0 in the
        // list.
        View headerview=LayoutInflater.from(mContext).inflate(R.layout.activity_task_picture4_header, null);
        FragmentTransaction ft=getChildFragmentManager().beginTransaction();
        ft.replace(R.id.picture4_header,taskinfo);
        ft.commit();
        // Called before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(headerview);
        listView.setAdapter(adapter);
        loadFirstPage();
        return mv;
    }

    //加载第一页数据
    private void loadFirstPage() {
        // Posted to the view's queue rather than called directly, and turned off the same way on
        // both success and failure.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        final String urltemp="https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // taskId 57 turns "t=TASK_ID" into "t=57"; the unsigned string is what gets logged.
        String urlreplace=urltemp.replaceAll("TASK_ID",taskId+"");//TASKID设置检索参数
        String url=app.buildSignedUrl(urlreplace);
        Log.v("dataresult", urlreplace);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie",app.getCookieJson());
        fh.get(url,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                Log.v("dataresult", (String) t);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                // Unlike onRefresh, no clear() runs first; this is the first page, so picManager
                // is still new.
                picManager.readData((String)t);
                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                Toast.makeText(mContext,"网络不给力！",Toast.LENGTH_LONG).show();
            }

        });
    }
    //重新加载列表
    public void reload(){
        onRefresh();
    }
    @Override
    // 下拉刷新时调用内容
    public void onRefresh() {
        //网络请求
        final String urltemp="https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlreplace=urltemp.replaceAll("TASK_ID",taskId+"");//TASKID设置检索参数
        String url=app.buildSignedUrl(urlreplace);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie",app.getCookieJson());
        fh.get(url,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // Clearing first makes a refresh replace the list rather than add to it.
                picManager.clear();
                picManager.readData((String) t);
                refreshAdapter();
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
                // Shows the footer again after onLoadMore may have hidden it on a short page.
                listView.showFooter();
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                Toast.makeText(mContext,"网络不给力！",Toast.LENGTH_LONG).show();
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        final String urltemp="https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Only the begin offset changes from the first-page URL, e.g. getBegin() returning 21
        // turns "&b=0" into "&b=21"; s=21 stays the page size.
        String urlreplace =urltemp.replaceAll("TASK_ID",taskId+"").replace("&b=0","&b="+ picManager.getBegin());//TASKID设置检索参数,BEGIN设置检索参数
        String url=app.buildSignedUrl(urlreplace);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie",app.getCookieJson());
        fh.get(url,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                int count=picManager.readData((String) t);
                // The request asks for 21 items, so fewer means the last page, e.g. 15 items shows
                // "没有更多数据" and hides the footer.
                if (count < 21) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                // onLoadComplete is called on failure as well as success.
                listView.onLoadComplete("");
                Toast.makeText(mContext,"网络不给力！",Toast.LENGTH_LONG).show();
            }
        });
    }
    private void refreshAdapter() {
        adapter.setList(picManager.getmList());
        adapter.notifyDataSetChanged();
    }

    /**
     * The handler is created with the fragment on the main thread, so messages from the adapter
     * run there and can start activities.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1: {
                    int s = msg.arg1;
                    View v=(View)msg.obj;
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + s);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);
                    }
                    break;
                }
                case 2:
                    if(msg.obj!=null){
                        String url=(String)msg.obj;
                        String ftype="";
                        if(url.contains("http://")){
                            ftype="1";
                        }else if(url.contains("https://")){
                            ftype="11";
                        }
                        DeepLinkIntent dli = new DeepLinkIntent(mContext,"qzvideo://"+ftype+"&/&"+url.replaceAll("http://","").replaceAll("https://",""));
                        if(dli.handled){
                            mContext.startActivity(dli);
                        }
                    }
                    break;
                default:break;
            }
            // Returning false leaves the message unmarked as handled by this callback.
            return false;
        }
    });
    /**
     * Scroll and page events from the tab holder need no handling in this list.
     */
    @Override
    public void onTabScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    public void onPageSelected(int i) {

    }
    public class ListScrollListener implements  AbsListView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This listener takes the list's single scroll-listener slot, so it forwards both
            // callbacks to listView's own handlers.
            listView.onScrollStateChanged(view, scrollState);
            if (scrollState == SCROLL_STATE_IDLE) {
                // 记录可见区域第一个子项的位置，可用于恢复滚动条位置
                firstVisiblePosition = view.getFirstVisiblePosition();
                // 记录可见区域第一个子项与可见区顶部位置差值，可用于恢复滚动条位置
                View fView = view.getChildAt(0);
                firstItemTop = (fView == null) ? 0 : fView.getTop();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null) {
                scrollTabHolder.onTabScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }
            listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Positions include the header as 0, so firstVisibleItem 6 shows the button and 5
            // hides it.
            if(firstVisibleItem>5){
                returnTopButton.setVisibility(View.VISIBLE);
            }else {
                returnTopButton.setVisibility(View.GONE);
            }
        }
    }
}
