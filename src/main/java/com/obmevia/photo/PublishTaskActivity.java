/*
 * Collects the fields of a photo reward task, keeps them as one local draft row, and sends them to
 * a server. onCreate restores the draft through FinalDb or fills defaults, and each form row opens
 * an editor screen under its own request code. onActivityResult writes the returned value into
 * that row's TextView and calls saveTaskInfo, so the TextViews are the working state and taskInfo
 * is their stored copy. The taskflag extra picks the mode: 0 uses start and end dates and a
 * confirm dialog, 1 uses a day count, thanks text and a required cover photo. Publishing fills a
 * URL template and runs PublishAsyncTask, whose reply picks a success dialog or an error tip.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.model.PubTaskInfor;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

public class PublishTaskActivity extends BaseActivity {

    private Context mContext;
    private PhotoApplication app = null;   // 全局管理类
    private RelativeLayout subjectRow = null;
    private RelativeLayout desRow = null;
    private RelativeLayout typeRow = null;
    private RelativeLayout goalRow = null;
    private RelativeLayout codeRow = null;
    private RelativeLayout cityRow = null;
    private RelativeLayout siteRow = null;
    private RelativeLayout rangeRow = null;
    private RelativeLayout startDateRow = null;
    private RelativeLayout endDateRow = null;
    private RelativeLayout photoCountRow = null;
    private RelativeLayout priceRow = null;
    private RelativeLayout dayRow = null;
    private RelativeLayout thanksRow = null;

    private LinearLayout contentShow = null;
    private TextView subjectText = null;
    private TextView desText = null;
    private TextView typeText = null;
    private TextView goalText = null;
    private TextView codeText = null;
    private TextView cityText = null;
    private TextView siteText = null;
    private TextView rangeText = null;
    private TextView startDateText = null;
    private TextView endDateText = null;
    private TextView photoCountText = null;
    private TextView priceText = null;
    private TextView dayText = null;
    private TextView thanksText = null;

    private CheckBox agreeCheck = null;

    private PopupWindow captureMenuPopup = null;
    private PopupWindow servicePopup = null;

    /**
     * Accepted shooting point, set by the site editor (request 16) or rebuilt from the draft's
     * integer coordinates. When it is null, both accepted-coordinate URL tokens are blanked and 0
     * is stored in both draft coordinate fields.
     */
    private LatLng acceptLatLng;

    /**
     * Draft being edited. onCreate replaces this instance with the stored row or with a fresh
     * object, and saveTaskInfo copies every TextView into it before writing the single row whose
     * stat is 0.
     */
    private PubTaskInfor taskInfo = new PubTaskInfor(); // 记录目前输入的状态
    /**
     * Full-size source image: either the file the camera wrote or the path read from the gallery
     * cursor. saveScaledImage reads from this path.
     */
    private String imagePath = "";
    /**
     * Path of the square cover written by saveScaledImage and uploaded by post. The empty string
     * means no cover: for regular tasks this selects the GET request, and for creative tasks it
     * blocks publishing with tip 16.
     */
    private String simagePath = "";

    private final String IMAGE_TYPE = "image/*";
    /**
     * Target edge in pixels. saveScaledImage uses it only to choose a sampling ratio, and then
     * crops the decoded image to a square of its shorter side.
     */
    private int imageWidth = 400;
    private int imageHeight = 400;

    private int categoryid = -1;
    private AlertDialog uploadDialog = null;
    private AlertDialog confirmDialog;

    /**
     * Request URL built by publishCreativeTask or requestPublish. Tokens those methods do not fill
     * stay in the string that PublishAsyncTask passes to app.buildSignedUrl.
     */
    private String requestUrl = "";
    /**
     * Task length in days. It is 60 for a new draft and is recomputed from the start and end dates
     * in requestPublish for regular tasks.
     */
    long duration = 0;

    /**
     * Mode read from the taskflag extra: 1 is the creative reward flow and 0, the default, is the
     * regular one. It is checked again during validation, when building the URL and when choosing
     * the HTTP request.
     */
    public int taskFlag = 0;

    /**
     * Two-way lookup between goal ids and goal titles. saveTaskInfo stores the id for the title on
     * screen, and onCreate shows the title for the stored id.
     */
    private GoalDb goalDb = null;

    /**
     * Builds the form in three steps: choose the mode's checkbox and rows, fill the TextViews from
     * the draft or from defaults, then attach the listeners. Each text row opens its editor with
     * startActivityForResult and a distinct request code, which onActivityResult routes on. The
     * row's current text goes along as an extra unless it is still a placeholder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (PhotoApplication) getApplication();
        mContext = this;

        goalDb = new GoalDb(this);
        setContentView(R.layout.publish_task);

        Intent incomeIntent = getIntent();
        taskFlag = incomeIntent.getIntExtra("taskflag", 0);

        // The stored draft is read before the views are filled. A null result means there is no
        // draft and selects the defaults branch below.
        taskInfo = loadPendingTask();

        subjectRow = (RelativeLayout) findViewById(R.id.publish_task_subject);
        desRow = (RelativeLayout) findViewById(R.id.publish_task_des);
        typeRow = (RelativeLayout) findViewById(R.id.publish_task_type);
        goalRow = (RelativeLayout) findViewById(R.id.publish_task_goal);
        codeRow = (RelativeLayout) findViewById(R.id.publish_task_code);
        cityRow = (RelativeLayout) findViewById(R.id.publish_task_city);
        siteRow = (RelativeLayout) findViewById(R.id.publish_task_site);
        rangeRow = (RelativeLayout) findViewById(R.id.publish_task_range);
        startDateRow = (RelativeLayout) findViewById(R.id.publish_task_startdate);
        endDateRow = (RelativeLayout) findViewById(R.id.publish_task_enddate);
        photoCountRow = (RelativeLayout) findViewById(R.id.publish_task_piccount);
        priceRow = (RelativeLayout) findViewById(R.id.publish_task_price);
        contentShow = (LinearLayout) findViewById(R.id.publish_task_content_show);
        dayRow = (RelativeLayout) findViewById(R.id.publish_task_day);
        thanksRow = (RelativeLayout) findViewById(R.id.publish_task_thanks);

        subjectText = (TextView) findViewById(R.id.publish_task_subject_text);
        desText = (TextView) findViewById(R.id.publish_task_des_text);
        typeText = (TextView) findViewById(R.id.publish_task_type_text);
        goalText = (TextView) findViewById(R.id.publish_task_goal_text);
        codeText = (TextView) findViewById(R.id.publish_task_code_text);
        cityText = (TextView) findViewById(R.id.publish_task_city_text);
        siteText = (TextView) findViewById(R.id.publish_task_site_text);
        rangeText = (TextView) findViewById(R.id.publish_task_range_text);
        startDateText = (TextView) findViewById(R.id.publish_task_startdate_text);
        endDateText = (TextView) findViewById(R.id.publish_task_enddate_text);
        photoCountText = (TextView) findViewById(R.id.publish_task_piccount_text);
        priceText = (TextView) findViewById(R.id.publish_task_price_text);

        // Both modes share one layout but use different checkbox views. The chosen checkbox is the
        // only one made visible, and it is the one the publish button checks.
        if (taskFlag == 0) {
            agreeCheck = (CheckBox) findViewById(R.id.publish_task_agree_check_blue);
            agreeCheck.setVisibility(View.VISIBLE);
        } else if (taskFlag == 1){
            agreeCheck = (CheckBox) findViewById(R.id.publish_task_agree_check_orange);
            agreeCheck.setVisibility(View.VISIBLE);
        }
        dayText = (TextView) findViewById(R.id.publish_task_day_text);
        thanksText = (TextView) findViewById(R.id.publish_task_thanks_text);

        TextView headTitle = (TextView)findViewById(R.id.publish_task_thetitle);
        // Creative mode replaces the start and end date rows with the day-count and thanks rows.
        // Which values reach the server therefore also depends on this flag.
        if (taskFlag == 1) {
            startDateRow.setVisibility(View.GONE);
            endDateRow.setVisibility(View.GONE);
            headTitle.setText("发布创意悬赏");
            dayRow.setVisibility(View.VISIBLE);
            thanksRow.setVisibility(View.VISIBLE);
        } else {
            startDateRow.setVisibility(View.VISIBLE);
            endDateRow.setVisibility(View.VISIBLE);
            headTitle.setText("发布悬赏");
            dayRow.setVisibility(View.GONE);
            thanksRow.setVisibility(View.GONE);
        }

        // No draft: each required row shows the 必填 placeholder, which saveTaskInfo and the publish
        // checks treat as unset. The city comes from the application's current query city.
        if (taskInfo == null) {
            taskInfo = new PubTaskInfor();

            subjectText.setText("必填");
            goalText.setText("必填");
            desText.setText("必填");
            typeText.setText("必填");
            codeText.setText("必填");
            cityText.setText(app.getCityForQuery());

            if (app.getCityForQuery().equals("上海")) {
                codeRow.setVisibility(View.GONE);
            } else {
                codeRow.setVisibility(View.GONE);
            }

            siteText.setText("必填");

            rangeText.setText("必填");

            // Dates are taken in the GMT+8 zone. Time.month is zero-based, so the +1 makes a month
            // field of 2 print as 03, and %02d pads single-digit days the same way.
            Time startTime = new Time("GMT+8");
            startTime.setToNow();

            String startDate = String.format("%d-%02d-%02d", startTime.year, startTime.month + 1, startTime.monthDay);

            // Sixty days in milliseconds is 5,184,000,000, which exceeds the int limit of
            // 2,147,483,647. Each factor is therefore cast to long before multiplying, and the end
            // date is now plus that span.
            long days60 = (long)60 * (long)24 * (long)60 * (long)60 * (long)1000;

            Time endTime = new Time("GMT+8");
            endTime.set(days60 + startTime.toMillis(true));

            String endDate = String.format("%d-%02d-%02d", endTime.year, endTime.month + 1, endTime.monthDay);

            duration = 60;

            startDateText.setText(startDate);
            endDateText.setText(endDate);
            // Defaults for a new draft are 200 photos, price 0.5 and 31 days. saveTaskInfo strips
            // the 元 and 天 suffixes when storing them, so the stored values are 200, "0.5" and
            // "31".
            photoCountText.setText("200");
            priceText.setText("0.5元");
            dayText.setText("31天");


            // Creative tasks start with the no-fixed-location text and the nationwide range, not
            // with the required placeholders.
            if (taskFlag == 1) {
                siteText.setText("不限制拍摄地点");
                rangeText.setText("全国");
            }
        } else {
            // Draft branch: stored fields are shown as they are. Category and goal ids are turned
            // back into labels by getType and getGoalName.
            subjectText.setText(taskInfo.getTitle());
            desText.setText(taskInfo.getDes());
            typeText.setText(getType(taskInfo.getCategoryid()));
            goalText.setText(getGoalName(taskInfo.getMode()));
            dayText.setText(taskInfo.getContract());
            thanksText.setText(taskInfo.getDetail());
            cityText.setText(taskInfo.getCity());

            // Coordinates are stored as integer micro-degrees, cpoint1 for latitude and cpoint2
            // for longitude, so 31230000 becomes 31.23. A point is restored only when both values
            // are positive. Otherwise the site row shows the placeholder, unless the stored
            // address is the no-location text.
            if (taskInfo.getCpoint1() > 0 && taskInfo.getCpoint2() > 0) {
                siteText.setText(taskInfo.getAddr());
                acceptLatLng = new LatLng(taskInfo.getCpoint1() / 1e6, taskInfo.getCpoint2() / 1e6);
            } else {
                if (!taskInfo.getAddr().equals("不限制拍摄地点")) {
                    siteText.setText("必填");
                } else {
                    siteText.setText("不限制拍摄地点");
                }
            }

            rangeText.setText(taskInfo.getRange());

            startDateText.setText(taskInfo.getStartdate());
            endDateText.setText(taskInfo.getEnddate());

            // saveTaskInfo records an unset count as 0 and an unset price as "0", so both map back
            // to the placeholder here.
            if (taskInfo.getPhotocount() == 0) {
                photoCountText.setText("必填");
            } else {
                photoCountText.setText(taskInfo.getPhotocount()+"张");
            }

            if (taskInfo.getPricestr().equals("0")) {
                priceText.setText("必填");
            } else {
                priceText.setText(taskInfo.getPricestr()+"元");
            }

            // Restores the cover path so the logo can be redrawn below and publishing can still
            // find the file.
            simagePath = taskInfo.getSimagePath();

            // The preview box under the form lists the title and description only when both hold
            // real values.
            if (!(taskInfo.getTitle().equals("必填") || taskInfo.getDes().equals("必填"))) {
                TextView titleTextView = new TextView(PublishTaskActivity.this);
                titleTextView.setText("悬赏标题：" + taskInfo.getTitle());
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                titleTextView.setPadding(dpToPx(14), dpToPx(5), dpToPx(14), dpToPx(0));

                TextView desTextView = new TextView(PublishTaskActivity.this);
                desTextView.setText("悬赏描述：" + taskInfo.getDes());
                desTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                desTextView.setPadding(dpToPx(14), dpToPx(5), dpToPx(14), dpToPx(0));
                desTextView.setLineSpacing(0,(float) 1.2);

                contentShow.removeAllViews();

                contentShow.addView(titleTextView);
                contentShow.addView(desTextView);
            }

        }

        // Both date rows share showDatePicker, which tells them apart by the clicked view's id.
        startDateRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker(arg0);
            }
        });

        endDateRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker(arg0);
            }
        });

        LinearLayout returnBtn = (LinearLayout)findViewById(R.id.publish_task_return_btn);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView logoImage = (ImageView)findViewById(R.id.publish_task_logo);
        logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCaptureMenu(1);
            }
        });

        // The logo is drawn through handler message 1, so decoding runs after onCreate returns.
        // decodeBitmapFile yields null for a missing file, which leaves the image view empty.
        if (!simagePath.equals("")) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            logoImage.setImageResource(R.drawable.v2publogo);
        }


        subjectRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskContentActivity.class);
                String text = subjectText.getText().toString();

                if (!text.equals("必填")) {
                    intent.putExtra("subject", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 11);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        desRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskDesActivity.class);
                String text = desText.getText().toString();

                if (!text.equals("必填")) {
                    intent.putExtra("des", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 12);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        typeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskTypeActivity.class);
                String text = typeText.getText().toString();

                if (!text.equals("必填")) {
                    intent.putExtra("type", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 13);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        goalRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskGoalActivity.class);
                PublishTaskActivity.this.startActivityForResult(intent, 18);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        codeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskCodeActivity.class);
                String text = codeText.getText().toString();

                if (!text.equals("上海地区必填")) {
                    intent.putExtra("code", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 14);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        cityRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskCityActivity.class);
                String text = cityText.getText().toString();

                if (!text.equals("必填")) {
                    intent.putExtra("city", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 15);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Unlike the other rows, the site row always passes its current text under the addr key,
        // even when that text is a placeholder.
        siteRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskSiteActivity.class);
                intent.putExtra("addr", siteText.getText().toString());
                PublishTaskActivity.this.startActivityForResult(intent, 16);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        rangeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskRangeActivity.class);
                String text = rangeText.getText().toString();

                if (!text.equals("必填")) {
                    intent.putExtra("range", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 17);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // The 张, 元 and 天 suffixes are stripped so the editors receive bare numbers. The results
        // come back without units, and onActivityResult appends them again.
        photoCountRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskCountActivity.class);
                String text = photoCountText.getText().toString().replaceAll("张", "");

                if (!text.equals("必填")) {
                    intent.putExtra("count", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 21);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        priceRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskPriceActivity.class);
                String text = priceText.getText().toString().replaceAll("元", "");

                if (!text.equals("必填")) {
                    intent.putExtra("count", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 22);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        dayRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskDayActivity.class);
                String text = dayText.getText().toString().replaceAll("天", "");

                if (!text.equals("必填")) {
                    intent.putExtra("day", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 23);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        thanksRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublishTaskActivity.this, PublishTaskThankActivity.class);
                String text = thanksText.getText().toString();

                if (!text.equals("选填")) {
                    intent.putExtra("thank", text);
                }

                PublishTaskActivity.this.startActivityForResult(intent, 24);
                PublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        Button publishButton = (Button)findViewById(R.id.publish_task_button);
        // saveTaskInfo runs first so the checks read the current screen through taskInfo. The
        // first failing check shows its tip and stops. The order is: title 4, description 8, goal
        // 9, city 10, photo count 6, price 5, agreement 14, then, for creative tasks only, day
        // count 15 and cover photo 16.
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTaskInfo();
                if (taskInfo.getTitle().equals("必填")) {
                    showTipMessage(4);
                } else if (taskInfo.getDes().equals("必填")) {
                    showTipMessage(8);
                } else if (taskInfo.getMode() <= 0) {
                    showTipMessage(9);
                } else if (taskInfo.getCity().equals("必填")) {
                    showTipMessage(10);
                } else if (taskInfo.getPhotocount() == 0) {
                    showTipMessage(6);
                } else if (taskInfo.getPricestr().equals("0")) {
                    showTipMessage(5);
                } else if (!agreeCheck.isChecked()) {
                    showTipMessage(14);
                } else {

                    if (taskFlag == 1) {
                        if (taskInfo.getContract().equals("必填")) {
                            showTipMessage(15);
                            return;
                        } else {
                            if (simagePath.equals("")) {
                                showTipMessage(16);
                                return;
                            }
                        }
                    }

                    submitTask();
                }
            }
        });

        Button readButton = (Button)findViewById(R.id.publish_task_service_read);
        readButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The terms popup is built on the first click and reused on later clicks. Its
                // cancel button only dismisses it.
                if (servicePopup == null) {
                    LayoutInflater inflater = (LayoutInflater) PublishTaskActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout popupLayout = (LinearLayout)inflater.inflate(R.layout.service_dialog, null);

                    servicePopup = new PopupWindow(PublishTaskActivity.this);
                    servicePopup.setBackgroundDrawable(new BitmapDrawable());
                    servicePopup.setFocusable(true);
                    servicePopup.setTouchable(true);
                    servicePopup.setOutsideTouchable(true);
                    servicePopup.setContentView(popupLayout);
                    servicePopup.setWidth(LayoutParams.FILL_PARENT);
                    servicePopup.setHeight(LayoutParams.FILL_PARENT);
                    servicePopup.setAnimationStyle(R.style.popuStyle);

                    Button shareCancel = (Button)popupLayout.findViewById(R.id.service_read_cancel_btn);
                    shareCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (servicePopup != null) {
                                servicePopup.dismiss();
                            }
                        }
                    });
                }

                servicePopup.showAtLocation((View) findViewById(R.id.publish_task_button), Gravity.CENTER, 0, 0);
                servicePopup.update();

            }
        });
    }

    /**
     * Dismisses a capture menu that is still showing when the activity returns to the foreground,
     * for example after the camera or gallery closes. Clearing the field means the next logo tap
     * builds a new menu.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (captureMenuPopup != null) {
            captureMenuPopup.dismiss();
            captureMenuPopup = null;
        }
    }

    /**
     * Every close path ends here: the return button, the tip dialogs, the dialog callbacks and
     * handler message 2. The caller therefore always receives RESULT_OK, and the screen always
     * leaves with the slide-out animation.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }

    /**
     * Runs once validation has passed. Creative tasks publish immediately. Regular tasks first
     * show confirm, whose action string "1" leads to requestPublish through callbackHandler.
     */
    public void submitTask() {
        saveTaskInfo();
        if (taskFlag == 1) {
            publishCreativeTask();
        } else {
            confirm();
        }
    }

    /**
     * 显示创意悬赏发布成功的对话框
     */
    public void showSuccessDialog() {
        // Both buttons carry action "2". Depending on the message's what value, callbackHandler
        // either reopens a blank form in the same mode or simply finishes.
        PopupContent content = new PopupContent();
        content.setWelcome("创意悬赏发布成功。审核通过后将在“创意悬赏”中呈现，被人赞助后将被激活。");
        content.setButton1Text("继续悬赏");
        content.setButton1Uri("2");
        content.setButton2Text("返回");
        content.setButton2Uri("2");

        //显示对话框
        confirmDialog = DialogUtils.showMomentsPopup(this, content, callbackHandler);
    }

    /**
     * Receives messages from the dialog buttons. what 1 dismisses the dialog and sends a user
     * whose index is 0 to the login page. Otherwise it runs requestPublish for action "1", or for
     * action "2" starts a new PublishTaskActivity in the same mode and finishes this one. The
     * draft was already deleted on success, so the new form starts blank. what 2 dismisses the
     * dialog and finishes on action "2". Returning false lets the Handler's own handleMessage run
     * as well.
     */
    private Handler callbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                if (app.getUserIndex() == 0) {
                    Intent dialogIntent = new Intent(PublishTaskActivity.this, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, dialogIntent);
                } else {
                    String urlAction = (String)msg.obj;

                    if (urlAction.equals("1")) {
                        requestPublish();
                    } else if (urlAction.equals("2")) {

                        Intent intent = new Intent();
                        intent.setClass(PublishTaskActivity.this, PublishTaskActivity.class);
                        intent.putExtra("taskflag", taskFlag);
                        PublishTaskActivity.this.startActivity(intent);

                        PublishTaskActivity.this.finish();
                    }
                }
                break;
            case 2:
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                String urlAction = (String)msg.obj;
                if (urlAction.equals("2")) {
                    PublishTaskActivity.this.finish();
                }

                break;
            }
            return false;
        }
    });

    /**
     * 获得分辨率像素点
     * 
     * @param dpValue 单位dp
     */
    public int dpToPx(float dpValue) {
        // Adds 0.5 before truncating, so the result rounds to the nearest pixel. At density 1.5,
        // 14 dp gives 21.5, which casts to 21, and 5 dp gives 7.5 + 0.5 = 8.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 消息定义
    public Handler handler = new Handler() {
        // Messages run on the main thread. Message 1 redraws the logo from simagePath after
        // onCreate and after each successful scale, and message 2 closes the activity.
        @Override
        public void handleMessage(Message msg) {
            ImageView logoImage = null;

            switch (msg.what) {
            case 1:
                logoImage = (ImageView)findViewById(R.id.publish_task_logo);
                logoImage.setImageBitmap(decodeBitmapFile(simagePath));
                break;
            case 2:
                PublishTaskActivity.this.finish();
                break;    
            }
        }
    };

    /**
     * 根据传入不同的mark显示"发布悬赏"过程中的各类异常
     *
     * @param mark
     */
    public void showTipMessage(final int mark) {
        // Most marks only choose the message text. Mark 20 also clears the cover path, writes the
        // draft without it and resets the logo, because post returns "20" when the cover file is
        // missing. A mark with no text here shows an empty message.
        String message = "";
        if (mark == 1) {
            message = "悬赏发布成功。正在审核中。审核状态将发送到“我的消息”中。";
        }
        if (mark == 2) {
            message = "网络环境不理想，系统已保存了这次设置，下次可以直接发布悬赏。";
        }
        if (mark == 3) {
            message = "发布悬赏失败，系统已保存了这次设置，下次可以直接发布悬赏。";
        }
        if (mark == 4) {
            message = "悬赏标题不能为空。";
        }
        if (mark == 5) {
            message = "悬赏单价不能为0。";
        }
        if (mark == 6) {
            message = "悬赏张数不能为0。";
        }
        if (mark == 7) {
            message = "悬赏张数不能低于0.1。";
        }
        if (mark == 8) {
            message = "悬赏描述不能为空。";
        }
        if (mark == 9) {
            message = "悬赏目的不能为空。";
        }
        if (mark == 10) {
            message = "悬赏城市不能为空。";
        }
        if (mark == 11) {
            message = "上海地区，必须填写认证码。";
        }
        if (mark == 12) {
            message = "你账户中余额不足，请在“我的收支”中进行充值。系统已保存了这次悬赏设置，下次可以直接发布悬赏。";
        }
        if (mark == 13) {
            message = "发布悬赏失败，请确认你的认证号。系统已保存了这次悬赏设置，下次可以直接发布悬赏。";
        }
        if (mark == 14) {
            message = "请同意服务条款";
        }

        if (mark == 15) {
            message = "请填写悬赏天数";
        }

        if (mark == 16) {
            message = "请设置悬赏封面照片";
        }

        if (mark == 20) {
            simagePath = "";
            taskInfo.setSimagePath("");

            FinalDb access = FinalDb.create(this);
            List<PubTaskInfor> taskList = access.findAllByWhere(PubTaskInfor.class, "stat=0");
            if (taskList.size() == 0) {
                access.save(taskInfo);
            } else {
                access.update(taskInfo,"stat=0");
            }

            ImageView imageView = (ImageView)findViewById(R.id.publish_task_logo);
            imageView.setImageResource(R.drawable.v2publogo);

            message = "您的照片不存在，请重新上传照片";
        }

        // When the dialog's finish action fires, marks 1 to 3 close the form, and mark 12 sets
        // app.flagA to 1 before closing. All other marks leave the form open so the user can
        // correct the field.
        DialogUtils.showFinishDialog(this, message, new DialogUtils.DialogActions() {
            @Override
            public void finish() {
                if (mark <= 3) {
                    PublishTaskActivity.this.finish();
                }
                if (mark == 12) {
                    app.flagA = 1;
                    PublishTaskActivity.this.finish();
                }
            }

            @Override
            public void share() {
            }
        });
    }

    public void publishCreativeTask() {
        // Fills the creative template token by token with String.replaceAll. Values pass through
        // URLEncoder, whose output contains only letters, digits, '.', '-', '*', '_', '+' and '%',
        // so none is read as a group reference in the replacement. Tokens such as TOPICS, USER_ID,
        // LONGTITUDE, LATITUDE, LOCATION, IMEI, DEVICE, MODAL, OS and OS_VERSION are not filled
        // here and stay in the string passed to app.buildSignedUrl.
        requestUrl = "https://www.task-service.example/app30/ntnn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&thank=THANK_WORD&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("TASK_SUBJECT", URLEncoder.encode(taskInfo.getTitle()));

        if (taskInfo.getMode() != 0) {
            requestUrl = requestUrl.replaceAll("TASKGOAL", "" + taskInfo.getMode());
        } else {
            requestUrl = requestUrl.replaceAll("TASKGOAL", "0");
        }

        // Category ids are offset by 10000000, so category 3 is sent as 10000003.
        requestUrl = requestUrl.replaceAll("CATEGORY_ID", URLEncoder.encode("" + (10000000 + taskInfo.getCategoryid())));

        // A placeholder or the no-location text means no address, and both the location token and
        // the street token become empty. Otherwise the same encoded address fills both.
        if (taskInfo.getAddr().equals("必填") || taskInfo.getAddr().equals("不限制拍摄地点") || taskInfo.getAddr().equals("选填")) {
            requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", "");
            requestUrl = requestUrl.replaceAll("STREET", "");
        } else {
            requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", URLEncoder.encode(taskInfo.getAddr()));
            requestUrl = requestUrl.replaceAll("STREET", URLEncoder.encode(taskInfo.getAddr()));
        }

        if (taskInfo.getContract().equals("上海地区必填")) {
            requestUrl = requestUrl.replaceAll("CONTRACT", "");
        } else {
            requestUrl = requestUrl.replaceAll("CONTRACT", URLEncoder.encode(taskInfo.getContract()));
        }

        // DURATION receives the day count and falls back to 30 while the day row still holds the
        // placeholder. In creative mode the publish check already rejects that placeholder with
        // tip 15.
        String contract = taskInfo.getContract();
        if (contract.equals("必填")) {
            contract = "30";
        }

        requestUrl = requestUrl.replaceAll("THANK_WORD", URLEncoder.encode(taskInfo.getDetail()));
        requestUrl = requestUrl.replaceAll("DURATION", contract);

        // The accepted point is sent as integer micro-degrees, longitude in po and latitude in pa,
        // so 121.47 becomes 121470000.
        if (acceptLatLng != null) {
            try {
                requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", URLEncoder.encode((int)(acceptLatLng.longitude * 1e6)+"", "UTF-8"));
                requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", URLEncoder.encode((int)(acceptLatLng.latitude * 1e6)+"", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", "");
            requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", "");
        }

        requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));

        // A placeholder range sends an empty range value.
        if (taskInfo.getRange().equals("必填") || taskInfo.getRange().equals("选填")) {
            requestUrl = requestUrl.replaceAll("RANGE", "");
        } else {
            requestUrl = requestUrl.replaceAll("RANGE", URLEncoder.encode(taskInfo.getRange()));
        }

        requestUrl = requestUrl.replaceAll("PRICE", URLEncoder.encode(taskInfo.getPricestr()));

        requestUrl = requestUrl.replaceAll("PHOTO_AMOUNT", URLEncoder.encode("" + taskInfo.getPhotocount()));
        requestUrl = requestUrl.replaceAll("BEGIN_TIME", URLEncoder.encode(taskInfo.getStartdate()));
        requestUrl = requestUrl.replaceAll("DESCRIPTION", URLEncoder.encode(taskInfo.getDes()));

        // 5. 发布悬赏
        Log.v("dingwei", requestUrl);
        // The request runs off the main thread. The upload dialog shown next is dismissed in
        // onPostExecute.
        new PublishAsyncTask().execute(requestUrl);
        uploadDialog = DialogUtils.showUploadDialog(this, "正在发布悬赏...");
    }

    public void confirm() {
        // Both buttons carry action "1". callbackHandler runs requestPublish for what 1 and only
        // dismisses the dialog for what 2.
        PopupContent content = new PopupContent();
        content.setWelcome("悬赏发布后，将等待审核。悬赏一旦审核通过后，将自动扣除准备金(悬赏单价x悬赏张数)，悬赏结算后，将退回多余部分。你确定要发布吗？");
        content.setButton1Text("发布");
        content.setButton1Uri("1");
        content.setButton2Text("不发布");
        content.setButton2Uri("1");

        //显示对话框
        confirmDialog = DialogUtils.showShareOkPopup(this, content, callbackHandler);
    }

    private void requestPublish() {

        // Builds the same kind of URL as publishCreativeTask but picks the template by mode.
        // Creative mode uses the template with the thanks token. Regular mode uses the other
        // endpoint, which PublishAsyncTask changes from tn.php to tnn.php when a cover is
        // attached.
        if (taskFlag == 1) {
            requestUrl = "https://www.task-service.example/app30/ntnn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&thank=THANK_WORD&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replaceAll("TASK_SUBJECT", URLEncoder.encode(taskInfo.getTitle()));
        } else {
            requestUrl = "https://www.task-service.example/app/tn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replaceAll("TASK_SUBJECT", URLEncoder.encode(taskInfo.getTitle()));
        }

        if (taskInfo.getMode() != 0) {
            requestUrl = requestUrl.replaceAll("TASKGOAL", "" + taskInfo.getMode());
        } else {
            requestUrl = requestUrl.replaceAll("TASKGOAL", "0");
        }

        requestUrl = requestUrl.replaceAll("CATEGORY_ID", URLEncoder.encode("" + (10000000 + taskInfo.getCategoryid())));

        if (taskInfo.getAddr().equals("必填") || taskInfo.getAddr().equals("不限制拍摄地点") || taskInfo.getAddr().equals("选填")) {
            requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", "");
            requestUrl = requestUrl.replaceAll("STREET", "");
        } else {
            requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", URLEncoder.encode(taskInfo.getAddr()));
            requestUrl = requestUrl.replaceAll("STREET", URLEncoder.encode(taskInfo.getAddr()));
        }

        if (taskInfo.getContract().equals("上海地区必填")) {
            requestUrl = requestUrl.replaceAll("CONTRACT", "");
        } else {
            requestUrl = requestUrl.replaceAll("CONTRACT", URLEncoder.encode(taskInfo.getContract()));
        }

        // The thanks text and day count are filled only in creative mode. The regular template has
        // no THANK_WORD token and gets DURATION from the dates below.
        if (taskFlag == 1) {
            String contract = taskInfo.getContract();
            if (contract.equals("必填")) {
                contract = "30";
            }

            requestUrl = requestUrl.replaceAll("THANK_WORD", URLEncoder.encode(taskInfo.getDetail()));
            requestUrl = requestUrl.replaceAll("DURATION", contract);
        }

        if (acceptLatLng != null) {
            try {
                requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", URLEncoder.encode((int)(acceptLatLng.longitude * 1e6)+"", "UTF-8"));
                requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", URLEncoder.encode((int)(acceptLatLng.latitude * 1e6)+"", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", "");
            requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", "");
        }

        requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));

        if (taskInfo.getRange().equals("必填") || taskInfo.getRange().equals("选填")) {
            requestUrl = requestUrl.replaceAll("RANGE", "");
        } else {
            requestUrl = requestUrl.replaceAll("RANGE", URLEncoder.encode(taskInfo.getRange()));
        }

        requestUrl =requestUrl.replaceAll("PRICE", URLEncoder.encode(taskInfo.getPricestr()));

        // Dates parse to midnight, so two dates 30 days apart differ by 30 × 86400000 ms and give
        // 30. The long division truncates before 0.5 is added, so the 0.5 never changes the
        // result, and reversed dates give a negative count. A date that fails to parse leaves
        // duration at its previous value.
        if (taskFlag != 1) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date startDate = simpleDateFormat.parse(taskInfo.getStartdate());
                Date endDate = simpleDateFormat.parse(taskInfo.getEnddate());
                duration = (long)((endDate.getTime() - startDate.getTime()) / 86400000L + 0.5);
            } catch (ParseException e) {
            }
            requestUrl = requestUrl.replaceAll("DURATION", URLEncoder.encode(""+duration));
        }

        requestUrl = requestUrl.replaceAll("PHOTO_AMOUNT", URLEncoder.encode("" + taskInfo.getPhotocount()));
        requestUrl = requestUrl.replaceAll("BEGIN_TIME", URLEncoder.encode(taskInfo.getStartdate()));
        requestUrl = requestUrl.replaceAll("DESCRIPTION", URLEncoder.encode(taskInfo.getDes()));

        // 5. 发布悬赏
        confirmDialog.dismiss();
        new PublishAsyncTask().execute(requestUrl);
        uploadDialog = DialogUtils.showUploadDialog(this, "正在发布悬赏...");
    }

    /**
     * Maps category ids 0 to 6 to the labels the type editor returns. Any other id, including -1,
     * shows the 必填 placeholder. saveTaskInfo does the reverse mapping by substring search.
     */
    public String getType(int categoryid) {
        String type = "必填";
        if (categoryid == 0) {
            type = "自定义";
        }
        if (categoryid == 1) {
            type = "拍网页";
        }
        if (categoryid == 2) {
            type = "拍手写标语";
        }
        if (categoryid == 3) {
            type = "拍商品";
        }
        if (categoryid == 4) {
            type = "到店拍";
        }
        if (categoryid == 5) {
            type = "加关注截屏";
        }
        if (categoryid == 6) {
            type = "转朋友圈截屏";
        }

        return type;
    }

    /**
     * Falls back to the placeholder when goalDb has no title for the id, so the goal row then
     * reads as unset.
     */
    public String getGoalName(int gid) {
        String name = "必填";
        String tmpName = goalDb.getGoalByGid(gid);

        if (tmpName != null) {
            name = tmpName;
        }

        return name;
    }

    /**
     * The picker always opens on today's date, not on the row's current text. Confirming writes
     * yyyy-MM-dd into the matching row and saves the draft immediately. A view that is neither
     * date row gets a dialog with no confirm button. The method always returns true.
     */
    public boolean showDatePicker(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.date_select, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker1);
        builder.setView(view);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

        if (v.getId() == R.id.publish_task_startdate) {
            builder.setTitle("选取任务起始日期");
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer sb = new StringBuffer();
                    // DatePicker months are zero-based, hence the +1. With %02d, month index 2 and
                    // day 5 print as -03-05.
                    sb.append(String.format("%d-%02d-%02d", 
                            datePicker.getYear(), 
                            datePicker.getMonth() + 1, 
                            datePicker.getDayOfMonth())).append("");
                    startDateText.setText(sb);
                    saveTaskInfo();
                    dialog.cancel();
                }
            });
        } else if (v.getId() == R.id.publish_task_enddate) {
            builder.setTitle("选取任务结束时间");
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format("%d-%02d-%02d", 
                            datePicker.getYear(), 
                            datePicker.getMonth() + 1, 
                            datePicker.getDayOfMonth())).append("");
                    endDateText.setText(sb);
                    saveTaskInfo();
                    dialog.cancel();
                }
            });
        }

        builder.create().show();
        return true;
    }

    /**
     * 从DB中读取未发布的悬赏草稿
     */
    public PubTaskInfor loadPendingTask() {
        // Only rows with stat 0 are drafts. saveTaskInfo inserts only when no such row exists, so
        // this code creates at most one, and the first row found is returned.
        FinalDb access = FinalDb.create(this);
        List<PubTaskInfor> taskList = access.findAllByWhere(PubTaskInfor.class, "stat=0");

        if (taskList.size() == 0)
            return null;
        else
            return taskList.get(0);
    }

    /**
     * 删除DB中保存的悬赏草稿
     */
    public void deletePendingTask() {
        // Called after a successful publish so the next load finds no draft. No where clause is
        // given.
        FinalDb access = FinalDb.create(this);
        access.deleteByWhere(PubTaskInfor.class, null);
    }
    /**
     * 保存发布信息
     * 
     */
    public void saveTaskInfo() {

        // Copies every TextView into taskInfo and writes it. It is called before validation, after
        // each editor result and after each date pick, so the draft survives leaving the screen.
        // The site text fills both addr and area.
        if (taskInfo != null) {
            taskInfo.setAddr(siteText.getText().toString());
            taskInfo.setArea(siteText.getText().toString());
            taskInfo.setCategoryid(categoryid);
            taskInfo.setCity(cityText.getText().toString());
            taskInfo.setDes(desText.getText().toString());
            taskInfo.setEnddate(endDateText.getText().toString());

            // Integer.parseInt needs digits once 张 is removed. The placeholder stores 0, which the
            // publish check treats as missing.
            if (!photoCountText.getText().toString().equals("必填")) {
                int pcount = Integer.parseInt(photoCountText.getText().toString().replaceAll("张", ""));
                taskInfo.setPhotocount(pcount);
            } else {
                taskInfo.setPhotocount(0);
            }

            taskInfo.setPriceid(0);
            // The price is stored as text without the 元 suffix, so 0.5元 becomes "0.5". The
            // placeholder stores "0".
            if (!priceText.getText().toString().equals("必填")) {
                taskInfo.setPricestr(priceText.getText().toString().replaceAll("元", ""));
            } else {
                taskInfo.setPricestr("0");
            }

            taskInfo.setStartdate(startDateText.getText().toString());
            taskInfo.setStat(0); // 0：保存在本地
            taskInfo.setTitle(subjectText.getText().toString());
            taskInfo.setSimagePath(simagePath);

            taskInfo.setRange(rangeText.getText().toString());
            // Only 天 is stripped, so an unset day row stores the placeholder text itself, which is
            // what the creative publish check tests for.
            taskInfo.setContract(dayText.getText().toString().replaceAll("天", ""));
            taskInfo.setDetail(thanksText.getText().toString());
            taskInfo.setDetailcheck(false);


            // Degrees times 1e6, truncated to int, so latitude 31.2304 is stored as 31230400.
            // onCreate divides by 1e6 to restore it.
            if (acceptLatLng == null) {
                taskInfo.setCpoint1(0);
                taskInfo.setCpoint2(0);
            } else {
                taskInfo.setCpoint1((int)(acceptLatLng.latitude*1e6));
                taskInfo.setCpoint2((int)(acceptLatLng.longitude*1e6));
            }

            // The category comes from the label text. Each matching label overwrites the value, so
            // 拍商品 stores 3. Text that matches no label, including the placeholder, stores 0.
            String showType = typeText.getText().toString();
            taskInfo.setCategoryid(0);
            if (showType.indexOf("自定义") != -1) {
                taskInfo.setCategoryid(0);
            }
            if (showType.indexOf("拍网页") != -1) {
                taskInfo.setCategoryid(1);
            }
            if (showType.indexOf("拍手写标语") != -1) {
                taskInfo.setCategoryid(2);
            }
            if (showType.indexOf("拍商品") != -1) {
                taskInfo.setCategoryid(3);
            }
            if (showType.indexOf("到店拍") != -1) {
                taskInfo.setCategoryid(4);
            }
            if (showType.indexOf("加关注截屏") != -1) {
                taskInfo.setCategoryid(5);
            }
            if (showType.indexOf("转朋友圈截屏") != -1) {
                taskInfo.setCategoryid(6);
            }

            String goalName = goalText.getText().toString();
            // Mode is the goal id goalDb returns for the title on screen. The publish check
            // rejects values of 0 or less.
            taskInfo.setMode(goalDb.getGidByTitle(goalName));
            CharSequence editString = goalText.getText().toString();

            // Inserts when no stat-0 row exists; otherwise updates the stat-0 rows in place.
            FinalDb access = FinalDb.create(this);
            List<PubTaskInfor> taskList = access.findAllByWhere(PubTaskInfor.class, "stat=0");
            if (taskList.size() == 0) {
                access.save(taskInfo);
            } else {
                access.update(taskInfo,"stat=0");
            }
        }
    }

    /*****************************************************************************************/
    // 上传照片相关

    /**
     * 显示拍照或选取照片的菜单
     * 
     * @param taskid
     */
    private void showCaptureMenu(final int taskid) {
        // Builds a new full-screen popup on every call. Each of its three buttons dismisses the
        // popup first. The camera button then starts request code 1 and the gallery button request
        // code 2.
        LayoutInflater inflater = (LayoutInflater) PublishTaskActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupLayout = (LinearLayout)inflater.inflate(R.layout.capture_menu, null);

        captureMenuPopup = new PopupWindow( PublishTaskActivity.this);
        captureMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        captureMenuPopup.setFocusable(true);
        captureMenuPopup.setTouchable(true);
        captureMenuPopup.setOutsideTouchable(true);
        captureMenuPopup.setContentView(popupLayout);
        captureMenuPopup.setWidth(LayoutParams.FILL_PARENT);
        captureMenuPopup.setHeight(LayoutParams.FILL_PARENT);
        captureMenuPopup.setAnimationStyle(R.style.popuStyle);

        Button capturecapture = (Button)popupLayout.findViewById(R.id.capturecapture);
        capturecapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                captureMenuPopup.dismiss();
                captureFromCamera();
            }
        });

        Button capturelocal = (Button)popupLayout.findViewById(R.id.capturelocal);
        capturelocal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                captureMenuPopup.dismiss();
                pickFromGallery();
            }
        });

        Button capturecancel = (Button)popupLayout.findViewById(R.id.capturecancel);
        capturecancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                captureMenuPopup.dismiss();
            }
        });

        captureMenuPopup.showAtLocation((View) findViewById(R.id.publish_task_button), Gravity.BOTTOM, 0, 0);
        captureMenuPopup.update();
    }

    /**
     * 本地选取照片
     */
    public void pickFromGallery() {
        // Only the scaled target path is chosen here; the source path comes from the gallery
        // cursor in onActivityResult. File names come from the current time, with the scaled copy
        // prefixed by s, under eggplant on external storage. ACTION_PICK replaces the initial
        // action, so the gallery is opened on the external images URI with request code 2.
        DateFormat dateFormat = new DateFormat();
        String dateSuffix = dateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

        // 原始图和缩放图存储路径
        String eggplantPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        File targetFile = new File(eggplantPath);
        targetFile.mkdirs();
        simagePath = eggplantPath + "s" + dateSuffix;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
        intent.setType("image/*");   
        intent.setAction(Intent.ACTION_PICK);   
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
        this.startActivityForResult(intent, 2); 
    }

    /**
     * 使用相机上传图片
     * 
     */
    public void captureFromCamera() {
        // Runs only when external storage is mounted. It creates an empty file and passes it
        // through EXTRA_OUTPUT, so the camera writes the full image to imagePath instead of
        // returning it in the result. If the file cannot be created, the SD card toast is shown
        // and nothing is started.
        DateFormat dateFormat = new DateFormat();
        String dateSuffix = dateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 原始图和缩放图存储路径
            String eggplantPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
            File targetFile = new File(eggplantPath);
            targetFile.mkdirs();
            imagePath = eggplantPath + dateSuffix;
            simagePath = eggplantPath + "s" + dateSuffix;

            // 照相
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File oldFile = new File(imagePath);

            try {
                oldFile.createNewFile();
            } catch (IOException e) {
                showSdCardError();
                return;
            }

            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(oldFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);

            startActivityForResult(intent, 1);
        } else {
            showSdCardError();
        }
    }

    /**
     * SD卡错误
     */
    public void showSdCardError() {
        // Shown both when external storage is unavailable and when scaling a captured or picked
        // image returns false.
        Toast toast = Toast.makeText(getApplicationContext(), "SD卡故障，无法进行照相上传", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 将原始图生成压缩图
     * 
     * @return 返回压缩图片是否成功的标志
     */
    public Boolean saveScaledImage() {

        // Turns imagePath into a square JPEG at simagePath in four steps: read the bounds only,
        // choose a sampling ratio, decode, then crop the centered square of the shorter side and
        // rotate it by the EXIF angle.
        int degree = getExifOrientation(imagePath);

        int w = imageWidth;
        int h = imageHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        int h1 = options.outHeight;
        int w1 = options.outWidth;
        // Sampling applies only when both ratios exceed 1, and it uses the smaller one. A 3264 by
        // 2448 photo gives wRatio 8 and hRatio 6, so inSampleSize is 6. BitmapFactory rounds that
        // down to a power of two, 4, and decodes 816 by 612. A 900 by 500 image gives ratios 2 and
        // 1 and is decoded at full size.
        if (h1 > h || w1 > w) {
            int hRatio = (int) Math.floor((float) h1 / h);
            int wRatio = (int) Math.floor((float) w1 / w);

            if (hRatio > 1 && wRatio > 1) {
                if (hRatio < wRatio) {
                    options.inSampleSize = hRatio;
                } else {
                    options.inSampleSize = wRatio;
                }
            }
        }

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        // After the real decode, outWidth and outHeight hold the decoded size, which the crop
        // below depends on.
        h1 = options.outHeight;
        w1 = options.outWidth;

        float hScale = (float) h / h1;
        float wScale = (float) w / w1;

        // 新建缩放图文件
        File newFile2 = new File(simagePath);
        try {
            newFile2.createNewFile();
        } catch (IOException e) {
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(newFile2);
        } catch (FileNotFoundException e) {
            return false;
        }

        // setRotate replaces the matrix, so only the EXIF rotation is applied. createBitmap then
        // rotates the cropped square with filtering.
        Matrix m = new Matrix();
        m.postScale(1, 1);
        m.setRotate(degree);

        Bitmap returnBitmap = null;
        // Crops the centered square of the shorter side. For 816 by 612 the square is 612 wide and
        // starts at x = (816 - 612) / 2 = 102.
        if (degree == 90) {
            if (options.outWidth > options.outHeight) {
                returnBitmap = Bitmap.createBitmap(bitmap, (options.outWidth - options.outHeight)/2, 0, options.outHeight, options.outHeight, m, true);
            } else {
                returnBitmap = Bitmap.createBitmap(bitmap, 0, (options.outHeight - options.outWidth)/2, options.outWidth, options.outWidth, m, true);
            }
        } else {
            if (options.outWidth > options.outHeight) {
                returnBitmap = Bitmap.createBitmap(bitmap, (options.outWidth - options.outHeight)/2, 0, options.outHeight, options.outHeight, m, true);
            } else {
                returnBitmap = Bitmap.createBitmap(bitmap, 0, (options.outHeight - options.outWidth)/2, options.outWidth, options.outWidth, m, true);
            }
        }

        // Writes a JPEG at quality 72. Any failure to create, open or close the file returns
        // false, and the caller then shows the SD card toast.
        returnBitmap.compress(Bitmap.CompressFormat.JPEG, 72, outputStream);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Only RESULT_OK results are applied, and each one ends in saveTaskInfo so the draft matches
     * the screen. Codes 1 and 2 are the camera and the gallery. Codes 11 to 18 and 21 to 24 are
     * the field editors opened from onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case RESULT_OK:
            // The camera has already written the full image to imagePath, so it is scaled straight
            // into simagePath and the logo is redrawn through message 1.
            if (requestCode == 1) {
                if (saveScaledImage()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    showSdCardError();
                }
            }

            // The file path of the picked item comes from its DATA column, and the image is then
            // scaled the same way as a camera image.
            if (requestCode == 2) {
                ContentResolver resolver = this.getContentResolver();
                Uri uri = data.getData();
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String[] proj = {MediaStore.Images.Media.DATA};

                Cursor cursor = resolver.query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);

                if (saveScaledImage()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    showSdCardError();
                }
            }

            // The subject editor can also return a description and a type. When both subject and
            // description are non-empty, the preview box is rebuilt.
            if (requestCode == 11) {
                Bundle bundle = data.getExtras();
                String subject = bundle.getString("subject");
                String des = bundle.getString("des");
                String type = bundle.getString("type");

                if (!subject.equals("")) {
                    subjectText.setText(subject);
                }

                if (!des.equals("")) {
                    desText.setText(des);
                }

                if (!type.equals("")) {
                    typeText.setText(type);
                }

                if (!subject.equals("") && !des.equals("")) {
                    TextView titleTextView = new TextView(PublishTaskActivity.this);
                    titleTextView.setText("悬赏标题：" + subject);
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    titleTextView.setPadding(dpToPx(14), dpToPx(5), dpToPx(14), dpToPx(0));

                    TextView desTextView = new TextView(PublishTaskActivity.this);
                    desTextView.setText("悬赏描述：" + des);
                    desTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    desTextView.setPadding(dpToPx(14), dpToPx(5), dpToPx(14), dpToPx(0));

                    contentShow.removeAllViews();
                    contentShow.addView(titleTextView);
                    contentShow.addView(desTextView);
                }
            }

            if (requestCode == 12) {
                Bundle bundle = data.getExtras();
                String des = bundle.getString("des");
                if (!des.equals("")) {
                    desText.setText(des);
                }
            }

            if (requestCode == 13) {
                Bundle bundle = data.getExtras();
                String showType = bundle.getString("type");
                if (!showType.equals("")) {
                    typeText.setText(showType);
                }
            }

            if (requestCode == 14) {
                Bundle bundle = data.getExtras();
                String code = bundle.getString("code");
                if (!code.equals("empty")) {
                    codeText.setText(code);
                }
            }

            if (requestCode == 15) {
                Bundle bundle = data.getExtras();
                String tmp = bundle.getString("city");

                // An empty result keeps the current city.
                if (!tmp.equals("")) {
                    cityText.setText(tmp);
                }

                if (tmp.equals("上海")) {
                    codeRow.setVisibility(View.GONE);
                } else {
                    codeRow.setVisibility(View.GONE);
                }
            }

            // The address and point are applied together, and an empty address leaves both
            // unchanged. Missing lat or lng extras read as 0.0.
            if (requestCode == 16) {
                Bundle bundle = data.getExtras();
                String tmp = bundle.getString("addr");
                double lat = bundle.getDouble("lat");
                double lng = bundle.getDouble("lng");

                if (!tmp.equals("")) {
                    siteText.setText(tmp);
                    acceptLatLng = new LatLng(lat, lng);
                }
            }

            if (requestCode == 17) {
                Bundle bundle = data.getExtras();
                String tmpRange = bundle.getString("range");

                if (!tmpRange.equals("")) {
                    rangeText.setText(tmpRange);
                }
            }

            if (requestCode == 18) {
                Bundle bundle = data.getExtras();
                String tmpGoal = bundle.getString("goal");

                if (!tmpGoal.equals("")) {
                    goalText.setText(tmpGoal);
                }
            }

            // Editors return bare numbers. The unit is appended for display and stripped again in
            // saveTaskInfo.
            if (requestCode == 21) {
                Bundle bundle = data.getExtras();
                String count = bundle.getString("count");

                if (!count.equals("")) {
                    photoCountText.setText(count+"张");
                }
            }

            if (requestCode == 22) {
                Bundle bundle = data.getExtras();
                String price = bundle.getString("price");

                if (!price.equals("")) {
                    priceText.setText(price+"元");
                }
            }

            if (requestCode == 23) {
                Bundle bundle = data.getExtras();
                String day = bundle.getString("day");

                if (!day.equals("")) {
                    dayText.setText(day+"天");
                }
            }

            if (requestCode == 24) {
                Bundle bundle = data.getExtras();
                String thanks = bundle.getString("thank");

                if (!thanks.equals("")) {
                    thanksText.setText(thanks);
                }
            }

            saveTaskInfo();
            break;
        default:
            // A cancelled camera or gallery pick keeps the last saved cover path.
            if (requestCode == 1 || requestCode == 2) {
                // A null stored path becomes the empty string, so later equals checks on
                // simagePath keep working.
                String savedPath = taskInfo.getSimagePath();
                simagePath = savedPath == null ? "" : savedPath;
            }
            break;
        }
    }

    /***
     * 从文件读取图片
     *
     * @param imagePath
     *            ：图片的路径
     * @return 读取失败时返回null
     */
    public static Bitmap decodeBitmapFile(String imagePath) {
        // Decodes the whole file at full size. A missing file returns null.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 读取图像修正角度
     * 
     * @param imagePath
     * @return
     */
    public int getExifOrientation(String imagePath) {
        // Converts the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180
        // gives 180 and ROTATE_270 gives 270. An unreadable file, a missing tag or any other
        // value, including the flip values, gives 0.
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException ex) {
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }

            }
        }

        return degree;
    }

    /**
     * Uploads the file at simagePath as the multipart part named file, to the URI given in the
     * second argument, with the application's cookie JSON in the Cookie header. When the file is
     * missing it returns "20" without sending anything, and onPostExecute turns that into tip 20.
     * Otherwise it returns the body decoded as UTF-8, or an empty string when there is no entity.
     */
    public String post(String simagePath, String cookie) throws ClientProtocolException,
    IOException {

        HttpClient httpclient = HttpUtils.getCustomClient(this);

        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(cookie);

        httppost.addHeader("Cookie", app.getCookieJson());

        FileBody bin = null;
        File f1 = new File(simagePath);

        if (!f1.exists()) {
            return "20";
        } else {

            bin = new FileBody(f1);
            MultipartEntity reqEntity = new MultipartEntity();

            reqEntity.addPart("file", bin);

            httppost.setEntity(reqEntity);

            System.out.println("executing request " + httppost.getRequestLine());

            HttpResponse response = null;
            response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            String responseString = "";
            System.out.println(response.getStatusLine());
            if (resEntity != null) {
                responseString = EntityUtils.toString(resEntity, "utf-8");
            }

            if (resEntity != null) {
                resEntity.consumeContent();
            }

            // The connection manager is shut down after each completed upload, because a fresh
            // client is obtained for every request.
            httpclient.getConnectionManager().shutdown();
            return responseString;
        }
    }

    /**
     * True for strings made only of digits, and also for the empty string, since [0-9]* can match
     * zero characters. onPostExecute uses it to tell a numeric status code from a JSON reply.
     */
    public static boolean isNumeric(String str){ 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        return pattern.matcher(str).matches();    
    } 

    /**
     * “发布悬赏”线程
     * 
     */
    private class PublishAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Chooses the request by mode. Creative tasks always upload the cover with post. Regular
         * tasks without a cover send a GET with the Cookie header. Regular tasks with a cover
         * switch the endpoint from tn.php to tnn.php and post. Every URL goes through
         * app.buildSignedUrl first, and any failure leaves an empty body.
         */
        @Override
        protected String doInBackground(String... urls) {

            String responseBody = "";
            String url = urls[0];

            if (taskFlag == 1) {
                try {
                    responseBody = post(simagePath, app.buildSignedUrl(url));
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                if (simagePath.equals("")) {
                    HttpClient client = HttpUtils.getCustomClient( PublishTaskActivity.this);
                    try {
                        HttpGet getRequest = new HttpGet(app.buildSignedUrl(url));
                        getRequest.addHeader("Cookie", app.getCookieJson());

                        HttpResponse response = client.execute(getRequest);
                        // Only a 200 reply is read. EntityUtils.toString falls back to ISO-8859-1
                        // when the reply names no charset, so the text is turned back into bytes
                        // with that charset and decoded as UTF-8.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            responseBody = EntityUtils.toString(response.getEntity());
                            responseBody = new String(responseBody.getBytes("iso-8859-1"), "UTF-8");
                        }
                    } catch (Exception e) {
                        responseBody = "";
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                } else {
                    // replaceAll takes a regex, so the dot matches any character. In the regular
                    // template it matches only the tn.php path.
                    url = url.replaceAll("tn.php", "tnn.php");

                    try {
                        responseBody = post(simagePath, app.buildSignedUrl(url));
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return responseBody;
        }

        /**
         * A reply that starts with {"TaskID" counts as success: the draft is deleted and the
         * success dialog is shown. "12" shows tip 12, which closes the form. "20" shows the
         * missing-cover tip. "9" shows tip 13. Anything else, including an empty body after a
         * network failure, shows tip 3, which also closes the form.
         */
        @Override
        protected void onPostExecute(String result) {
            if (uploadDialog != null ) {
                uploadDialog.dismiss();
            }

            if (!isNumeric(result) && result.startsWith("{\"TaskID\"")) {
                deletePendingTask();
                showSuccessDialog();
            } else if (result.equals("12")) {
                showTipMessage(12);
            } else if (result.equals("20")) {
                showTipMessage(20);
            } else if (result.equals("9")) {
                showTipMessage(13);
            } else {
                showTipMessage(3);
            }
        }
    }
}
