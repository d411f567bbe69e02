/*
 * Shows the sign-in screen: a calendar of the current month whose cells are marked from server
 * data, a running total split across two digit views, and a button that posts a sign-in. onCreate
 * styles the status bar and binds the views, then initData builds the grid with no entries and
 * starts the fetch. The fetch result flows into DateAdapter.setData, and the adapter's callback
 * swaps the sign button for the signed panel when today's day appears. A successful sign-in post
 * runs the same fetch again, so the grid and totals refresh.
 */
package com.obmevia.photo.ui.mine.sign;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.SignDataBean;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.DateUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.TopBar;
import com.obmevia.photo.widget.topbar.TopBarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *签到
 */
public class SignActivity extends BaseActivity{

    private TopBar bar;
    private TextView date,signed_num;
    private GridView gridView;
    private TextView sign_tv;
    /**
     * Replaced in initData by the table built for the current month.
     */
    private int[][] days = new int[6][7];;
    private DateAdapter dateAdapter;
    private int year;
    private int month;
    private TextView  sum_left, sum_right;
    private RelativeLayout signed;
    /**
     * Never assigned in this class, so the adapter starts with null and draws no sign marks until
     * the fetch returns.
     */
    private List<SignDataBean.SetBean> datalist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.hideStatusBar(this);
        // On API 23+ the layout extends under a light status bar with dark icons. On 21 to 22 the
        // bar is instead filled with the theme's background colour, falling back to 0xD8D8D8 when
        // that attribute is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a = getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
            int color = a.getColor(0, 0xD8D8D8);
            a.recycle();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
        setContentView(R.layout.activity_sign);
        sum_left=findViewById(R.id.sum_left);
        sum_right=findViewById(R.id.sum_right);
        date = (TextView) findViewById(R.id.sign_date);
        gridView = (GridView) findViewById(R.id.sign_gv);
        signed_num=findViewById(R.id.center_tv);
        gridView.setVerticalSpacing(20);
        // Disabling the grid keeps its cells from reacting to touches, so the calendar is
        // display-only.
        gridView.setEnabled(false);
        bar =((TopBar) findViewById(R.id.sign_bar));
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                SignActivity.this.finish();
            }

            @Override
            public void onDoneBtnClick() {

            }
            @Override
            public void onCancelBtnClick() {
            }
            //跳去签到规则
            @Override
            public void onRightBtnClick() {
                startActivity(new Intent(mContext, SignRuleActivity.class));
            }
        });
        sign_tv=findViewById(R.id.not_sign_tv);
        signed=findViewById(R.id.signed_rela);
        sign_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An empty string makes doSign send no date field with the request.
               doSign("");
            }
        });
        initData();
    }

    //初始化
    private void initData() {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        // The header shows the year, then 年, then the month number exactly as DateUtils.getMonth
        // returns it, then 月.
        date.setText(year + "年" + month + "月");
        days = DateUtils.getDayOfMonthFormat(year, month);
        dateAdapter = new DateAdapter(mContext,  days, year, month,datalist);
        dateAdapter.setOnSignedListener(new DateAdapter.OnSignedListener() {
            @Override
            public void OnSigned(String num) {
                sign_tv.setVisibility(View.GONE);
                signed.setVisibility(View.VISIBLE);
                signed_num.setText(num);

            }
        });
        gridView.setAdapter(dateAdapter);
        getSignData();
    }

    //请求接口

    private void getSignData() {
        OkGo.<SignDataBean>post("https://api.sign.example/app/signpage.php")
                .execute(new JsonCallback<SignDataBean>() {
                    @Override
                    public void onSuccess(Response<SignDataBean> response) {
                        SignDataBean signBean=  response.body();
                        int sum= signBean.getSum();
                        List<SignDataBean.SetBean> set= signBean.getSet();
                        dateAdapter.setData(set);
                        // Splits the total into tens and ones: 27 shows "2" and "7", and 123 shows
                        // "12" and "3". Below 10 only the right view is set, so the left keeps
                        // whatever it already had.
                        if(sum>9){
                            sum_left.setText(sum/10+"");
                            sum_right.setText(sum%10+"");
                        }else {
                            sum_right.setText(sum+"");
                        }
                    }
                });
    }

    private void doSign(String data) {

        PostRequest<String> post=OkGo.<String>post("https://api.sign.example/app/sign.php");
        // Only a non-empty date is sent, as the "date" form field.
        if(!TextUtils.isEmpty(data)){
            post.params("date",data);
        }
        post
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object=new JSONObject(response.body());
                            String msg=object.getString("msg");
                            String stat=object.getString("stat");
                            // The server message is shown whatever the status, and only stat "ok"
                            // refetches. A body missing msg or stat lands in the catch, and
                            // nothing is shown.
                            TipsUtil.showToast(mContext,msg);
                            if(TextUtils.equals(stat,"ok")){
                                getSignData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
