/*
 * Edits a reward title in the single-line field of the shared input layout, prefilled from the
 * caller's subject extra. Submit returns whatever text is present, even none, under subject with
 * RESULT_OK. Back returns RESULT_OK with an empty subject. The multi-line area is hidden because a
 * title is one line.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

//悬赏标题
public class PublishTaskSubjectActivity extends Activity{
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



        // Only the single-line field and the submit button remain visible.
        editArea.setVisibility(View.GONE);


        //设置输入标题
        titleView.setText("悬赏标题");
        // Prefills with the caller's current subject so it can be edited rather than retyped.
        String subjectInfo=getIntent().getStringExtra("subject");
        editField.setText(subjectInfo);

        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Back still reports RESULT_OK, so the caller can tell a cancel apart only by the
                // empty subject.
                bundle.putString("subject","");
                intent.putExtras(bundle);
                PublishTaskSubjectActivity.this.setResult(RESULT_OK,intent);
                PublishTaskSubjectActivity.this.finish();

            }
        });

        editField.setHint("请输入悬赏标题");



        submitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Sends the text exactly as typed; no trimming or length limit is applied here.
                bundle.putString("subject",editField.getText().toString());
                intent.putExtras(bundle);
                PublishTaskSubjectActivity.this.setResult(RESULT_OK,intent);
                PublishTaskSubjectActivity.this.finish();

            }
        });


    }

    @Override
    public void finish() {
        super.finish();
        // Keeps the same exit slide as the sibling publish screens on both paths.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }




}
