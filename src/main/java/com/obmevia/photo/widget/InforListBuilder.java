/*
 * Builds a message list whose rows come from NewInforManager's list, with each NewInfor copied
 * into an InforItem and drawn by InforAdapter as content plus a formatted time. errorState and the
 * list size decide the empty-state header and the initial header, footer and selection. The
 * pull-to-refresh fetchData call requests the first page and lets the manager parse the reply
 * before calling refreshDone. onLoadMore requests from the manager's begin offset and then
 * rebuilds the rows through onDataFetched. The manager is the shared state: every rebuild reads
 * its current list.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewInfor;
import com.obmevia.photo.model.NewInforManager;
import com.obmevia.photo.util.FinalHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Builds a RefreshListView of messages from a NewInforManager and wires pull-to-refresh and
 * load-more to HTTP requests.
 */
public class InforListBuilder {
	private Context sContext = null;
	/**
	 * Set to 0 to show the network-error text on an empty list; any other value shows the
	 * no-messages text.
	 */
	private int errorState = 1;
	private PhotoApplication app = null;
	private NewInforManager inforManager = null;
	
	public InforListBuilder(Context context, PhotoApplication appL, int stat, NewInforManager inforManagerL) {
		this.sContext = context;
		this.app = appL;
		this.inforManager = inforManagerL;
		this.errorState = stat;
	}
	
	public RefreshListView buildListView() {
		final RefreshListView listView = new RefreshListView(InforListBuilder.this.sContext);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		List<NewInfor> inforList = inforManager.getList();
		// With no messages, an inflated header carries the empty-state text and row dividers are
		// hidden.
		if (inforList.size() == 0) {
			FrameLayout headerView = (FrameLayout) LayoutInflater.from(InforListBuilder.this.sContext).inflate(R.layout.none_task_content, null);
			listView.addHeaderView(headerView);
			TextView noneTextView = (TextView) headerView.findViewById(R.id.none_content_title);
			if (errorState == 0) {
				noneTextView.setText("网络错误，请检查网络设置。");
			} else {
				noneTextView.setText("你还没有消息");
			}
			listView.setDividerHeight(0);
		}
		final InforAdapter adapter = new InforAdapter(InforListBuilder.this.sContext);
		listView.setAdapter(adapter);
		adapter.clear();
		if (inforList.size() == 0) {
			listView.removeFooter();
		}
		// The threshold of 6 matches onDataFetched. Below it, the list drops its header, resets
		// its footer and starts at position 0; otherwise it starts at position 1.
		if (inforList.size() < 6) {
			listView.removeHeader();
			listView.resetFooter();
			listView.setSelection(0);
		} else {
			listView.setSelection(1);
		}
		for (int k = 0; k < inforList.size(); k++) {
			NewInfor inforItem = inforList.get(k);
			adapter.add(new InforItem(inforItem));
		}
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			
			@Override
			public Object fetchData() {
				String jsonUrl = "https://www.bounty.example/qz/il.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				String signedJsonUrl = InforListBuilder.this.app.buildSignedUrl(jsonUrl);
				FinalHttp fnHttp = FinalHttpUtils.getFinalHttp(InforListBuilder.this.sContext);
				fnHttp.addHeader("Cookie", InforListBuilder.this.app.getCookieJson());
				fnHttp.get(signedJsonUrl, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object info) {
						inforManager.readInfor((String) info);
						listView.refreshDone();
					}

					@Override
					public void onFailure(Throwable error, int errorNo, String strMsg) {
						listView.refreshFailed();
						Toast.makeText(sContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoading(long count, long current) {
					}
				});
				return null;
			}

			@Override
			public void onDataFetched(Object selectedObjects) {
				adapter.clear();
				List<NewInfor> inforList = inforManager.getList();
				for (int k = 0; k < inforList.size(); k++) {
					NewInfor inforItem = inforList.get(k);
					adapter.add(new InforItem(inforItem));
				}
				adapter.notifyDataSetChanged();
				listView.resetFooter();
				// The header is re-added once the list reaches 6 entries and has none; for
				// example, a refresh that grows the list from 4 to 8 adds it and moves the
				// selection to 1.
				if (inforList.size() >= 6 && listView.getHeaderViewsCount() == 0) {
					listView.addHeader();
					listView.setSelection(1);
				}
			}

			@Override
			public void onLoadMore() {
				String jsonUrl = "https://www.bounty.example/qz/il.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// The "b=0&" parameter is swapped for the manager's current offset; for example, a
				// begin of 16 gives "b=16&", while "s=16" stays unchanged.
				String replacedJsonUrl = jsonUrl.replaceAll("b=0&", "b=" + inforManager.begin + "&");
				String signedJsonUrl = InforListBuilder.this.app.buildSignedUrl(replacedJsonUrl);
				FinalHttp fnHttp = FinalHttpUtils.getFinalHttp(InforListBuilder.this.sContext);
				fnHttp.addHeader("Cookie", InforListBuilder.this.app.getCookieJson());
				fnHttp.get(signedJsonUrl, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object info) {
						inforManager.readInfor((String) info);
						onDataFetched(null);
					}

					@Override
					public void onFailure(Throwable error, int errorNo, String strMsg) {
						// Even on failure, the rows are rebuilt from whatever the manager holds
						// and the footer is reset.
						onDataFetched(null);
						Toast.makeText(sContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoading(long count, long current) {
					}
				});
			}
		});
		return listView;
	}
	
	/**
	 * The resource id passed to super is 0 because getView inflates infor_item itself and reuses
	 * convertView when one is given.
	 */
	public class InforAdapter extends ArrayAdapter<InforItem> {
		public InforAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(sContext).inflate(R.layout.infor_item, null);
			}
			
			String mcontent = this.getItem(position).content;
			int mcreated = this.getItem(position).created;
			// created is in seconds; multiplying by 1000L makes the product a long, so large
			// timestamps do not overflow int.
			Date createDate = new Date(mcreated * 1000L);
			String createDateStr = new SimpleDateFormat("yyyy-MM-dd HH: mm", Locale.getDefault()).format(createDate);
			
			TextView contentText = (TextView) convertView.findViewById(R.id.infor_item_content);
			TextView timeText = (TextView) convertView.findViewById(R.id.infor_item_time);
			contentText.setText(mcontent);
			timeText.setText(createDateStr);

			return convertView;
		}
	}
	
	/**
	 * A copy of a NewInfor's fields taken at construction; the adapter reads only content and
	 * created.
	 */
	private class InforItem {
		public int iid = 0;
		public String content = "";
		public int created = 0;
		public int stat = 0;
		public int tid = 0;
		public int type = 0;
		public InforItem(NewInfor inforItem) {
			this.iid = inforItem.getIid();
			this.content = inforItem.getContent();
			this.created = inforItem.getCreated();
			this.stat = inforItem.getStat();
			this.tid = inforItem.getTid();
			this.type = inforItem.getType();
		}
	}
}
