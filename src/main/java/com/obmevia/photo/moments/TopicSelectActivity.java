/*
 * Lets the user pick topics from a grid loaded from the server and returns the chosen ones to the
 * caller under the "types" extra, the same key the initial selection is read from. The grid
 * adapter reads the typeList field and selectedTopics on every call, so toggling a cell or
 * swapping in the downloaded list only needs notifyDataSetChanged. Until the download succeeds,
 * typeList is an empty list and the grid shows nothing. A failed request only shows a toast.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

public class TopicSelectActivity extends Activity {

    private Context mContext;
    private PhotoApplication app;
    private List<Topic> selectedTopics;
    private List<Topic> typeList;
    private TopicList topicStore;
    private int normalBackground;
    private int selectedBackground;
    private TopicAdapter adapter;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_select);
        app = PhotoApplication.getInstance();
        mContext = this;

        // Preselected topics come from the caller; without the extra, the selection starts empty.
        selectedTopics = getIntent().getParcelableArrayListExtra("types");
        if (selectedTopics == null) {
            selectedTopics = new ArrayList<>();
        }
        topicStore = new TopicList();
        typeList = new ArrayList<>();
        // Resource ids of the backgrounds for unselected and selected cells, applied in bindView.
        normalBackground = R.drawable.bg_cornerrect_topic_item_n;
        selectedBackground = R.drawable.bg_cornerrect_topic_item_s;

        initView();
        loadTopics();
    }

    private void initView() {
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.topic_select_return_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView done = (TextView) findViewById(R.id.topic_select_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });

        gridView = (GridView) findViewById(R.id.topic_select_list);
        adapter = new TopicAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Toggles membership. contains and remove use Topic.equals, so a topic passed in
                // by the caller and one downloaded here match only if that method treats them as
                // equal.
                Topic topic = typeList.get(position);
                if (selectedTopics.contains(topic)) {
                    selectedTopics.remove(topic);
                } else {
                    selectedTopics.add(topic);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void loadTopics() {

        // Sends the app's cookie as a header, then replaces the stored topics with the "topic"
        // array of the response.
        FinalHttp httpclient = FinalHttpUtils.getFinalHttp(mContext);
        httpclient.addHeader("Cookie", app.getCookieJson());
        String url = "https://www.api.example/qz/topic.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        httpclient.get(url,
                new net.tsz.afinal.http.AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        // Clearing first stops topics from a previous response from piling up with
                        // the new ones.
                        topicStore.clear();
                        topicStore.readList(t, "topic");
                        onTopicsLoaded();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                });

    }

    private void onTopicsLoaded() {
        // Reassigns typeList rather than copying into it; the adapter keeps no list of its own, so
        // it sees the new one at once.
        typeList = topicStore.getTopics();
        adapter.notifyDataSetChanged();
    }

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(final int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The topic id serves as the item id passed to click listeners.
            return typeList.get(position).getId();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView = convertView;
            // Inflates a cell only when the grid gives no recycled view; recycled cells reuse the
            // holder stored in their tag.
            if (rowView == null) {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.topic_list_item, null);
                viewHolder = createHolder(rowView);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            bindView(viewHolder, position);
            return rowView;
        }

        private void bindView(final ViewHolder holder, int position) {
            Topic topic = typeList.get(position);

            holder.text.setText("#" + topic.getTitle() + "#");
            // The background is set in both branches because a recycled cell may still carry the
            // background of the topic it showed before.
            if (selectedTopics.contains(topic)) {
                holder.text.setBackgroundResource(selectedBackground);
            } else {
                holder.text.setBackgroundResource(normalBackground);
            }
        }


        ViewHolder createHolder(View parent) {
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) parent.findViewById(R.id.text);
            return holder;
        }

        class ViewHolder {
            TextView text;

        }
    }


    private void submitSelection() {
        Intent intent = new Intent();
        // The cast holds because selectedTopics is an ArrayList in every case here, either from
        // the intent extra or created in onCreate.
        intent.putParcelableArrayListExtra("types", (ArrayList<? extends Parcelable>) selectedTopics);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
