/*
 * Builds pull-to-refresh photo lists for one task in three layouts (one large photo per row, three
 * thumbnails per row, or two per row), fed from NewPic rows cached in a FinalDb store. Each create
 * method reads the cached rows for the task, all of them or only those with sold>0, groups them
 * into PSampleItem rows for a PSampleAdapter, and installs a RefreshListener. A refresh downloads
 * the first page, clears the task's cache and stores the new rows through readphoto. A load-more
 * request asks from offset begin and rebuilds the adapter from the database. Tapping a photo posts
 * a message to the hosting activity's handler, which is picked by app.menuindex.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity;
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.TaskTuyaActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance backs one list: the create methods, the network callbacks and setpicinfor all share
 * taskid, sold, begin and the two layout flags, so building a second list from the same instance
 * changes the state the first one reads.
 */
public class TaskTietuOverView {

    /**
     * The two size fields below are static, so every instance shares them. Creating another
     * TaskTietuOverView replaces the sizes used by lists already built.
     */
    private Context thecontext;
    /**
     * Supplies menuindex, which picks the host activity, the empty-state behaviour and the cell
     * sizes, and also the URL rewriting and cookie string used for every request.
     */
    private PhotoApplication app = null;
    /**
     * Used both in the database where clauses and in picurl, so the cached rows and the downloaded
     * rows refer to the same task.
     */
    private int taskid = 0;
    /**
     * Zero lists every cached photo of the task and sends filter 0; any other value lists only
     * rows with sold>0 and sends filter 2.
     */
    private int sold = 0;
    /**
     * Offset for the next load-more request. The create methods set it to the cached row count,
     * and readphoto then overwrites it with the "begin" value of each response.
     */
    private int begin = 21;
    /**
     * Template for the first page; the constructors fill in the task id and filter once.
     * onLoadMore swaps the literal "&b=0" for the current offset, and every request passes through
     * app.changeurl before it is sent.
     */
    private String picurl = "https://www.photo-tasks.example/api/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Picks the empty-state message: 0 gives the network message, any other value gives the
     * no-photos message matching sold.
     */
    private int netflag = 0;
    /**
     * Set only by createListForBigBanner and never reset; PSampleAdapter checks it first, so it
     * wins over isThreePhoto.
     */
    private boolean isBigBanner = false;
    /**
     * Set only by createList. When neither flag is set, the adapter falls through to the two-photo
     * row layout.
     */
    private boolean isThreePhoto = false;
    /**
     * Image loader shared by every row; both constructors give it a placeholder drawable shown
     * while an image loads.
     */
    private FinalBitmap fb;
    /**
     * Base cell size in pixels for the grid layouts. The three-photo cells are wvheight wide, and
     * the two-photo cells are derived from it in the two-photo setpicinfor.
     */
    private static int wvheight = 0;
    private static int height = 0;

    /**
     * Set only by createListForBigBanner, to the number of cached rows at build time; later
     * refreshes do not update it.
     */
    public int listItemCount;

    public int getListItemCount() {
        return listItemCount;
    }

    /**
     * Fills the task id and filter into picurl once; after that the placeholders are gone, so
     * later replaceAll calls on them change nothing. For example tid=57 with sld=3 turns
     * "&t=TASK_ID" into "&t=57" and PHOTO_FILTER into 2.
     */
    public TaskTietuOverView(Context context, PhotoApplication ap, int wvh,
                             int tid, int sld, int flag) {
        thecontext = context;
        app = ap;
        wvheight = wvh;
        fb = FinalBitmap.create(thecontext);
        fb.configLoadingImage(R.drawable.defaultpng);// 默认加载图片
        // The same drawable also stands in when loading fails; the other constructor does not set
        // this.
        fb.configLoadfailImage(R.drawable.defaultpng);
        taskid = tid;

        picurl = picurl.replaceAll("&t=TASK_ID", "&t=" + taskid);
        sold = sld;
        if (sold == 0) {
            picurl = picurl.replaceAll("PHOTO_FILTER", "0");
        } else {
            picurl = picurl.replaceAll("PHOTO_FILTER", "2");
        }
        netflag = flag;
    }

    /**
     * Same setup as the constructor above, except that it also stores hei in the static height
     * field.
     */
    public TaskTietuOverView(Context context, PhotoApplication ap, int wvh, int hei,
                             int tid, int sld, int flag) {
        thecontext = context;
        app = ap;
        wvheight = wvh;
        height = hei;
        fb = FinalBitmap.create(thecontext);
        fb.configLoadingImage(R.drawable.defaultpng);// 默认加载图片
        taskid = tid;
        picurl = picurl.replaceAll("&t=TASK_ID", "&t=" + taskid);
        sold = sld;
        if (sold == 0) {
            picurl = picurl.replaceAll("PHOTO_FILTER", "0");
        } else {
            picurl = picurl.replaceAll("PHOTO_FILTER", "2");
        }
        netflag = flag;
    }

    /**
     * Three thumbnails per row. isThreePhoto must be set before the adapter inflates any row,
     * because getView reads it to choose the layout.
     */
    public RefreshListView createList() {
        isThreePhoto = true;
        final RefreshListView list = new RefreshListView(thecontext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        list.setLayoutParams(linearParams);

        List<NewPic> plist;
        if (sold == 0) {
            plist = getTaskPic();
        } else {
            plist = getTaskSoldPic();
        }
        // Starting at the cached count makes the first load-more ask the server for the rows after
        // those already shown.
        begin = plist.size();
        // The history screen (menuindex 10) gets no empty-state header here.
        if (app.menuindex != 10) {
            if (plist.size() == 0) {
                FrameLayout noneLayout = (FrameLayout) LayoutInflater.from(
                        thecontext).inflate(R.layout.none_task_content, null);
                list.addHeaderView(noneLayout);
                TextView tt = (TextView) noneLayout
                        .findViewById(R.id.none_content_title);
                if (netflag == 0) {
                    tt.setText("网络不给力。");
                } else {
                    if (sold == 0)
                        tt.setText("这个任务还没有照片。");
                    else
                        tt.setText("这个任务还没有成交的照片。");
                }
            }
        }
        final PSampleAdapter adapter = new PSampleAdapter(thecontext);
        list.setAdapter(adapter);
        list.setDivider(null);// remove the dividing line
        adapter.clear();
        // With nothing cached there is nothing to page through, so the loading footer is taken
        // away.
        if (plist.size() == 0) {
            list.removeFooter();
        }
        // Rounds up so a partial last row still appears. For example 7 photos give ceil(2.33) = 3
        // rows, and the third row holds only p1, with p2 and p3 null.
        int rows = (int) Math.ceil(plist.size() / 3.0);
        // Fewer than three rows gets no pull header and a finished footer.
        if (rows < 3) {
            list.removeHeader();
            list.finishFootView();
        }
        for (int i = 0; i < rows; i++) {
            NewPic pp1 = null;
            NewPic pp2 = null;
            NewPic pp3 = null;
            // The bounds checks leave the trailing slots of the last row null; setpicinfor only
            // fills slots whose NewPic is non-null.
            if (i * 3 < plist.size()) {
                pp1 = plist.get(i * 3);
            }
            if ((i * 3 + 1) < plist.size()) {
                pp2 = plist.get(i * 3 + 1);
            }
            if ((i * 3 + 2) < plist.size()) {
                pp3 = plist.get(i * 3 + 2);
            }
            adapter.add(new PSampleItem(pp1, pp2, pp3));
        }

        list.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public Object fetchData() {
                String url = picurl;
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
                // Sends the application's cookie string with the request.
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Clears this task's cached rows before storing the new first page, so
                        // rows the server no longer returns drop out of the list.
                        FinalDb db = FinalDb.create(thecontext);
                        db.deleteByWhere(NewPic.class, "taskid=" + taskid);
                        readphoto((String) t, 0);
                        // Tells the list the refresh is finished; the list itself is rebuilt from
                        // the database in onDataFetched.
                        list.refreshdone();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        list.refreshFailed();
                    }
                });

                return null;
            }

            @Override
            public void onDataFetched(Object obj) {

                adapter.clear();
                List<NewPic> plist;
                if (sold == 0) {
                    plist = getTaskPic();
                } else {
                    plist = getTaskSoldPic();
                }
                int rows = (int) Math.ceil(plist.size() / 3.0);
                for (int i = 0; i < rows; i++) {
                    NewPic pp1 = null;
                    NewPic pp2 = null;
                    NewPic pp3 = null;
                    if (i * 3 < plist.size()) {
                        pp1 = plist.get(i * 3);
                    }
                    if ((i * 3 + 1) < plist.size()) {
                        pp2 = plist.get(i * 3 + 1);
                    }
                    if ((i * 3 + 2) < plist.size()) {
                        pp3 = plist.get(i * 3 + 2);
                    }
                    adapter.add(new PSampleItem(pp1, pp2, pp3));
                }
                adapter.notifyDataSetChanged();

                list.finishFootView();
                // Once the list has at least five rows, the pull header is added back if it is
                // missing. Position 1, the first row after the header, is then selected.
                if (rows >= 5 && list.getHeaderViewsCount() == 0) {
                    list.addHeader();
                    list.setSelection(1);
                }

            }

            @Override
            public void onLoadMore() {

                String url = picurl;
                url = url.replaceAll("&b=0", "&b=" + begin);
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(Object t) {

                        // The cache is not cleared here, so the new rows are added to the existing
                        // ones. readphoto also advances begin before the adapter is rebuilt from
                        // the database.
                        readphoto((String) t, 0);

                        onDataFetched(null);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // On failure the footer is only finished; begin and the cached rows stay
                        // as they were, so the next load-more asks for the same offset.
                        list.finishFootView();
                    }
                });

            }
        });
        // Position 1 skips past the header slot that RefreshListView's header occupies when
        // present.
        list.setSelection(1);
        return list;
    }

    /**
     * One large photo per row, with the uploader's avatar and name. Unlike the grid lists, the
     * empty-state header is added here whatever menuindex is.
     */
    public RefreshListView createListForBigBanner() {

        isBigBanner = true;
        final RefreshListView list = new RefreshListView(thecontext);
        if (app.menuindex == 10) {
            // On the history screen the list does not pick its own selection; the selection is set
            // explicitly at the end of this method and in onDataFetched.
            list.setAutoSelection(false);
        }

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        list.setLayoutParams(linearParams);

        List<NewPic> plist;
        if (sold == 0) {
            plist = getTaskPic();
        } else {
            plist = getTaskSoldPic();
        }
        begin = plist.size();
        // Records the cached count for getListItemCount; only this create method sets it.
        listItemCount = plist.size();
        if (plist.size() == 0) {
            FrameLayout noneLayout = (FrameLayout) LayoutInflater.from(
                    thecontext).inflate(R.layout.none_task_content, null);
            list.addHeaderView(noneLayout);
            TextView tt = (TextView) noneLayout
                    .findViewById(R.id.none_content_title);
            if (netflag == 0) {
                tt.setText("网络不给力。");
            } else {
                if (sold == 0)
                    tt.setText("这个任务还没有照片。");
                else
                    tt.setText("这个任务还没有成交的照片。");
            }
        }

        final PSampleAdapter adapter = new PSampleAdapter(thecontext);
        list.setAdapter(adapter);
        list.setDivider(null);// remove the dividing line
        adapter.clear();

        if (plist.size() == 0) {
            list.removeFooter();
        }

        // One photo per row, so the row count equals the photo count and no slot is ever null.
        int rows = plist.size();
        if (rows < 2) {
            list.removeHeader();
            list.finishFootView();
        }
        for (int i = 0; i < rows; i++) {
            NewPic pp1 = plist.get(i);
            adapter.add(new PSampleItem(pp1));
        }

        list.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public Object fetchData() {
                String url = picurl;
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(Object t) {
                        FinalDb db = FinalDb.create(thecontext);
                        db.deleteByWhere(NewPic.class, "taskid=" + taskid);
                        readphoto((String) t, 0);
                        list.refreshdone();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        list.refreshFailed();
                    }
                });

                return null;
            }

            @Override
            public void onDataFetched(Object obj) {

                adapter.clear();
                List<NewPic> plist;
                if (sold == 0) {
                    plist = getTaskPic();
                } else {
                    plist = getTaskSoldPic();
                }
                int rows = plist.size();
                for (int i = 0; i < rows; i++) {
                    NewPic pp1 = plist.get(i);
                    adapter.add(new PSampleItem(pp1));
                }
                adapter.notifyDataSetChanged();

                list.finishFootView();
                // Two single-photo rows are enough to bring the header back, against five rows in
                // the three-photo list and three in the two-photo list.
                if (rows >= 2 && list.getHeaderViewsCount() == 0) {
                    list.addHeader();
                    if (app.menuindex == 10) {
                        list.setSelection(0);
                    } else {
                        list.setSelection(1);
                    }
                }

            }

            @Override
            public void onLoadMore() {

                String url = picurl;
                url = url.replaceAll("&b=0", "&b=" + begin);
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(Object t) {

                        readphoto((String) t, 0);

                        onDataFetched(null);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        list.finishFootView();
                    }
                });

            }
        });

        // The history screen has no pull header here and selects the very first row; other screens
        // select position 1, just past the header.
        if (app.menuindex == 10) {
            list.removeHeader();
            list.setSelection(0);
        } else {
            list.setSelection(1);
        }

        return list;
    }

    /**
     * Sets neither layout flag, so it only gets the two-photo rows if no other create method has
     * run on this instance.
     */
    public RefreshListView createListForTwoPhoto() {
        final RefreshListView list = new RefreshListView(thecontext);

        if (app.menuindex == 10) {
            list.setAutoSelection(false);
        }
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        list.setLayoutParams(linearParams);

        List<NewPic> plist;
        if (sold == 0) {
            plist = getTaskPic();
        } else {
            plist = getTaskSoldPic();
        }
        begin = plist.size();
        if (app.menuindex != 10) {
            if (plist.size() == 0) {
                FrameLayout noneLayout = (FrameLayout) LayoutInflater.from(
                        thecontext).inflate(R.layout.none_task_content, null);
                list.addHeaderView(noneLayout);
                TextView tt = (TextView) noneLayout
                        .findViewById(R.id.none_content_title);
                if (netflag == 0) {
                    tt.setText("网络不给力。");
                } else {
                    if (sold == 0)
                        tt.setText("这个任务还没有照片。");
                    else
                        tt.setText("这个任务还没有成交的照片。");
                }
            }

        }

        final PSampleAdapter adapter = new PSampleAdapter(thecontext);
        list.setAdapter(adapter);
        list.setDivider(null);// remove the dividing line
        adapter.clear();

        if (plist.size() == 0) {
            list.removeFooter();
        }
        // Two photos per row, rounded up; for example 5 photos give 3 rows, and the last row has
        // only p1.
        int rows = (int) Math.ceil(plist.size() / 2.0);
        if (rows < 3) {
            list.removeHeader();
            list.finishFootView();
        }
        for (int i = 0; i < rows; i++) {
            NewPic pp1 = null;
            NewPic pp2 = null;
            if (i * 2 < plist.size()) {
                pp1 = plist.get(i * 2);
            }
            if ((i * 2 + 1) < plist.size()) {
                pp2 = plist.get(i * 2 + 1);
            }
            adapter.add(new PSampleItem(pp1, pp2));
        }

        list.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public Object fetchData() {
                String url = picurl;
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(Object t) {
                        FinalDb db = FinalDb.create(thecontext);
                        db.deleteByWhere(NewPic.class, "taskid=" + taskid);
                        readphoto((String) t, 0);
                        list.refreshdone();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        list.refreshFailed();
                    }
                });

                return null;
            }

            @Override
            public void onDataFetched(Object obj) {

                adapter.clear();
                List<NewPic> plist;
                if (sold == 0) {
                    plist = getTaskPic();
                } else {
                    plist = getTaskSoldPic();
                }
                int rows = (int) Math.ceil(plist.size() / 2.0);
                for (int i = 0; i < rows; i++) {
                    NewPic pp1 = null;
                    NewPic pp2 = null;
                    if (i * 2 < plist.size()) {
                        pp1 = plist.get(i * 2);
                    }
                    if ((i * 2 + 1) < plist.size()) {
                        pp2 = plist.get(i * 2 + 1);
                    }
                    adapter.add(new PSampleItem(pp1, pp2));
                }
                adapter.notifyDataSetChanged();

                list.finishFootView();
                // Three two-photo rows bring the pull header back; the history screen then selects
                // position 0 and the other screens position 1.
                if (rows >= 3 && list.getHeaderViewsCount() == 0) {
                    list.addHeader();
                    if (app.menuindex == 10) {
                        list.setSelection(0);
                    } else {
                        list.setSelection(1);
                    }
                }

            }

            @Override
            public void onLoadMore() {

                String url = picurl;
                url = url.replaceAll("&b=0", "&b=" + begin);
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(Object t) {

                        readphoto((String) t, 0);

                        onDataFetched(null);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        list.finishFootView();
                    }
                });

            }
        });
        if (app.menuindex == 10) {
            list.removeHeader();
            list.setSelection(0);
        } else {
            list.setSelection(1);
        }

        return list;
    }

    /**
     * Uses resource id 0 because getView inflates its own layout and never relies on
     * ArrayAdapter's default row view.
     */
    public class PSampleAdapter extends ArrayAdapter<PSampleItem> {

        public PSampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The row layout depends only on isBigBanner and isThreePhoto, which do not change
                // for one adapter, so a recycled convertView always has the layout its holder was
                // built for.
                if (isBigBanner) {
                    convertView = LayoutInflater.from(thecontext).inflate(
                            R.layout.photo_table_for_tietu, null);
                } else if (isThreePhoto) {
                    convertView = LayoutInflater.from(thecontext).inflate(
                            R.layout.photo_table, null);
                } else {
                    convertView = LayoutInflater.from(thecontext).inflate(
                            R.layout.photo_table_for_two_tuya, null);
                }

                // Looks up the row's child views once and keeps them in the tag, so recycled rows
                // skip findViewById.
                holder = createHolder(convertView, app.menuindex);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The same flag order as the inflation above picks the matching setpicinfor overload:
            // one, three or two photos.
            if (isBigBanner) {
                setpicinfor(holder, getItem(position).p1);
            } else if (isThreePhoto) {
                setpicinfor(holder, getItem(position).p1, getItem(position).p2,
                        getItem(position).p3);
            } else {
                setpicinfor(holder, getItem(position).p1, getItem(position).p2);
            }

            return convertView;
        }

        /**
         * The banner layout fills only the five banner fields; every other layout fills only the
         * grid fields, so the other group of fields stays null.
         */
        private ViewHolder createHolder(View layout, int flag) {
            ViewHolder holder = new ViewHolder();
            if (isBigBanner) {
                holder.photoRowLogo = (ImageView) layout
                        .findViewById(R.id.photo_row_logo);
                holder.photoRowTitle = (TextView) layout
                        .findViewById(R.id.photo_row_title);
                holder.photoRowDateTime = (TextView) layout
                        .findViewById(R.id.photo_row_date_time);
                holder.photoRowPic = (ImageView) layout
                        .findViewById(R.id.photo_row_pic);
                holder.photoRowPositionTxt = (TextView) layout
                        .findViewById(R.id.photo_row_position_txt);
            } else {
                holder.miv1 = (ImageView) layout
                        .findViewById(R.id.photo_row_1);
                holder.miv2 = (ImageView) layout
                        .findViewById(R.id.photo_row_2);
                holder.miv3 = (ImageView) layout
                        .findViewById(R.id.photo_row_3);
                holder.title1 = (TextView) layout
                        .findViewById(R.id.photo_row_title_1);
                holder.title2 = (TextView) layout
                        .findViewById(R.id.photo_row_title_2);
                holder.title3 = (TextView) layout
                        .findViewById(R.id.photo_row_title_3);
                holder.mmiv1 = (ImageView) layout
                        .findViewById(R.id.photo_row_mask_1);
                holder.mmiv2 = (ImageView) layout
                        .findViewById(R.id.photo_row_mask_2);
                holder.mmiv3 = (ImageView) layout
                        .findViewById(R.id.photo_row_mask_3);

                holder.rl1 = (RelativeLayout) layout
                        .findViewById(R.id.photo_row_mask_bottom_1);
                holder.rl2 = (RelativeLayout) layout
                        .findViewById(R.id.photo_row_mask_bottom_2);
                holder.ll1 = (RelativeLayout) layout.findViewById(R.id.photo_list_l);
                holder.lr2 = (RelativeLayout) layout.findViewById(R.id.photo_list_r);
                holder.maskL1 = (TextView) layout.findViewById(R.id.photo_row_mask_line_1);
                holder.maskL2 = (TextView) layout.findViewById(R.id.photo_row_mask_line_2);

            }
            return holder;
        }

        /**
         * Holds two separate groups of views: slot-numbered views for the grid layouts and
         * photoRow views for the banner layout.
         */
        class ViewHolder {
            ImageView miv1, miv2, miv3;
            ImageView mmiv1, mmiv2, mmiv3;
            RelativeLayout rl1, rl2;
            TextView title1, title2, title3;
            RelativeLayout ll1, lr2;
            TextView maskL1, maskL2;

            ImageView photoRowLogo;
            TextView photoRowTitle;
            TextView photoRowDateTime;
            ImageView photoRowPic;
            TextView photoRowPositionTxt;

        }
    }

    /**
     * Fills one three-photo row. Every cell is wvheight wide and wvheight*278/344 tall, with the
     * mask image given the same LayoutParams as the photo.
     */
    public void setpicinfor(PSampleAdapter.ViewHolder holder, NewPic p1, NewPic p2,
                            NewPic p3) {

        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.miv1
                .getLayoutParams();
        // Multiplies before dividing so integer division loses less; for example wvheight 300
        // gives 83400/344 = 242 pixels.
        linearParams.height = wvheight * 278 / 344;
        linearParams.width = wvheight;
        holder.miv1.setLayoutParams(linearParams);
        holder.mmiv1.setLayoutParams(linearParams);

        linearParams = (RelativeLayout.LayoutParams) holder.miv2
                .getLayoutParams();
        linearParams.height = wvheight * 278 / 344;
        linearParams.width = wvheight;
        holder.miv2.setLayoutParams(linearParams);
        holder.mmiv2.setLayoutParams(linearParams);

        linearParams = (RelativeLayout.LayoutParams) holder.miv3
                .getLayoutParams();
        linearParams.height = wvheight * 278 / 344;
        linearParams.width = wvheight;
        holder.miv3.setLayoutParams(linearParams);
        holder.mmiv3.setLayoutParams(linearParams);

        if (p1 != null) {
            // Loads the photo's landscape image by appending its key to a fixed storage base URL.
            fb.display(holder.miv1, "http://oss.aliyuncs.com/photo-pics/" + p1.getLandscape());
            holder.title1.setText(getShortLocation(p1.getLocation()));
            // The id is copied into a final local so the listener keeps this row's photo even
            // after the holder is reused.
            final int pid1 = p1.getPhotoid();
            holder.miv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes sold as the flag, so the host can tell whether it was opened from the
                    // sold-only list.
                    showphotopage(pid1, sold);
                }
            });
        }
        if (p2 != null) {
            fb.display(holder.miv2, "http://oss.aliyuncs.com/photo-pics/" + p2.getLandscape());
            holder.title2.setText(getShortLocation(p2.getLocation()));
            final int pid2 = p2.getPhotoid();
            holder.miv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showphotopage(pid2, sold);
                }
            });
        }
        if (p3 != null) {
            fb.display(holder.miv3, "http://oss.aliyuncs.com/photo-pics/" + p3.getLandscape());
            holder.title3.setText(getShortLocation(p3.getLocation()));
            final int pid3 = p3.getPhotoid();
            holder.miv3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showphotopage(pid3, sold);
                }
            });
        }
    }

    /**
     * Fills one banner row. The picture is square, with its side equal to the screen width minus
     * 10 dp; for example a 1080-pixel screen at density 3 gives 1050 by 1050.
     */
    public void setpicinfor(PSampleAdapter.ViewHolder holder, NewPic p1) {

        ViewGroup.LayoutParams linearParams = holder.photoRowPic
                .getLayoutParams();
        linearParams.height = DisplayUtil.getDisplayWidthPixels(thecontext)
                - DisplayUtil.dip2px(thecontext, 10);
        linearParams.width = DisplayUtil.getDisplayWidthPixels(thecontext)
                - DisplayUtil.dip2px(thecontext, 10);
        holder.photoRowPic.setLayoutParams(linearParams);

        if (p1 != null) {
            fb.display(holder.photoRowPic, "http://oss.aliyuncs.com/photo-pics/" + p1.getOriginal());
            // The avatar is fetched from the task server, while the photo itself comes from the
            // storage base URL.
            fb.display(holder.photoRowLogo, "http://www.photo-tasks.example/" + p1.getHeader());
            // The owner id is kept on the view, so the listener reads it from the clicked view
            // rather than capturing p1.
            holder.photoRowLogo.setTag(Integer.valueOf(p1.getOwner()));
            holder.photoRowLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(thecontext, SpaceActivity.class);
                    // Opens the owner's space with the user id and flag 1.
                    intent.putExtra("uid", (Integer) v.getTag());
                    intent.putExtra("flag", 1);
                    thecontext.startActivity(intent);
                }
            });
            holder.photoRowTitle.setText(p1.getNick());
            // The date-time view and the position view both show the location; only the position
            // view gets the shortened form.
            holder.photoRowDateTime.setText(p1.getLocation());
            holder.photoRowPositionTxt.setText(getShortLocation(p1
                    .getLocation()));
            p1.getPhotoid();
            holder.photoRowPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Fills one two-photo row. Cells are wvheight minus 1 dp on the history screen and one and a
     * half times wvheight minus 1 dp elsewhere; for example wvheight 240 at density 2 gives 360 -
     * 2 = 358 pixels.
     */
    public void setpicinfor(PSampleAdapter.ViewHolder holder, NewPic p1, NewPic p2) {

        ViewGroup.LayoutParams linearParams2 = holder.ll1.getLayoutParams();
        if (app.menuindex == 10) { // for history photo
            linearParams2.width = wvheight - dip2px(1);
            linearParams2.height = wvheight - dip2px(1);
        } else {

            linearParams2.height = wvheight * 3 / 2 - dip2px(1);
            linearParams2.width = wvheight * 3 / 2 - dip2px(1);

        }
        holder.ll1.setLayoutParams(linearParams2);
        // Both cell containers share one LayoutParams object, so they always get identical sizes.
        holder.lr2.setLayoutParams(linearParams2);

        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.miv1
                .getLayoutParams();
        if (app.menuindex == 10) { // for history photo
            linearParams.height = wvheight - dip2px(1);
            linearParams.width = wvheight - dip2px(1);
        } else {
            linearParams.height = wvheight * 3 / 2 - dip2px(1);
            linearParams.width = wvheight * 3 / 2 - dip2px(1);
        }
        holder.miv1.setLayoutParams(linearParams);
        holder.mmiv1.setLayoutParams(linearParams);
        // This layout shows no mask over the photos.
        holder.mmiv1.setVisibility(View.GONE);

        holder.miv2.setLayoutParams(linearParams);
        holder.mmiv2.setLayoutParams(linearParams);
        holder.mmiv2.setVisibility(View.GONE);

        ViewGroup.LayoutParams rllps = holder.rl1.getLayoutParams();
        rllps.width = linearParams.width;
        // The caption strip is one ninth of the image height and just as wide; for example a
        // 358-pixel cell gives a 39-pixel strip.
        rllps.height = linearParams.height / 9;
        holder.rl1.setLayoutParams(rllps);

        holder.rl2.setLayoutParams(rllps);

        // The mask divider lines are hidden here as well.
        holder.maskL1.setVisibility(View.GONE);
        holder.maskL2.setVisibility(View.GONE);

        if (p1 != null) {
            fb.display(holder.miv1, "http://oss.aliyuncs.com/photo-pics/" + p1.getThumbnail());
            holder.title1.setText(p1.getLocation());
            holder.title1.setTextColor(Color.BLACK);
            final int pid1 = p1.getPhotoid();
            holder.miv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showphotopage(pid1, sold);
                }
            });
            // Visibility is set in both branches, so a reused row that earlier hid an empty slot
            // shows it again once it holds a photo.
            holder.miv1.setVisibility(View.VISIBLE);
            holder.rl1.setVisibility(View.VISIBLE);
        } else {
            // An empty left slot hides both the image and its caption strip.
            holder.miv1.setVisibility(View.GONE);
            holder.rl1.setVisibility(View.GONE);
        }
        if (p2 != null) {
            fb.display(holder.miv2, "http://oss.aliyuncs.com/photo-pics/" + p2.getThumbnail());
            holder.title2.setText(p2.getLocation());
            holder.title2.setTextColor(Color.BLACK);
            // Clears the left caption's padding whenever a second photo is present.
            holder.title1.setPadding(0, 0, 0, 0);
            final int pid2 = p2.getPhotoid();
            holder.miv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showphotopage(pid2, sold);
                }
            });
            holder.rl2.setVisibility(View.VISIBLE);
            holder.miv2.setVisibility(View.VISIBLE);
        } else {
            // Hides the right cell, which happens for the last row when the photo count is odd.
            holder.rl2.setVisibility(View.GONE);
            holder.miv2.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the host by menuindex: 10 is TaskHistoryActivity, 18 is TaskManHuaActivity, 22 is
     * TaskTuyaActivity, and any other value is TaskActivity. The context must really be that
     * activity, or the cast throws ClassCastException.
     */
    public void showphotopage(int pid, int flag) {
        Handler handler;
        Message msg;
        if (app.menuindex == 10) {
            handler = ((TaskHistoryActivity) thecontext).handler;
            msg = ((TaskHistoryActivity) thecontext).handler.obtainMessage();
            msg.what = 3;
        } else if (app.menuindex == 18) {
            handler = ((TaskManHuaActivity) thecontext).handler;
            msg = ((TaskManHuaActivity) thecontext).handler.obtainMessage();
            msg.what = 3;
        } else if (app.menuindex == 22) {
            handler = ((TaskTuyaActivity) thecontext).handler;
            msg = ((TaskTuyaActivity) thecontext).handler.obtainMessage();
            msg.what = 3;
        } else {
            handler = ((TaskActivity) thecontext).handler;
            msg = ((TaskActivity) thecontext).handler.obtainMessage();
            msg.what = 3;
        }

        if (sold == 0) {
            getTaskPic();
        } else {
            getTaskSoldPic();
        }
        // The host receives what=3, the task id in obj, the photo id in arg1 and the flag in arg2.
        msg.obj = taskid;
        msg.arg1 = pid;
        msg.arg2 = flag;
        handler.sendMessage(msg);
    }

    /**
     * Expects a JSON object with an int "begin" and a "tasklist" array, and reads the photos from
     * the "concernlist" of the first task entry. Each photo is saved if its photoid is new and
     * updated in place otherwise, so repeated pages do not create duplicates.
     */
    public void readphoto(String result, int start) {
        FinalDb db = FinalDb.create(thecontext);
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject infor = (JSONObject) jsonParser.nextValue();
            // begin is taken before the photo array is read, so a response that fails later on
            // still moves the paging offset.
            begin = infor.getInt("begin");
            new ArrayList<NewPic>();
            JSONArray tlist = infor.getJSONArray("tasklist");
            if (tlist.length() > 0) {
                JSONArray plist = ((JSONObject) tlist.get(0))
                        .getJSONArray("concernlist");
                for (int i = 0; i < plist.length(); i++) {
                    JSONObject onephoto = (JSONObject) plist.get(i);
                    NewPic aphoto = new NewPic();
                    // The JSON object and the task id are handed to NewPic.data, so every stored
                    // row is tied to this task and appears in getTaskPic.
                    aphoto.data(onephoto, taskid);
                    List<NewPic> pl = db.findAllByWhere(NewPic.class, "photoid="
                            + aphoto.getPhotoid());
                    if (pl.size() == 0) {
                        db.save(aphoto);
                    } else {
                        db.update(aphoto, "photoid=" + aphoto.getPhotoid())
                        ;
                    }
                }
            }

        } catch (JSONException ex) {
        } catch (ClassCastException cce) {

        }
    }

    /**
     * Returns every cached row for the task, ordered by the id column, which fixes the order in
     * which photos appear in all three lists.
     */
    public List<NewPic> getTaskPic() {
        FinalDb db = FinalDb.create(thecontext);
        List<NewPic> picList = db.findAllByWhere(NewPic.class, "taskid="
                + taskid, "id");
        return picList;
    }

    /**
     * Same query restricted to rows with sold>0; it backs the lists built when sold is non-zero.
     */
    public List<NewPic> getTaskSoldPic() {
        FinalDb db = FinalDb.create(thecontext);
        List<NewPic> picList = db.findAllByWhere(NewPic.class, "sold>0 and "
                + "taskid=" + taskid, "id");
        return picList;
    }

    /**
     * Shortens str to at most subLength bytes in GBK, where ASCII takes one byte and Chinese
     * characters take two. Returns "" for null or when encoding fails.
     */
    private String subString(String str, int subLength) {
        try {
            if (str == null) {
                return "";
            } else {
                int tempSubLength = subLength;// 截取字节数
                str = str.substring(0, str.length() < subLength ? str.length()
                        : subLength);// 截取的子串
                int subStringByetsL = str.getBytes("GBK").length;// 截取子串的字节长度
                // 说明截取的字符串中包含有汉字
                while (subStringByetsL > tempSubLength) {
                    // Lowers the limit one step at a time; the string only gets shorter once the
                    // limit drops below its current length. For example 10 Chinese characters with
                    // limit 16 first give 20 bytes, then stop at 8 characters, which is 16 bytes.
                    subLength -= 1;
                    int subLengthTemp = subLength > str.length() ? str.length()
                            : subLength;
                    str = str.substring(0, subLengthTemp);
                    subStringByetsL = str.getBytes("GBK").length;
                }
            }
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Keeps the text before the first 市 and trims it to 16 GBK bytes through subString, which is
     * at most 8 Chinese characters or 16 ASCII ones.
     */
    public String getShortLocation(String loc) {
        String[] ss = loc.split("市");
        return subString(ss[0], 16);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        // Divides by the screen density and adds 0.5 before truncating, rounding to the nearest
        // dp; for example 301 px at density 2 gives 150.5 + 0.5, which truncates to 151.
        final float scale = thecontext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * One adapter row with up to three photos. Which constructor is used depends on the layout,
     * and slots it does not set stay null.
     */
    private class PSampleItem {
        public PSampleItem(NewPic pi1, NewPic pi2, NewPic pi3) {
            p1 = pi1;
            p2 = pi2;
            p3 = pi3;
        }

        public PSampleItem(NewPic pi1) {
            p1 = pi1;
        }

        public PSampleItem(NewPic pi1, NewPic pi2) {
            p1 = pi1;
            p2 = pi2;
        }

        public NewPic p1;
        public NewPic p2;
        public NewPic p3;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating; for example 1 dp at density
     * 2.75 gives 3.25, which becomes 3 pixels.
     */
    public int dip2px(float dpValue) {
        final float scale = thecontext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
