/*
 * Lets the user pick one reward-request type from a list fetched from the server and returns the
 * choice to the caller. The initial id comes from the "type" extra. Once the topics arrive, the
 * adapter shows them with a check mark on the row whose id equals type, and typeText takes that
 * topic's title. Tapping a row or the done button calls returnResult, which sends "type" and
 * "typeText" back with RESULT_OK and closes the screen.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 求赏类型选择界面
 */
public class QzqQiushangTypeSelectAvtivity extends BaseActivity {

	private PhotoApplication app;
	private Context mContext;

	private ListView mListView;

	private TypeListAdapter adapter;

	/**
	 * Id of the chosen type, 0 by default; bindView compares each row against it.
	 */
	private int type;

	/**
	 * Stays empty if no loaded topic has the chosen id, and is returned that way.
	 */
	private String typeText = "";

	private TopicList typeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qzq_qiushang_type_select);

		app = PhotoApplication.getInstance();
		mContext = this;

		type = getIntent().getIntExtra("type", 0);

		typeManager = new TopicList();

		// The list and adapter must exist before loading, because the success callback hands the
		// topics to the adapter.
		initView();

		loadTypes();
	}

	private void initView() {

		final LinearLayout qsTypeSelectReturnView = (LinearLayout) findViewById(R.id.moments_publish_place_return_btn);
		qsTypeSelectReturnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final TextView qsTypeSelectDone = (TextView) findViewById(R.id.moments_publish_place_done);
		qsTypeSelectDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});

		mListView = (ListView) findViewById(R.id.moments_publish_place_list);
		adapter = new TypeListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions match typeManager's list because the adapter was given that same
				// list in onTypesLoaded.
				type = typeManager.getTopics().get(position).getId();
				typeText = typeManager.getTopics().get(position).getTitle();
				// Redraws the check mark on the tapped row before returnResult closes the screen.
				adapter.notifyDataSetChanged();
				returnResult();
			}
		});
	}

	private void loadTypes() {
		String url = "https://www.service.example/qz60/sclass.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				// Cleared first so that a repeated load replaces the topics instead of appending.
				typeManager.clear();
				// The response body is read as a string of topic data.
				typeManager.readData((String)o);
				onTypesLoaded();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the list stays empty, and done returns the initial type with an empty
				// typeText.
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void onTypesLoaded() {
		adapter.setTypes(typeManager.getTopics());
		adapter.notifyDataSetChanged();

		// There is no break, so if several topics share the id, the last title wins.
		for (Topic item : typeManager.getTopics()) {
			if (item.getId() == type) {
				typeText = item.getTitle();
			}
		}
	}

	private class TypeListAdapter extends ArrayAdapter<Topic> {

		/**
		 * Empty until setTypes, so the list shows no rows before loading.
		 */
		private List<Topic> typeList = new ArrayList<>();

		private Context mContext;

		public TypeListAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout and getCount is
			// overridden.
			super(context, 0);
			mContext = context;
		}

		public void setTypes(List<Topic> typeList) {
			// Keeps the given list itself, so the adapter reads typeManager's list directly.
			this.typeList = typeList;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound rather than inflated again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.moments_publish_place_item, null);
			}
			bindView(convertView, position);
			return convertView;
		}

		private void bindView(View view, int position) {
			TextView itemText = (TextView) view.findViewById(R.id.text);
			ImageView itemSelect = (ImageView) view.findViewById(R.id.select);
			itemText.setText(typeList.get(position).getTitle());
			// Reads the activity's type field, so changing type and calling notifyDataSetChanged
			// moves the check mark.
			if (type == typeList.get(position).getId()) {
				itemSelect.setVisibility(View.VISIBLE);
			} else {
				itemSelect.setVisibility(View.GONE);
			}
		}
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putExtra("type", type);
		data.putExtra("typeText", typeText);
		// The result is set before finish so the caller receives it.
		setResult(RESULT_OK, data);
		finish();
	}
}
