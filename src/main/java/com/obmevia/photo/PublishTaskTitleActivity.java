/*
 * Edits a reward title like the subject screen, but extends BaseActivity; it reads and returns the
 * same subject extra. Submit returns the typed text with RESULT_OK. The back button only finishes
 * without setting a result here, so, unlike the sibling screens, the caller gets no subject extra
 * on back.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

//悬赏标题
public class PublishTaskTitleActivity extends BaseActivity {
    private EditText editField=null;//输入框
    private EditText editArea=null;//多行输入框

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



        // Hides the multi-line area, leaving the single-line field for the title.
        editArea.setVisibility(View.GONE);


        //设置输入标题
        titleView.setText("悬赏标题");
        // Prefills from the caller's subject extra, the same key this screen returns.
        String subjectInfo=getIntent().getStringExtra("subject");
        editField.setText(subjectInfo);

        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets no result before finishing, so callers must handle a return without data.
                PublishTaskTitleActivity.this.finish();
            }
        });

        editField.setHint("请输入悬赏标题");

        submitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Sends the text exactly as typed, empty included, under subject.
                bundle.putString("subject",editField.getText().toString());
                intent.putExtras(bundle);
                PublishTaskTitleActivity.this.setResult(RESULT_OK,intent);
                PublishTaskTitleActivity.this.finish();

            }
        });


    }

    @Override
    public void finish() {
        super.finish();
        // Keeps the same exit slide on both back and submit.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }




}
