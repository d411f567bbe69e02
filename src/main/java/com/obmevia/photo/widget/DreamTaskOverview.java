/*
 * Builds a pull-to-refresh list of dream tasks stored in the app's DreamTaskDb and binds each one
 * into a v2_task_item row. createList fills the adapter from the database. The RefreshListView
 * callbacks fetch over HTTP, write the response into the same database with readtask, and then
 * rebuild the adapter from taskdb.getTask(). Tapping a row posts message 100 with the task to
 * DreamTaskListActivity2's handler, so the context given must be that activity. The context,
 * application and width are static, so each new instance replaces them for all instances.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.DreamTaskListActivity2;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.DreamTask;
import com.obmevia.photo.model.DreamTaskDb;
import com.obmevia.photo.util.FinalHttpUtils;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DreamTaskOverview
{
    /**
     * Static so that the static showtaskpage can reach it; it is cast to DreamTaskListActivity2
     * there.
     */
    private static Context thecontext;
    private static PhotoApplication app = null;
    private DreamTaskDb taskdb;
    private FinalBitmap fb;
    private static int itemwidth=0;
    /**
     * Sent with every refresh and load-more request as the goal parameter.
     */
    private int goal=0;

    public DreamTaskOverview(Context context,PhotoApplication ap,int wid,int type)
    {
        thecontext = context;
        app = ap;
        itemwidth=wid;
        taskdb=app.getDreamTaskDb();
        fb = FinalBitmap.create(thecontext);
        // FinalBitmap shows defaultpng while a cover image is loading.
        fb.configLoadingImage(R.drawable.defaultpng);
        goal=type;
    }
    public RefreshListView createList()
    {
        final RefreshListView list=new RefreshListView(thecontext);
        final TSampleAdapter lvSAdapter = new TSampleAdapter(thecontext);
        list.setAdapter(lvSAdapter);
        list.setDividerHeight(0);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        list.setLayoutParams(linearParams);
        lvSAdapter.clear();
        List<DreamTask> tlist=taskdb.getTask();
        // With fewer than six stored tasks the header is removed and the footer finished.
        // onDataFetched adds the header back only once six or more tasks are present.
        if (tlist.size()<6)
        {
            list.removeHeader();
            list.finishFootView();
        }
        for (int i = 0; i < tlist.size(); i++)
        {
            lvSAdapter.add(new TSampleItem(tlist.get(i)));
        }
        list.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
                String url="https://www.photo-app.example/qzxs/ndtl.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // buildCityUrl rewrites the template first, and goal is appended afterwards so
                // that the rewrite leaves it alone.
                url=app.buildCityUrl(url);
                url=url+"&goal="+goal;
                FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie",app.getCookiestr());
                fh.get(url, new AjaxCallBack() {
                    @Override
                    public void onStart() {
                    }

                    public void onLoading(long count, long current) {
                    }

                    public void onSuccess(Object t) {
                        // Offset 0 is passed here, so a refresh reads the response as the first
                        // page.
                        taskdb.readtask((String) t, 0,0);
                        list.refreshdone();
                    }

                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        list.refreshFailed();
                        Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

            @Override
            public void onDataFetched(Object obj) {
                // Rebuilds the adapter from the database instead of appending, so rows always
                // match what taskdb currently holds.
                lvSAdapter.clear();
                List<DreamTask> tlist=taskdb.getTask();
                for (int i = 0; i < tlist.size(); i++)
                {
                    lvSAdapter.add(new TSampleItem(tlist.get(i)));
                }
                lvSAdapter.notifyDataSetChanged();
                list.finishFootView();
                if (tlist.size() >= 6) {
                    if (list.getHeaderViewsCount() == 0) {
                        list.addHeader();
                        // Header views come before the data rows, so selecting position 1 scrolls
                        // just past the header and leaves it out of view until the user pulls.
                        list.setSelection(1);

                    }
                }
            }
            @Override
            public void onLoadMore() {
                // Swaps the fixed "&b=0" offset for taskdb.begin; for example, begin 16 gives
                // "&b=16", which requests the page after the tasks already read.
                String url="https://www.photo-app.example/qzxs/ndtl.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                        .replaceAll("&b=0","&b="+taskdb.begin);
                url=app.buildCityUrl(url);
                url=url+"&goal="+goal;
                FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
                fh.addHeader("Cookie",app.getCookiestr());
                fh.get(url, new AjaxCallBack() {
                    @Override
                    public void onStart() {
                    }

                    public void onLoading(long count, long current) {
                    }

                    public void onSuccess(Object t) {
                        // Passes the current offset to readtask, then redraws the whole list
                        // through onDataFetched.
                        taskdb.readtask((String) t, taskdb.begin,0);
                        onDataFetched(null);
                    }

                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Redrawing on failure still runs finishFootView, so the load-more footer
                        // does not stay in its loading state.
                        onDataFetched(null);
                        Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
            }

        });
        list.setSelection(1);
        return list;
    }
    public void setvtaskinfor(View layout,DreamTask ti)
    {
        TextView titlev=(TextView)layout.findViewById(R.id.v2_task_title);
        ImageView newstat=(ImageView)layout.findViewById(R.id.v2_task_new_stat);
        TextView durationv=(TextView)layout.findViewById(R.id.v2_task_dayleft);
        TextView pricev=(TextView)layout.findViewById(R.id.v2_task_price);
        ImageView miv=(ImageView)layout.findViewById(R.id.v2_task_cover_pic);
        ImageView removepic=(ImageView)layout.findViewById(R.id.photo_row_mask_1);
        removepic.setVisibility(View.GONE);
        Button button=(Button)layout.findViewById(R.id.v2_task_apply_btn);
        ImageView astat=(ImageView)layout.findViewById(R.id.v2_task_apply_stst);
        TextView descv=(TextView)layout.findViewById(R.id.v2_task_desc);
        // Only the exact string "True" counts as saved; any other value shows the plain apply
        // icon.
        if (ti.getSaved().equals("True"))
        {
            astat.setImageResource(R.drawable.v1applyicon1);
        }
        else
        {
            astat.setImageResource(R.drawable.v1applyicon);
        }
        newstat.setVisibility(View.GONE);
        titlev.setText(ti.getSubject());
        durationv.setText(ti.getPrice()+"元X"+ti.getAmount()+"张");
        // Total is unit price times amount. For example, price "2.5" and amount 4 give 10.0, which
        // is rounded half-up to two decimals and shown as ￥10.0. A non-numeric price makes
        // parseFloat throw NumberFormatException.
        float ft=Float.parseFloat(ti.getPrice())*ti.getAmount();
        BigDecimal b=new BigDecimal(ft);
        ft=b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        pricev.setText("￥"+ft);
        descv.setText(ti.getDescription());
        miv.setScaleType(ImageView.ScaleType.FIT_XY);
        // An empty logo shows the default image. Otherwise the logo name is appended to a fixed
        // image-host prefix and loaded by FinalBitmap.
        if (!ti.getLogo().equals("")) fb.display(miv, "http://oss.aliyuncs.com/qie-zi-pic/"+ti.getLogo());
        else miv.setImageResource(R.drawable.defaultpng);
        // The task is kept as the row's tag, so the click listener reads the task now bound to the
        // view even after the row has been recycled for another position.
        layout.setTag(ti);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DreamTask tt=(DreamTask)v.getTag();
                showtaskpage(tt);

            }
        });
    }

    public class TSampleAdapter extends ArrayAdapter<TSampleItem> {
        public TSampleAdapter(Context context) {
            super(context, 0);
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // Reuses convertView when given one; setvtaskinfor rewrites every shown field and the
            // click listener, so nothing from the earlier task remains.
            if (convertView == null)
            {
                LayoutInflater Inflater = LayoutInflater.from(thecontext);
                convertView = Inflater.inflate(R.layout.v2_task_item, null);
            }
            TSampleItem c = getItem(position);
            DreamTask t1=c.t1;
            setvtaskinfor(convertView,t1);
            return convertView;
        }
    }

    public static void showtaskpage(DreamTask tt)
    {
        // Casts the static context, so calling this with any other context type throws
        // ClassCastException.
        Message msg = ((DreamTaskListActivity2) thecontext).handler.obtainMessage();
        msg.what = 100;
        msg.obj = tt;
        ((DreamTaskListActivity2) thecontext).handler.sendMessage(msg);

    }
    private class TSampleItem
    {
        public View v=null;
        public DreamTask t1;
        public TSampleItem(DreamTask tag1){
            t1=tag1;
        }


    }
}
