/*
 * Shows a fixed list of four reward categories and returns the chosen one to the calling activity
 * as the "type" string extra, then closes with a slide animation. onCreate hides the layout's text
 * inputs and submit button so only the list shows. getTypeItems supplies the row labels, and the
 * click listener maps the row position back to a shorter label. The return button also finishes
 * with RESULT_OK but puts an empty "type", so the caller must treat "" as no choice.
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

import java.util.ArrayList;
import java.util.List;

public class PublishTaskTypeActivity extends Activity {

	private EditText inputField = null;
	private EditText inputArea = null;
	private ListView typeList = null;
	private Button submitButton = null;
	private TextView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_task_input);
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.publish_task_input_return_btn);
		titleView = (TextView) findViewById(R.id.publish_task_input_title);
		inputField = (EditText) findViewById(R.id.publish_task_input_field);
		inputArea = (EditText) findViewById(R.id.publish_task_input_area);
		submitButton = (Button) findViewById(R.id.publish_task_input_button);
		typeList = (ListView) findViewById(R.id.publish_task_input_list);

		// The layout also carries input fields and a button; they are hidden here so that only the
		// category list is visible and tappable.
		inputArea.setVisibility(View.GONE);
		inputField.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		typeList.setVisibility(View.VISIBLE);

		titleView.setText("悬赏分类");
		Intent currentIntent = getIntent();
		String type = currentIntent.getStringExtra("type");
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Going back still reports RESULT_OK, so an empty "type" is the only sign that
				// nothing was picked.
				Intent intent = new Intent();
				Bundle edittextbundle = new Bundle();
				edittextbundle
						.putString("type", "");
				intent.putExtras(edittextbundle);
				PublishTaskTypeActivity.this.setResult(RESULT_OK,
						intent);
				finish();
			}

		});
		ArrayAdapter adapter = new ArrayAdapter(PublishTaskTypeActivity.this,
				R.layout.type_select_item, getTypeItems());
		typeList.setAdapter(adapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle edittextbundle = new Bundle();
				// Position counts rows in getTypeItems order; for example, tapping the second row
				// gives position 1 and returns "了解，让知道的人感兴趣". A position outside 0 to 3 returns a
				// bundle with no "type".
				if (arg2 == 0) {
					edittextbundle.putString("type", "邂逅，让不知道的人知道");
				}
				if (arg2 == 1) {
					edittextbundle.putString("type", "了解，让知道的人感兴趣");
				}
				if (arg2 == 2) {
					edittextbundle.putString("type", "尝试，让感兴趣的人来尝试");
				}
				if (arg2 == 3) {
					edittextbundle.putString("type", "认可，让尝试过的人为您喝彩");
				}
				intent.putExtras(edittextbundle);
				PublishTaskTypeActivity.this.setResult(RESULT_OK,
						intent);
				finish();

			}

		});
	}

	/**
	 * Row order here must stay in step with the position checks in the click listener, since only
	 * the index links a displayed label to the returned string.
	 */
	private List<String> getTypeItems() {
		List<String> items = new ArrayList<String>();
		items.add("邂逅    （广撒网，让不知道的人知道） ");
		items.add("了解    （一次筛选，让知道的人感兴趣） ");
		items.add("尝试    （二次筛选，让感兴趣的人来尝试）");
		items.add("认可    （三次筛选，让尝试过的人为您喝彩） ");

		return items;
	}

	@Override
	public void finish() {
		// Both the return button and a list pick end here, so every exit uses the same slide
		// animation.
		super.finish();
		this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
