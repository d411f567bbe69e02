/*
 * Edits the reward unit price in the single-line field of the shared input layout and returns it
 * under the price extra. The field is prefilled from the caller's price extra. Submit parses the
 * text as a double and refuses values below 0.1 with a toast near the top, leaving the screen
 * open. Otherwise it returns the text exactly as typed. Back returns RESULT_OK with an empty
 * price.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//发布悬赏费用
public class PublishTaskPriceActivity extends Activity{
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

        editArea.setVisibility(View.GONE);


        //设置输入标题
        titleView.setText("悬赏单价");
        // Prefills with whatever the caller passed under price, so an earlier entry can be edited.
        String startDateInfo=getIntent().getStringExtra("price");
        editField.setText(startDateInfo);

        //返回时的监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("price","");
                intent.putExtras(bundle);
                PublishTaskPriceActivity.this.setResult(RESULT_OK,intent);
                PublishTaskPriceActivity.this.finish();

            }
        });

        editField.setHint("请输入悬赏单价，最低不低于0.1");
        // Number keyboard with the decimal point allowed; the parse below still handles any text
        // that is not a valid number.
        editField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);


        submitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Double tag=0.0;

                Double price;
                try {
                    // Empty text and unparsable text both become 0.0, so they fall into the
                    // refusal branch. For example, 0.05 and abc both show the toast, while 0.1
                    // passes because 0.1 < 0.1 is false.
                    price=editField.getText().toString().equals("")?0.0:Double.parseDouble(editField.getText().toString());
                } catch (NumberFormatException e) {
                    price=0.0;
                }

                if (price<0.1){
                    Toast toast=Toast.makeText(PublishTaskPriceActivity.this,"悬赏单价不能低于0.1", Toast.LENGTH_LONG);
                    // Places the toast at the top, 100 pixels down, instead of the default
                    // position.
                    toast.setGravity(Gravity.TOP, 0, 100);
                    toast.show();
                }
                else {
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    // The raw text, not the parsed double, is returned, so typing 1.50 gives the
                    // caller 1.50 rather than 1.5.
                    bundle.putString("price",editField.getText().toString());
                    intent.putExtras(bundle);
                    PublishTaskPriceActivity.this.setResult(RESULT_OK,intent);
                    PublishTaskPriceActivity.this.finish();

                }
            }
        });


    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same exit animation for both submit and back.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }


}
