/*
 * Builds a pull-to-refresh list of tasks from one of three sources, each read from the TaskManager
 * held by the application. Refresh and load-more each send a signed GET request with the app's
 * cookie header. They pass the response to taskRepo.readtask, then rebuild the adapter from the
 * repository in onDataFetched. bindTaskView fills each row and opens the picture page when a row
 * is tapped. context, app and sortMode are static, so every new factory overwrites them for all
 * instances and for the static openTaskPicture.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.MytaskActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.pic.TaskPictureActivity2;
import com.obmevia.photo.util.FinalHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskListFactory {
    private static PhotoApplication app = null;
    private TaskManager taskRepo;
    private static int sortMode = 0;
    private static Context context;
    /**
     * 1 reads getUserTask, 2 reads getJoinTask and 3 reads getAppTask. The same value also picks
     * the request's f parameter and which image field is used as the cover.
     */
    private int taskSource = 1;
    /**
     * When this is 0 and the list is empty, the placeholder shows the network-error text instead
     * of the per-source empty message.
     */
    private int loadStatus = 1;

    public TaskListFactory(Context c, PhotoApplication a, int sort, int tsrc, int loadStat) {
        context = c;
        app = a;
        sortMode = sort;
        taskRepo = app.getTaskManager();
        taskSource = tsrc;
        loadStatus = loadStat;
    }

    /**
     * Fills the list from tasks already in the repository, then attaches the refresh and load-more
     * callbacks that reload it from the server.
     */
    public RefreshListView buildTaskList() {
        // 创建列表
        final RefreshListView slist = new RefreshListView(context);
        slist.setDividerHeight(0);
        slist.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        List<NewTask> templist = null;

        if (this.taskSource == 1)
            templist = taskRepo.getUserTask(app.getUserIndex());

        if (this.taskSource == 2)
            templist = taskRepo.getJoinTask();

        if (this.taskSource == 3) {
            templist = taskRepo.getAppTask();
        }

        // An empty result is shown as an inflated placeholder header, with its text chosen by
        // loadStatus and then by taskSource.
        if (templist.size() == 0) {
            FrameLayout fl = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.none_task_content, null);
            slist.addHeaderView(fl);
            TextView title = (TextView) fl.findViewById(R.id.none_content_title);
            if (loadStatus == 0) {
                title.setText("网络错误，请检查网络设置。");
            } else {
                if (taskSource == 1) {
                    title.setText("你还没有发布过任务");
                }
                if (taskSource == 2) {
                    title.setText("你还没有参与过任务");
                }
                if (taskSource == 3) {
                    title.setText("你还没有领取过任务");
                }
            }
        }

        final TaskAdapter adapter = new TaskAdapter(context);
        slist.setAdapter(adapter);
        adapter.clear();
        if (templist.size() == 0)
            slist.removeFooter();
        // Six is also the threshold onDataFetched uses to add the header back once the list grows
        // to six or more tasks.
        if (templist.size() < 6) {
            slist.removeHeader();
            slist.resetFooter();
        }
        for (int i = 0; i < templist.size(); i++) {
            NewTask task = templist.get(i);
            adapter.add(new TaskItem(task));
        }

        // 刷新与加载更多
        slist.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {

                // The three URLs differ only in f (2, 3 or 4). A refresh leaves b at 0, so it
                // always fetches from the start.
                String urlAds = "";
                if (taskSource == 1)
                    urlAds = "https://api.example/app/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                if (taskSource == 2)
                    urlAds = "https://api.example/app/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                if (taskSource == 3)
                    urlAds = "https://api.example/app/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // The URL is signed by the application before the request is sent, and the stored
                // cookie JSON goes out as the Cookie header.
                String apikey = app.buildSignedUrl(urlAds);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
                fh.addHeader("Cookie", app.getCookieJson());

                fh.get(apikey, new AjaxCallBack() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Parses the response into the repository with a begin offset of 0 for
                        // this source.
                        taskRepo.readtask((String) t, 0, taskSource);
                        slist.refreshDone();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        slist.refreshFailed();
                        Toast.makeText(context, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
                // The request runs asynchronously, so nothing is returned here. The list only
                // changes when the callback runs.
                return null;
            }

            @Override
            public void onDataFetched(Object t) {
                // Rebuilds the whole adapter from the repository and ignores t. Both load-more
                // callbacks call this with null.
                adapter.clear();
                List<NewTask> templist = null;

                if (taskSource == 1)
                    templist = taskRepo.getUserTask(app.getUserIndex());
                if (taskSource == 2)
                    templist = taskRepo.getJoinTask();
                if (taskSource == 3)
                    templist = taskRepo.getAppTask();
                for (int i = 0; i < templist.size(); i++) {
                    NewTask task = templist.get(i);
                    adapter.add(new TaskItem(task));
                }
                adapter.notifyDataSetChanged();

                slist.resetFooter();
                // For example, eight tasks with no header present add the header back and scroll
                // to position 1 so it stays hidden.
                if (templist.size() >= 6 && slist.getHeaderViewsCount() == 0) {
                    slist.addHeader();
                    slist.setSelection(1);
                }
            }

            @Override
            public void onLoadMore() {
                String urlAds = "";
                if (taskSource == 1)
                    urlAds = "https://api.example/app/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                if (taskSource == 2)
                    urlAds = "https://api.example/app/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                if (taskSource == 3)
                    urlAds = "https://api.example/app/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

                // Replaces the zero offset with the repository's current begin value, so a begin
                // of 16 turns the query into "&b=16".
                urlAds = urlAds.replaceAll("&b=0", "&b=" + taskRepo.begin);
                String apikey = app.buildSignedUrl(urlAds);

                FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
                fh.addHeader("Cookie", app.getCookieJson());

                fh.get(apikey, new AjaxCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long count, long current) {}

                    @Override
                    public void onSuccess(Object t) {
                        // Reads the next page at taskRepo.begin, then re-renders the full list
                        // from the repository.
                        taskRepo.readtask((String) t, taskRepo.begin, taskSource);
                        onDataFetched(null);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // On failure the list is still re-rendered from what the repository
                        // already holds, and a toast is shown.
                        onDataFetched(null);
                        Toast.makeText(context, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Position 1 scrolls past the first row, which is the header when one exists.
        slist.setSelection(1);

        return slist;
    }

    /**
     * Wraps a task and caches its id for the adapter.
     */
    private class TaskItem {
        public NewTask task;
        public int tid;
        public View itemView = null;

        public TaskItem(NewTask task) {
            this.task = task;
            this.tid = task.getTaskid();
        }
    }

    public class TaskAdapter extends ArrayAdapter<TaskItem> {
        public TaskAdapter(Context c) {
            // Resource id 0 is passed because getView inflates rows itself.
            super(c, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                if (taskSource == 3) {
                    view = LayoutInflater.from(context).inflate(R.layout.v2_task_item, null);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.v2_task_item, null);
                }

            }

            NewTask task = getItem(position).task;

            if (taskSource == 3) {
                bindTaskView(view, task);
            } else {
                bindTaskView(view, task);
            }

            return view;
        }
    }

    /**
     * Looks up the row's child views by id and sets their text, icons, cover image and click
     * handlers from the task.
     */
    public void bindTaskView(View view, NewTask task) {

        TextView title = (TextView) view.findViewById(R.id.v2_task_title);
        ImageView new_stat = (ImageView) view.findViewById(R.id.v2_task_new_stat);
        TextView dayleft = (TextView) view.findViewById(R.id.v2_task_dayleft);
        TextView price = (TextView) view.findViewById(R.id.v2_task_price);
        ImageView coverimg = (ImageView) view.findViewById(R.id.v2_task_cover_pic);
        Button apply = (Button) view.findViewById(R.id.v2_task_apply_btn);
        ImageButton capture = (ImageButton) view.findViewById(R.id.v2_task_capture_btn);
        ImageView apply_stst = (ImageView) view.findViewById(R.id.v2_task_apply_stst);
        TextView desc = (TextView) view.findViewById(R.id.v2_task_desc);

        // The saved flag is a string, and only an exact "True" selects the first icon.
        if (task.getSaved().equals("True")) {
            apply_stst.setImageResource(R.drawable.v1applyicon1);
        } else {
            apply_stst.setImageResource(R.drawable.v1applyicon);
        }

        int daypast = daysSince(task.getPubtime());
        // A task published five days ago gives daypast 5, so the new badge is hidden.
        if (daypast > 3) {
            new_stat.setVisibility(View.GONE);
        }

        title.setText(task.getSubject());
        dayleft.setText("还剩" + getDuration(task.getEndtime()) + "天");

        // Status 4, 5 and 1 replace the title with a status label plus the subject, cut to 12
        // characters. Status 4 also replaces the days-left text.
        if (task.getStat() == 4) {
            title.setText(ellipsize("审核中  " + task.getSubject(), 12));
            dayleft.setText("任务审核中。");
        }

        if (task.getStat() == 5) {
            title.setText(ellipsize("已停止  " + task.getSubject(), 12));
        }

        if (task.getStat() == 1) {
            title.setText(ellipsize("已结束 " + task.getSubject(), 12));
        }

        price.setText("￥" + task.getPrice());
        desc.setText(task.getDescription());
        coverimg.setScaleType(ImageView.ScaleType.FIT_XY);

        // Source 3 prefers the landscape image, then the logo. Source 1 uses the logo and source 2
        // the thumbnail. An empty key falls back to defaultpng, and a non-empty key is loaded from
        // the OSS bucket host.
        if (taskSource == 3) {
            if (!task.getLandscape().equals("")) {
                ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLandscape(), coverimg);
            } else if (!task.getLogo().equals("")) {
                ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), coverimg);
            } else {
                coverimg.setImageResource(R.drawable.defaultpng);
            }
        }

        if (taskSource == 1) {
            if (!task.getLogo().equals("")) {
                ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), coverimg);
            } else {
                coverimg.setImageResource(R.drawable.defaultpng);
            }
        }

        if (taskSource == 2) {
            if (!task.getThumbnail().equals("")) {
                ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getThumbnail(), coverimg);
            } else {
                coverimg.setImageResource(R.drawable.defaultpng);
            }
        }

        // Both buttons are hidden for every task, whatever its status.
        apply.setVisibility(View.GONE);
        capture.setVisibility(View.GONE);
        if (task.getStat() != 0) {
            capture.setVisibility(View.GONE);
        }
        // The task id rides in the tag so the shared listener can read it back on click.
        capture.setTag(Integer.valueOf(task.getTaskid()));
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureClicked((Integer) v.getTag());
            }
        });

        // 点击打开任务图片页面
        view.setTag(task);
        // The row's tag holds its task, so a tap opens the picture page for that task with entry
        // 1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewTask task = (NewTask) v.getTag();
                openTaskPicture(task, 1);
            }
        });
    }

    // 获取距今的天数，不足一天按一天计算
    public int daysSince(String date) {
        // Elapsed time is divided into days and rounded up, so 1.2 days gives 2. Future dates
        // clamp to 0. An unparseable date makes getTime return 0, which measures from the epoch.
        long time = getTime(date);
        int days = (int) Math.ceil((System.currentTimeMillis() - time) / 86400000.0);
        return days > 0 ? days : 0;
    }

    // 获取剩余天数，不足一天按一天计算
    public String getDuration(String date) {
        long time = getTime(date);
        // Rounds up as well, so an end date 2.5 days ahead shows "3". Dates already passed show
        // "0".
        int days = (int) Math.ceil((time - System.currentTimeMillis()) / 86400000.0);

        return "" + ((days > 0) ? days : 0);
    }

    /**
     * Parses yyyy-MM-dd as midnight in the default time zone. A ParseException is swallowed and 0
     * is returned.
     */
    public long getTime(String date) {
        String TIME_FORMAT = "yyyy-MM-dd";
        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            time = sdf.parse(date).getTime();
        } catch (ParseException e) {}

        return time;
    }

    public String ellipsize(String title, int strnum) {
        String result = title;

        // A title of at least strnum characters is cut to strnum and "..." is added. A
        // 15-character title with strnum 12 keeps 12 characters, and one exactly 12 long still
        // gets the suffix.
        if (title.length() >= strnum) {
            char[] oldStrChar = title.toCharArray();
            result = new String(oldStrChar, 0, strnum) + "...";
        }

        return result;
    }

    public static void onCaptureClicked(int taskid) {

    }

    /**
     * Starts TaskPictureActivity2 with a colour and the task id as extras. It launches through the
     * static context cast to MytaskActivity, so the latest factory must have been built with that
     * activity.
     */
    public static void openTaskPicture(NewTask task, int entry) {
        Intent taskintent = new Intent();
        taskintent.setClass(context, TaskPictureActivity2.class);
        taskintent.putExtra("syscolor", 0xFFF55F6B);
        taskintent.putExtra("taskid", task.getTaskid());
        ((MytaskActivity) context).startActivity(taskintent);
    }
}
