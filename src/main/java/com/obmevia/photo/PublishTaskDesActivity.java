/*
 * Input screen for the task description on the shared publish_task_input layout, but here the
 * single-line field is hidden and the multi-line area is used. The top bar and the button are
 * tinted with SysBackgroundColor.color. The text arrives and leaves under the "des" key with
 * RESULT_OK, and the back row returns an empty string instead.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.util.SysBackgroundColor;

public class PublishTaskDesActivity extends Activity  {
	private EditText inputField = null;
	private EditText inputArea = null;
	private Button inputButton = null;
	
	private TextView inputTitle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_task_input); 
		//单色调整
		RelativeLayout bgColor=(RelativeLayout) findViewById(R.id.city_choice_topbar);
		// The static colour is read once here, so a later change to it does not recolour a screen
		// that is already open.
		bgColor.setBackgroundColor(SysBackgroundColor.color);
		// 返回按钮
		LinearLayout inputBack = (LinearLayout) findViewById(R.id.publish_task_input_return_btn);
		
		inputTitle = (TextView) findViewById(R.id.publish_task_input_title);
		
		// 输入框
		inputField = (EditText) findViewById(R.id.publish_task_input_field); 
		// 输入框
		inputArea = (EditText) findViewById(R.id.publish_task_input_area); 
		//按钮点击
		inputButton = (Button) findViewById(R.id.publish_task_input_button);
		//单色调整
		inputButton.setBackgroundColor(SysBackgroundColor.color);
		// The reverse of the count and day screens: the area stays and the field is hidden.
		inputField.setVisibility(View.GONE);
		inputTitle.setText("悬赏描述");
		String des = getIntent().getStringExtra("des");
		// A missing extra passes null, which leaves the area empty.
		inputArea.setText(des);
		
		
		inputBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("des", "");
				intent.putExtras(bundle);
				PublishTaskDesActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		inputArea.setHint("请输入悬赏描述");
		
		inputButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Returned unchanged, line breaks included; empty text is sent as well.
				bundle.putString("des",inputArea.getText().toString());
				intent.putExtras(bundle);
				PublishTaskDesActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
