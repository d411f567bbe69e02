/*
 * Builds a pull-to-refresh list of dream tasks backed by the app's DreamTaskDb. createTaskList
 * fills a TaskAdapter from the database, then wires refresh and load-more so that each HTTP reply
 * is parsed into the database and the adapter is rebuilt from it. As a result, the list only ever
 * shows what the database holds. Each row is bound by bindTaskView, and tapping a row hands the
 * task to the hosting activity's handler as message 100. The context, application and type id sit
 * in static fields written by the constructor, so the newest helper's values serve every instance
 * and the static openTask.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.DreamTaskListActivity2;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.DreamTask;
import com.obmevia.photo.model.DreamTaskDb;
import com.obmevia.photo.util.FinalHttpUtils;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DreamTaskHelper {

  /**
   * Static, yet written by every constructor call. openTask casts it to DreamTaskListActivity2, so
   * the context passed in must be that activity.
   */
  private static Context appContext = null;
  private static PhotoApplication app = null;
  private static int taskTypeId = 0;
  /**
   * Appended to every request as &goal=.
   */
  private int goal =0;

  private DreamTaskDb taskDb = null;

  public DreamTaskHelper(Context context, PhotoApplication papp, int type_id,int goal) {
    this.appContext = context;
    this.app = papp;
    this.taskTypeId = type_id;
    taskDb = app.getDreamTaskDb();
    this.goal =goal;
  }

  public RefreshListView createTaskList() {
    final RefreshListView listView = new RefreshListView(appContext);
    final TaskAdapter adapter = new TaskAdapter(appContext);
    listView.setAdapter(adapter);
    listView.setDividerHeight(0);
    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

    adapter.clear();
    List<DreamTask> tasklist = taskDb.getTask();
    // With fewer than six tasks the header is removed. onDataFetched adds it back once six or more
    // are loaded.
    if (tasklist.size() < 6) {
      listView.removeHeader();
      listView.resetFooter();
    }
    for (int i = 0; i < tasklist.size(); ++i) {
      adapter.add(new TaskItem(tasklist.get(i)));
    }

    listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

      @Override
      public Object fetchData() {

        // fetchData only starts an asynchronous request and returns null at once. On success the
        // reply is parsed into the database at offset 0 and refreshDone is signalled. On error,
        // refreshFailed is signalled and a toast is shown.
        String url = "https://www.photo-tasks.example/api/ndtl.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildCityUrl(url);
        url +="&goal="+goal;
        FinalHttp f = FinalHttpUtils.getFinalHttp(appContext);
        // The application's cookie is sent as a header on every request.
        f.addHeader("Cookie", app.getCookieJson());
        f.get(url, new AjaxCallBack() {

          @Override
          public void onLoading(long count, long current) {

          }

          @Override
          public void onSuccess(Object t) {
            taskDb.readtask((String) t, 0, 0);
            listView.refreshDone();
          }

          @Override
          public void onStart() {

          }

          @Override
          public void onFailure(Throwable e, int errorNo, String strMsg) {
            listView.refreshFailed();
            Toast.makeText(appContext, "网络故障，请检查网络设置!",
                    Toast.LENGTH_LONG).show();
          }

        });
        return null;
      }

      @Override
      public void onDataFetched(Object t) {
        // The adapter is rebuilt from the whole database each time rather than appended to, so
        // rows from either request appear in database order.
        adapter.clear();
        List<DreamTask> tasklist = taskDb.getTask();
        for (int i = 0; i < tasklist.size(); ++i) {
          adapter.add(new TaskItem(tasklist.get(i)));
        }
        adapter.notifyDataSetChanged();
        listView.resetFooter();
        // Example: if a load-more takes the count from 4 to 10 with no header present, the header
        // is added and position 1, the first task below it, is selected.
        if (tasklist.size() >= 6 && listView.getHeaderViewsCount() == 0) {
          listView.addHeader();
          listView.setSelection(1);
        }
      }

      @Override
      public void onLoadMore() {
        // Same request, but &b=0 is replaced by the current taskDb.begin. For example, begin 16
        // sends &b=16.
        String url =
                app.buildCityUrl(
                        "https://www.photo-tasks.example/api/ndtl.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll(
                                "&b=0", "&b=" + taskDb.begin));
        url +="&goal="+goal;
        FinalHttp f = FinalHttpUtils.getFinalHttp(appContext);
        f.addHeader("Cookie", app.getCookieJson());
        f.get(url, new AjaxCallBack() {

          @Override
          public void onLoading(long count, long current) {

          }

          @Override
          public void onSuccess(Object t) {
            // The reply is parsed at offset begin and the adapter is rebuilt directly. On failure
            // the rebuild also runs, so the footer is reset before the toast.
            taskDb.readtask((String) t, taskDb.begin, 0);
            onDataFetched(null);
          }

          @Override
          public void onStart() {

          }

          @Override
          public void onFailure(Throwable e, int errorNo, String strMsg) {
            onDataFetched(null);
            Toast.makeText(appContext, "网络故障，请检查网络设置!",
                    Toast.LENGTH_LONG).show();
          }

        });

      }
    });

    // Selecting position 1 puts the first task at the top rather than the header, when a header is
    // present.
    listView.setSelection(1);
    return listView;
  }

  public void bindTaskView(View view, final DreamTask task) {
    TextView title = (TextView) view.findViewById(R.id.v2_task_title);
    ImageView newStat = (ImageView) view.findViewById(R.id.v2_task_new_stat);
    TextView dayLeft = (TextView) view.findViewById(R.id.v2_task_dayleft);
    TextView price = (TextView) view.findViewById(R.id.v2_task_price);
    ImageView coverPic = (ImageView) view.findViewById(R.id.v2_task_cover_pic);
    ImageView hammerPic = (ImageView) view.findViewById(R.id.photo_row_mask_1);
    hammerPic.setVisibility(View.GONE);
    Button ApplyBtn = (Button) view.findViewById(R.id.v2_task_apply_btn);
    ImageView applyPic = (ImageView)view.findViewById(R.id.v2_task_apply_stst);
    TextView desc = (TextView) view.findViewById(R.id.v2_task_desc);

    // getSaved() must be non-null. Any value other than exactly "True" shows the second icon.
    if(task.getSaved().equals("True"))
    {
      applyPic.setImageResource(R.drawable.v1applyicon1);
    }else
    {
      applyPic.setImageResource(R.drawable.v1applyicon);
    }
    newStat.setVisibility(View.GONE);
    title.setText(task.getSubject());
    dayLeft.setText(task.getPrice() + "元X" + task.getAmount() + "张");
    // The total is unit price times amount, rounded half-up to 2 places. Price "12.5" with amount
    // 4 gives 50.0, shown as ￥50.0. A price that is not a number throws NumberFormatException.
    float totalPrice = (Float.parseFloat(task.getPrice()) * task.getAmount());
    BigDecimal b = new BigDecimal(totalPrice);
    totalPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

    price.setText("￥" + totalPrice);
    desc.setText(task.getDescription());

    coverPic.setScaleType(ImageView.ScaleType.FIT_XY);
    // An empty logo shows the default picture. Otherwise the image is loaded from
    // OssConfig.ossBucketHost followed by the logo path.
    if (!task.getLogo().equals(""))
      ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), coverPic);
    else {
      coverPic.setImageResource(R.drawable.defaultpng);
    }
    // Storing the task as the tag lets the listener read the row's current task even after the
    // view is recycled for another one.
    view.setTag(task);
    view.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        openTask((DreamTask) v.getTag());
      }
    });
  }

  private class TaskItem {

    public DreamTask task;
    public View itemView = null;

    public TaskItem(DreamTask t) {
      task = t;
    }

  }

  /**
   * Posts what = 100 with the task as obj to the list activity's handler. It throws
   * ClassCastException unless appContext is a DreamTaskListActivity2.
   */
  public static void openTask(DreamTask task) {
    Message msg = ((DreamTaskListActivity2) appContext).handler.obtainMessage();
    msg.what = 100;
    msg.obj = task;
    ((DreamTaskListActivity2) appContext).handler.sendMessage(msg);
  }

  public class TaskAdapter extends ArrayAdapter<TaskItem> {

    public TaskAdapter(Context c) {
      super(c, 0);
    }

    @Override
    public View getView(final int i, View convert_view, ViewGroup parent) {
      View view = convert_view;
      // Recycled rows are reused, and bindTaskView sets each field it uses again for the new task.
      if (view == null) {
        view = LayoutInflater.from(appContext).inflate(R.layout.v2_task_item, null);
      }

      final DreamTask task = getItem(i).task;
      bindTaskView(view, task);

      return view;
    }
  }
}
