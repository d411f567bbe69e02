/*
 * Single-line input screen for the task count. It reuses the shared publish_task_input layout with
 * the multi-line area hidden, prefills the number field from the "count" extra and returns the
 * entry under "count" with RESULT_OK. The back row also returns RESULT_OK but with an empty
 * string, which PublishTaskContentActivity2 treats as no change.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PublishTaskCountActivity extends Activity {
	private EditText inputField = null;
	private EditText inputArea = null;
	private Button inputButton = null;
	
	private TextView inputTitle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_task_input); 
		// 返回按钮
		LinearLayout inputBack = (LinearLayout) findViewById(R.id.publish_task_input_return_btn);
		
		inputTitle = (TextView) findViewById(R.id.publish_task_input_title);
		
		// 输入框
		inputField = (EditText) findViewById(R.id.publish_task_input_field); 
		// 输入框
		inputArea = (EditText) findViewById(R.id.publish_task_input_area); 
		//按钮点击
		inputButton = (Button) findViewById(R.id.publish_task_input_button);
		inputArea.setVisibility(View.GONE);
		inputTitle.setText("悬赏张数");
		String count = getIntent().getStringExtra("count");
		// A missing extra passes null, which leaves the field empty.
		inputField.setText(count);
		
		
		inputBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("count", "");
				intent.putExtras(bundle);
				PublishTaskCountActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		inputField.setHint("请输入悬赏张数");
		// Numeric keyboard; the text is still returned as an unparsed string.
		inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		inputButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Sent exactly as typed, even when empty.
				bundle.putString("count",inputField.getText().toString());
				intent.putExtras(bundle);
				PublishTaskCountActivity.this.setResult(RESULT_OK, intent);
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
