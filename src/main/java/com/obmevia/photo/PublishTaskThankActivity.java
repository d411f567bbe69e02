/*
 * Edits a thank-you message for sponsors using the multi-line area of the shared layout; the
 * single-line field is hidden. The area is prefilled from the thank extra. Submit returns its text
 * under thank, and back returns an empty thank; both use RESULT_OK.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

//求赞助感谢语
public class PublishTaskThankActivity extends Activity{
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

         // The multi-line area is used because a thank-you message can span several lines.
         editField.setVisibility(View.GONE);


        //设置输入标题
        titleView.setText("求赞助感谢语");

        String startDateInfo=getIntent().getStringExtra("thank");
        // Prefills the area with the caller's current message so it can be edited.
        editArea.setText(startDateInfo);

        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Back still reports RESULT_OK, so an empty thank string is how a cancel reaches
                // the caller.
                bundle.putString("thank","");
                intent.putExtras(bundle);
                PublishTaskThankActivity.this.setResult(RESULT_OK,intent);
                PublishTaskThankActivity.this.finish();

            }
        });

        editField.setHint("请输入求赞助感谢语");
        editField.setInputType(InputType.TYPE_CLASS_NUMBER);





        submitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Reads from the area, not the field, and sends the text exactly as typed.
                bundle.putString("thank",editArea.getText().toString());
                intent.putExtras(bundle);
                PublishTaskThankActivity.this.setResult(RESULT_OK,intent);
                PublishTaskThankActivity.this.finish();



            }
        });


    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same exit slide as the other publish screens.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }




}
