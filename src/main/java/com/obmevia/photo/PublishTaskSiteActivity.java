/*
 * Lets the user choose where photos must be taken: either no limit, or a typed address that the
 * Baidu GeoCoder resolves to coordinates. The activity registers itself as the geocoder's
 * listener, so the locate button only starts a request. onGetGeoCodeResult delivers the outcome
 * later. On success it returns addr with lat and lng; on failure it shows a toast and stays open.
 * The no-limit radio returns a fixed text at once, and back returns an empty addr. The geocoder
 * lives from onCreate to onDestroy.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obmevia.photo.util.SysBackgroundColor;

//拍照地点
public class PublishTaskSiteActivity extends Activity implements OnGetGeoCoderResultListener {
    private EditText editField=null;//地点输入框
    private EditText editArea=null;//多行输入框

    private Button submitButton =null;//提交按钮
    private TextView titleView=null;//标题视图

    /**
     * Created and given this activity as its listener in onCreate, and released in onDestroy.
     */
    private GeoCoder geoCoder =null;//地址解析

    /**
     * Supplies the current city and area used to prefill the address field.
     */
    private PhotoApplication app=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses its own pub_task_site layout rather than the shared publish_task_input layout.
        this.setContentView(R.layout.pub_task_site);

        //创建地址解析对象并注册结果监听
        geoCoder=GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        //获取全局对象
        app=(PhotoApplication)getApplication();
        //返回按钮
        LinearLayout returnBtn=(LinearLayout) this.findViewById(R.id.pub_task_site_return_btn);

        //标题视图
        titleView=(TextView) this.findViewById(R.id.pub_task_site_title);
        editField=(EditText)this.findViewById(R.id.pub_task_site_field);
        submitButton=(Button)this.findViewById(R.id.publish_task_site_button);
        // Tints the locate button with the shared SysBackgroundColor value.
        submitButton.setBackgroundColor(SysBackgroundColor.color);

        //不限拍摄地点选项
        RadioButton nolimit_btn=(RadioButton)this.findViewById(R.id.pub_task_site_nolimit_btn);
        //设置拍摄地点选项
        RadioButton set_btn=(RadioButton)this.findViewById(R.id.pub_task_site_set_btn);
        // Declared final so the set_btn listener can reveal it. It stays hidden until the user
        // chooses to set a location.
        final LinearLayout area=(LinearLayout) this.findViewById(R.id.pub_task_site_area);


        //设置输入标题
        titleView.setText("拍照地点");
        area.setVisibility(View.GONE);

        nolimit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Returns immediately with this fixed text and no lat/lng, so callers must not
                // expect coordinates in this case.
                bundle.putString("addr","不限制拍摄地点");
                intent.putExtras(bundle);
                PublishTaskSiteActivity.this.setResult(RESULT_OK,intent);
                PublishTaskSiteActivity.this.finish();
            }
        });

        set_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Only reveals the input area; nothing is returned until a geocode succeeds.
                area.setVisibility(View.VISIBLE);
            }
        });


        // The caller must supply addr. If it is the placeholder 必填 or the no-limit text, the field
        // is prefilled from the app's city plus area, or gets a hint when the app has no area. Any
        // other value is treated as a previously chosen address and shown as is.
        String startDateInfo=getIntent().getStringExtra("addr");
        //设置默认值
        if (startDateInfo.equals("必填")){
            if(app.getArea().equals("")){
                editField.setHint("请输入拍照地点或悬赏宣传中心点。");
            }
            else{
                // City and area are joined with no separator, as a single address string for
                // geocoding.
                editField.setText(app.getCity()+app.getArea());
            }

        }
        else if(!startDateInfo.equals("不限制拍摄地点")){
            editField.setText(startDateInfo);

        }
        else{
            if(app.getArea().equals("")){
                editField.setHint("请输入拍照地点或悬赏宣传中心点。");
            }
            else{
                editField.setText(app.getCity()+app.getArea());
            }

        }



        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Back returns RESULT_OK with an empty addr and no coordinates.
                bundle.putString("addr","");
                intent.putExtras(bundle);
                PublishTaskSiteActivity.this.setResult(RESULT_OK,intent);
                PublishTaskSiteActivity.this.finish();

            }
        });

        // Relabels the submit button as the locate action.
        submitButton.setText("定位");

        submitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Only the typed text is given as the address. The result arrives later through
                // onGetGeoCodeResult, not from this call.
                geoCoder
                        .geocode(new GeoCodeOption().city("").address(editField.getText().toString()));

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder created in onCreate before the activity is torn down.
        geoCoder.destroy();
        super.onDestroy();
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null result or any error code counts as failure; the screen stays open so the address
        // can be edited and retried.
        if (geoCodeResult == null
                || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
            Toast.makeText(PublishTaskSiteActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
        }
        else {
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            // Returns the field text as it reads when the result arrives, together with the
            // resolved latitude and longitude.
            bundle.putString("addr",editField.getText().toString());
            bundle.putDouble("lat",geoCodeResult.getLocation().latitude);
            bundle.putDouble("lng",geoCodeResult.getLocation().longitude);
            intent.putExtras(bundle);
            PublishTaskSiteActivity.this.setResult(RESULT_OK,intent);
            PublishTaskSiteActivity.this.finish();
        }

    }

    /**
     * Only forward geocoding is ever requested here, so this interface callback has nothing to do.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }
}
