/*
 * Edits a single title string and returns it to the caller. The screen reuses the generic input
 * layout, hides its second field, and prefills the first from the "subject" extra. Submitting
 * returns the text under "subject" with RESULT_OK. The back control finishes without setting a
 * result, so the caller gets the default canceled result.
 */
package com.obmevia.photo.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;

public class PublishQSTitleActivity extends BaseActivity {

    private EditText subjectInput = null;
    private EditText areaInput = null;
    private Button submitButton = null;
    private TextView titleView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_task_input);
        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.publish_task_input_return_btn);
        titleView = (TextView) findViewById(R.id.publish_task_input_title);
        subjectInput = (EditText) findViewById(R.id.publish_task_input_field);
        areaInput = (EditText) findViewById(R.id.publish_task_input_area);
        submitButton = (Button) findViewById(R.id.publish_task_input_button);
        areaInput.setVisibility(View.GONE);
        titleView.setText("求赏标题");
        String subject = this.getIntent().getStringExtra("subject");
        subjectInput.setText(subject);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });

        subjectInput.setHint("请输入求赏标题");
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // The text is returned as typed, including an empty string.
                bundle.putString("subject", subjectInput.getText().toString());
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_to_left,
                R.anim.out_to_right);
    }
}
