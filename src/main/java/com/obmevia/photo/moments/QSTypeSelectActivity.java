/*
 * Shows a fixed list of publish types parsed from an embedded JSON string and returns the chosen
 * one to the caller. onCreate reads the preselected id from the "type" extra; loadTypeData then
 * fills the TopicList and the adapter, and refreshSelection finds the title for that id. Tapping a
 * row or the done button finishes with RESULT_OK, putting the id and title into the "type" and
 * "typeText" extras; the back button finishes without setting a result.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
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

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;

import java.util.ArrayList;
import java.util.List;

public class QSTypeSelectActivity extends Activity {

    private ListView mListView;
    private TypeAdapter adapter;
    private TopicList repository;

    /**
     * Id of the selected type; it is 0 when the intent has no "type" extra, and the adapter marks
     * the row whose id equals it.
     */
    private int type;
    /**
     * Title for the selected id; it stays empty if no loaded entry has that id, so the done button
     * would then return an empty typeText.
     */
    private String selectedTitle = "";
    private PhotoApplication app;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qstype_select);

        app = PhotoApplication.getInstance();
        mContext = this;

        type = getIntent().getIntExtra("type", 0);
        repository = new TopicList();
        initView();
        loadTypeData();
    }

    private void initView() {
    	LinearLayout returnButton = (LinearLayout)findViewById(R.id.moments_publish_place_return_btn);
    	returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	TextView doneButton = (TextView)findViewById(R.id.moments_publish_place_done);
    	doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
    	
        mListView = (ListView) findViewById(R.id.moments_publish_place_list);
        adapter = new TypeAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index maps straight into the repository list, the same list the adapter
                // was given, so the id is looked up by position.
                type = repository.getTopics().get(i).getId();
                selectedTitle = repository.getTopics().get(i).getTitle();
                adapter.notifyDataSetChanged();
                finishWithResult();
            }
        });
    }

    private void loadTypeData() {
        repository.clear();
        
        // The embedded list has three entries with ids 0, 5 and 3, so a row's position is not its
        // id.
        String text = "{\n" +
                "    \"classcount\": 3,\n" +
                "    \"list\": [\n" +
                "        {\n" +
                "            \"id\": 0,\n" +
                "            \"title\": \"\u56fe\u7247\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 5,\n" +
                "            \"title\": \"GIF\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 3,\n" +
                "            \"title\": \"\u94fe\u63a5\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        repository.readData(text);
        refreshSelection();
        mListView.setSelection(0);
    }

    /**
     * Compares type against every loaded id; with no match, selectedTitle keeps its earlier value.
     */
    private void refreshSelection() {
        adapter.setTypes(repository.getTopics());
        adapter.notifyDataSetChanged();
        for (Topic place : repository.getTopics()) {
            if (place.getId() == type) {
                selectedTitle = place.getTitle();
            }
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("typeText", selectedTitle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * getCount and bindItem read typeList, set through setTypes, instead of the ArrayAdapter's own
     * storage; resource id 0 is passed because getView inflates its own row layout.
     */
    private class TypeAdapter extends ArrayAdapter<Topic> {
        private List<Topic> typeList = new ArrayList<Topic>();
        private Context mContext;

        public TypeAdapter(Context context) {
            super(context, 0);
            this.mContext = context;
        }

        public void setTypes(List<Topic> place) {
            this.typeList = place;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the row view the ListView hands back and inflates a new one only when none is
            // given.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.moments_publish_place_item, null);
            }
            bindItem(view, i);
            return view;
        }

        private void bindItem(View itemView, int i) {
            TextView textView = (TextView) itemView.findViewById(R.id.text);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.select);
            textView.setText(typeList.get(i).getTitle());
            // The check image is shown only on the row whose id equals the activity's current
            // type; every other row hides it with GONE.
            if (type == typeList.get(i).getId()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
