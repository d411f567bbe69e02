/*
 * Lets the user pick a reward type from the goal titles read through GoalDb and returns the choice
 * to the calling activity under the goal extra. onCreate hides the text inputs and submit button
 * of the shared publish_task_input layout, leaving only the list, which it fills from
 * getGoalTitles. getGoalTitles also stores the titles in goalTitles so the click handler can map a
 * row position back to its title. A row click or the return button sets RESULT_OK and finishes,
 * and the return button sends an empty goal.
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

import com.obmevia.photo.model.Goal;
import com.obmevia.photo.model.GoalDb;

import java.util.ArrayList;
import java.util.List;

//悬赏类型
public class PublishTaskGoalActivity extends Activity {
    private EditText editField=null;//输入框
    private EditText editArea=null;//多行输入框
    private ListView listView=null;//跟随目标列表

    private Button submitButton =null;//提交按钮
    private TextView titleView=null;//标题视图

    /**
     * Built in onCreate before the adapter is filled, because getGoalTitles queries through it.
     */
    private  GoalDb goalDb=null;//跟拍目标数据库查询

    private PhotoApplication app=null;

   //跟随目标候选名
    private List<String>goalTitles=null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.publish_task_input);

        app=(PhotoApplication)getApplication();
        goalDb=new GoalDb(PublishTaskGoalActivity.this);

        //返回按钮
        LinearLayout returnBtn=(LinearLayout) this.findViewById(R.id.publish_task_input_return_btn);

        //标题视图
        titleView=(TextView) this.findViewById(R.id.publish_task_input_title);
        editField=(EditText)this.findViewById(R.id.publish_task_input_field);
        editArea=(EditText)this.findViewById(R.id.publish_task_input_area);
        submitButton=(Button)this.findViewById(R.id.publish_task_input_button);
        listView=(ListView)this.findViewById(R.id.publish_task_input_list);



        // The layout is shared with the other publish-task screens, so this screen turns off the
        // inputs and keeps only the list.
        editArea.setVisibility(View.GONE);
        editField.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        //设置输入标题
        titleView.setText("悬赏类型");


        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Back still reports RESULT_OK, so the caller can tell a cancel apart only by the
                // empty goal string.
                bundle.putString("goal","");
                intent.putExtras(bundle);
                PublishTaskGoalActivity.this.setResult(RESULT_OK,intent);
                PublishTaskGoalActivity.this.finish();
            }
        });


        //为listView设置数组适配器
        listView.setAdapter(new ArrayAdapter(PublishTaskGoalActivity.this,R.layout.type_select_item,getGoalTitles()));

        //注册item点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // The position indexes goalTitles directly. This holds because the adapter was
                // built from that same list, in the same order.
                bundle.putString("goal",goalTitles.get(position));
                intent.putExtras(bundle);
                PublishTaskGoalActivity.this.setResult(RESULT_OK,intent);
                PublishTaskGoalActivity.this.finish();
            }
        });

    }

    /**
     * 获取所有跟随目标
     */
    private List<String> getGoalTitles(){
        // Rebuilds the field on each call. The click handler reads this field, so it must stay the
        // same list that is handed to the adapter.
        goalTitles=new ArrayList<String>();

        List<Goal> goalList=new ArrayList<Goal>();
        goalList=goalDb.getGoal();

        // One title per Goal in query order, so row i shows goal i. An empty query result gives a
        // list with no rows.
        for(int i=0;i<goalList.size();i++){

           goalTitles.add(goalList.get(i).getTitle());

        }
        return goalTitles;
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, so back and row clicks both play the same
        // out_to_left/out_to_right transition.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);

    }




}
