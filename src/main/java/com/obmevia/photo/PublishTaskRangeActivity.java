/*
 * Offers a fixed list of broadcast ranges for a reward and returns the text of the tapped row
 * under the range extra. onCreate shows only the list of the shared input layout and fills it from
 * getRangeOptions. Both a row click and the back button finish with RESULT_OK; back sends an empty
 * range. Unlike the goal screen, no list is kept in a field, because the chosen value is read back
 * from the clicked view itself.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//广播范围
public class PublishTaskRangeActivity extends Activity{
    private EditText editField=null;//输入框
    private EditText editArea=null;//多行输入框
    private ListView listView=null;//广播范围列表

    private Button submitButton =null;//提交按钮
    private TextView titleView=null;//标题视图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.publish_task_input);

        //返回按钮
        LinearLayout returnBtn=(LinearLayout) this.findViewById(R.id.publish_task_input_return_btn);

        //标题视图
        titleView=(TextView) this.findViewById(R.id.publish_task_input_title);
        editField=(EditText)this.findViewById(R.id.publish_task_input_field);
        editArea=(EditText)this.findViewById(R.id.publish_task_input_area);
        submitButton=(Button)this.findViewById(R.id.publish_task_input_button);
        listView=(ListView)this.findViewById(R.id.publish_task_input_list);



        // Hides the text inputs and the submit button; choosing a row is the only way to send a
        // value.
        editArea.setVisibility(View.GONE);
        editField.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        //设置输入标题
        titleView.setText("悬赏广播范围");
        String startDateInfo=getIntent().getStringExtra("range");

        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Back still reports RESULT_OK, so an empty range is how the caller sees a cancel.
                bundle.putString("range","");
                intent.putExtras(bundle);
                PublishTaskRangeActivity.this.setResult(RESULT_OK,intent);
                PublishTaskRangeActivity.this.finish();
            }
        });


        //为listView设置数组适配器
        listView.setAdapter(new ArrayAdapter(PublishTaskRangeActivity.this,R.layout.type_select_item,getRangeOptions()));

        //注册item点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Takes the label from the clicked row view, which relies on each type_select_item
                // row being a TextView, or the cast throws. For example, tapping the third row
                // returns the 1000-metre option text exactly as displayed.
                bundle.putString("range",((TextView)view).getText().toString());
                intent.putExtras(bundle);
                PublishTaskRangeActivity.this.setResult(RESULT_OK,intent);
                PublishTaskRangeActivity.this.finish();
            }
        });

    }

    /**
     * 获取广播范围
     */
    private List<String> getRangeOptions(){
        // Five options in display order: nationwide, whole city, then nearby 1000, 2000 and 3000
        // metres. A new list is built on each call.
        List<String> rangeOptions=new ArrayList<String>();
        rangeOptions.add("全国 ");

        rangeOptions.add("全城");

        rangeOptions.add("附近1000米");

        rangeOptions.add("附近2000米");

        rangeOptions.add("附近3000米");




        return rangeOptions;
    }


    @Override
    public void finish() {
        super.finish();
        // Gives every exit the same slide transition as the sibling publish screens.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);

    }


}
