/*
 * Shows one numeric field, filled in from the "code" extra of the launching intent, and returns
 * its text under the same "code" key when the submit button is pressed. The return control instead
 * answers with the literal "empty", also as RESULT_OK, so the caller can tell the two exits apart
 * only by the value and not by the result code. Both paths close through the overridden finish,
 * which plays the custom exit animation.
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

public class PublishTaskCodeActivity extends Activity {
	private EditText codeField = null;
	private EditText hiddenField = null;
	private Button submitButton = null;
	private TextView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_task_input);

		LinearLayout returnBtn = (LinearLayout) this.findViewById(R.id.publish_task_input_return_btn);
		titleView = (TextView) this.findViewById(R.id.publish_task_input_title);
		codeField = (EditText) this.findViewById(R.id.publish_task_input_field);
		hiddenField = (EditText) this.findViewById(R.id.publish_task_input_area);
		submitButton = (Button) this.findViewById(R.id.publish_task_input_button);
		// The shared layout also holds a multi-line input that this screen does not use, so it is
		// hidden.
		hiddenField.setVisibility(View.GONE);

		titleView.setText("认证码");

		Intent intent = this.getIntent();
		String code = intent.getStringExtra("code");
		// A missing "code" extra gives null here, which leaves the field empty.
		codeField.setText(code);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("code", "empty");
				data.putExtras(bundle);
				PublishTaskCodeActivity.this.setResult(RESULT_OK, data);
				PublishTaskCodeActivity.this.finish();
			}
		});

		codeField.setHint("请输入认证码");
		// The number input type makes the soft keyboard offer digits for the code.
		codeField.setInputType(InputType.TYPE_CLASS_NUMBER);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("code", codeField.getText().toString());
				data.putExtras(bundle);
				PublishTaskCodeActivity.this.setResult(RESULT_OK, data);
				PublishTaskCodeActivity.this.finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set right after super.finish so it replaces the default exit animation
		// for this close.
		this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
