package com.obmevia.photo.ui.pub;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmevia.photo.ui.base.BaseActivity;

/**
 * Sets how many people a task takes: shows the "num" it was given and returns the typed number
 * as "people".
 */
public class PeopleSetActivity extends BaseActivity {
    private EditText numEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        numEt = new EditText(this);
        numEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        numEt.setHint("人数");
        String num = getIntent().getStringExtra("num");
        if (!TextUtils.isEmpty(num)) {
            numEt.setText(num);
        }
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("people", numEt.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        root.addView(numEt);
        root.addView(done);
        setContentView(root);
    }
}
