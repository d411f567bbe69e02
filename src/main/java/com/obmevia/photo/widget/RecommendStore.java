/*
 * Builds a pull-to-refresh list of tasks shown two per row, and the TaskManager shared with the
 * application is the only source of rows. buildList fills the list once from
 * taskStore.getTaskByPri(sortOrder), then wires a refresh listener. Pull-to-refresh and load-more
 * both send a GET request with the same query parameters and hand the response text to taskStore.
 * The rows are then rebuilt from the store. PhotoRowAdapter inflates and recycles two-cell rows,
 * bindRow sizes and fills them from the view width and height, and tapping a picture posts the
 * tapped task to the supplied Handler.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.loader.core.ImageDisplayer;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.DipPxUtils;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

// 商家列表是从任务的"pri"字段，排序的
public class RecommendStore {
	private TaskManager taskStore;
	/**
	 * Width and height arrive through the constructor and drive every cell size in bindRow: a cell
	 * is half the width and 420/1850 of the height.
	 */
	private int width;
	private int height;
	private Context context;
	/**
	 * Sent as the sort parameter and used as the key for getTaskByPri, so the request and the
	 * local reading use the same ordering.
	 */
	private int sortOrder = 0;
	/**
	 * Added to request URLs as goal only when above zero; zero leaves the parameter out.
	 */
	private int goal = 0;
	/**
	 * Sent as the his parameter, but only while app.selectedTab equals 10.
	 */
	private int history = 0;
	private PhotoApplication app;

	/**
	 * Receives the message from postTaskMessage when a picture is tapped.
	 */
	private Handler handler;

	public RecommendStore(Context context, PhotoApplication app, int width, int height,
						  int sort_order, int goal, View topSpace,
						  int history, Handler m_handler) {
		this.app = app;
		this.context = context;
		this.width = width;
		this.height = height;
		// The store comes from the application, so data read in here is shared with other users of
		// the same TaskManager.
		this.taskStore = this.app.getTaskManager();
		this.sortOrder = sort_order;
		this.goal = goal;
		this.history = history;
		this.handler = m_handler;
	}

	/**
	 * topSpace and bottomSpace are optional; null skips adding that header or footer.
	 */
	public RefreshListView buildList(View topSpace, View bottomSpace) {
		// 使用刷新组件
		RefreshListView shopBusinessList = new RefreshListView(context);
		PhotoRowAdapter photoRowAdapter = new PhotoRowAdapter(context);

		if (topSpace != null) {
			shopBusinessList.addHeaderView(topSpace);
		}

		if (bottomSpace != null) {
			shopBusinessList.addFooterView(bottomSpace);
		}
		shopBusinessList.setAdapter(photoRowAdapter);
		shopBusinessList.setDividerHeight(0);
		shopBusinessList.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Clears the adapter so the rows below reflect only the store's current contents.
		photoRowAdapter.clear();

		List<NewTask> tasks = taskStore.getTaskByPri(sortOrder);
		// Two tasks per row, rounded up: 5 tasks give ceil(2.5) = 3 rows, and the last row has
		// index 4 on the left and no right task.
		int item_num = (int) Math.ceil((float) tasks.size() / 2);
		// With fewer than two rows (0 to 2 tasks) the list's header is removed and its footer
		// reset.
		if (item_num < 2) {
			shopBusinessList.removeHeader();
			shopBusinessList.resetFooter();
		}
		for (int i = 0; i < item_num; i++) {

			NewTask taskLeft = null;
			NewTask taskRight = null;
			// The bounds checks leave taskRight null on the last row when the task count is odd;
			// bindRow hides a null cell.
			if (i * 2 < tasks.size())
				taskLeft = tasks.get(i * 2);
			if (i * 2 + 1 < tasks.size())
				taskRight = tasks.get(i * 2 + 1);
			PhotoRowItem photoRowItem = new PhotoRowItem(taskLeft, taskRight);
			photoRowAdapter.add(photoRowItem);
		}

		shopBusinessList
				.setOnRefreshListener(new RefreshListView.RefreshListener() {
					@Override
					public Object fetchData() {
						String url = "https://www.taskboard.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						// The same query is built here and in onLoadMore: base URL, his only on
						// tab 10, city parameters from buildCityUrl, then sort and an optional
						// goal.
						if (app.selectedTab == 10) {
							url = url + "&his=" + history;
						}
						url = app.buildCityUrl(url);
							url+="&sort="+sortOrder;
						if (goal > 0) {
							url+="&goal="+goal;
						}

						FinalHttp f = FinalHttpUtils.getFinalHttp(context);
						// Each request carries the application's cookie text in the Cookie header.
						f.addHeader("Cookie", app.getCookieJson());
						f.get(url, new AjaxCallBack<Object>() {

							@Override
							public void onLoading(long count, long current) {
							}

							@Override
							public void onSuccess(Object t) {
								// A pull-to-refresh passes 0 as the second argument to readtask,
								// while load-more passes taskStore.begin.
								taskStore.readtask((String) t, 0, 0);
								shopBusinessList.refreshDone();
							}

							@Override
							public void onStart() {
								// 开始http请求的时候回调
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								// On failure the list leaves its refreshing state through
								// refreshFailed and a toast tells the user that the network
								// failed.
								shopBusinessList.refreshFailed();

								Toast.makeText(context,
										"网络故障，请检查网络设置!", Toast.LENGTH_LONG)
										.show();
							}
						});
						// The request is asynchronous, so nothing is returned here; the callbacks
						// above report the result.
						return null;
					}

					@Override
					public void onDataFetched(Object data) {

						// Rebuilds every row from the store, using the same pairing rule as
						// buildList, then notifies the adapter.
						photoRowAdapter.clear();
						List<NewTask> tasks = taskStore.getTaskByPri(sortOrder);
						int item_num = (int) Math.ceil((float) tasks.size() / 2);
						if (item_num < 2) {
							shopBusinessList.removeHeader();
							shopBusinessList.resetFooter();
						}

						for (int i = 0; i < item_num; i++) {

							NewTask taskLeft = null;
							NewTask taskRight = null;
							if (i * 2 < tasks.size())
								taskLeft = tasks.get(i * 2);
							if (i * 2 + 1 < tasks.size())
								taskRight = tasks.get(i * 2 + 1);
							PhotoRowItem photoRowItem = new PhotoRowItem(taskLeft,
									taskRight);
							photoRowAdapter.add(photoRowItem);
						}

						photoRowAdapter.notifyDataSetChanged();
						// The footer is reset after every rebuild, so it does not stay in its
						// loading state.
						shopBusinessList.resetFooter();

						// With more than two tasks and no header, the header is put back and
						// position 1 is selected, so the list opens just past it.
						if (tasks.size() > 2
								&& shopBusinessList.getHeaderViewsCount() == 0) {
							shopBusinessList.addHeader();
							shopBusinessList.setSelection(1);
						}

					}

					@Override
					public void onLoadMore() {
						// Same query as a refresh, except the b=0 parameter becomes the store's
						// begin value; with begin = 20 the URL carries b=20.
						String url = "https://www.taskboard.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
								.replaceAll("&b=0",
										"&b=" + taskStore.begin);

						if (app.selectedTab == 10) {
							url = url + "&his=" + history;
						}
						url = app.buildCityUrl(url);
						url+="&sort="+sortOrder;
						if (goal > 0) {
							url+="&goal="+goal;
						}

						FinalHttp f = FinalHttpUtils.getFinalHttp(context);
						f.addHeader("Cookie", app.getCookieJson());
						f.get(url, new AjaxCallBack<Object>() {

							@Override
							public void onLoading(long count, long current) {
							}

							@Override
							public void onSuccess(Object t) {
								taskStore.readtask((String) t,
										taskStore.begin, 0);

								// onDataFetched is called directly on both success and failure, so
								// the rows are rebuilt and the footer is reset either way.
								onDataFetched(null);
							}

							@Override
							public void onStart() {
								// 开始http请求的时候回调
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {


								onDataFetched(null);

								Toast.makeText(context,
										"网络故障，请检查网络设置!", Toast.LENGTH_LONG)
										.show();
							}
						});

					}

				});

		// Position 1 is selected so that the list opens past the first header position.
		shopBusinessList.setSelection(1);
		return shopBusinessList;
	}

	public class PhotoRowAdapter extends ArrayAdapter<PhotoRowItem> {

		public PhotoRowAdapter(Context context) {
			// Passing 0 as the resource is possible because getView inflates its own layout and
			// never uses the default one.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoRowHolder photoRowHolder;
			// A new row is inflated and gets a holder only when there is no recycled view; a
			// recycled view brings back the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_table_for_two_photo, null);
				photoRowHolder = createHolder(convertView, 0);
				convertView.setTag(photoRowHolder);
			} else {
				photoRowHolder = (PhotoRowHolder) convertView.getTag();
			}

			// The row is always rebound, because a recycled view still shows the tasks of an
			// earlier position.
			bindRow(photoRowHolder, getItem(position).taskLeft,
					getItem(position).taskRight);
			return convertView;
		}

		/**
		 * The position argument is not used; the holder only caches the eight child views found by
		 * ID.
		 */
		private PhotoRowHolder createHolder(View view, int position) {
			PhotoRowHolder photoRowHolder = new PhotoRowHolder();
			photoRowHolder.imageLeft = (ImageView) view
					.findViewById(R.id.photo_row_1);
			photoRowHolder.imageRight = (ImageView) view
					.findViewById(R.id.photo_row_2);
			photoRowHolder.titleLeft = (TextView) view
					.findViewById(R.id.photo_row_title_1);
			photoRowHolder.titleRight = (TextView) view
					.findViewById(R.id.photo_row_title_2);
			photoRowHolder.maskBottomLeft = (RelativeLayout) view
					.findViewById(R.id.photo_row_mask_bottom_1);
			photoRowHolder.maskBottomRight = (RelativeLayout) view
					.findViewById(R.id.photo_row_mask_bottom_2);
			photoRowHolder.containerLeft = (RelativeLayout) view
					.findViewById(R.id.photo_list_l);
			photoRowHolder.containerRight = (RelativeLayout) view
					.findViewById(R.id.photo_list_r);

			return photoRowHolder;

		}

		class PhotoRowHolder {
			ImageView imageLeft;
			ImageView imageRight;
			TextView titleLeft;
			TextView titleRight;
			RelativeLayout maskBottomLeft;
			RelativeLayout maskBottomRight;
			RelativeLayout containerRight;
			RelativeLayout containerLeft;
		}

	}

	private void bindRow(PhotoRowAdapter.PhotoRowHolder photoRowHolder,
			NewTask taskLeft, NewTask taskRight) {
		// Sizes are reapplied on each bind. With width 1080 and height 1850 a cell is 540 by 420
		// pixels, each minus 1 dp, and both containers get the same values.
		ViewGroup.LayoutParams layoutParams = photoRowHolder.containerLeft
				.getLayoutParams();
		layoutParams.width = width / 2
				- DipPxUtils.dip2px(context, 1);
		// The multiplication comes before the division, so integer arithmetic loses only the final
		// fraction.
		layoutParams.height = height * 420 / 1850
				- DipPxUtils.dip2px(context, 1);
		photoRowHolder.containerLeft.setLayoutParams(layoutParams);
		photoRowHolder.containerRight.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams picLayoutParams = (android.widget.RelativeLayout.LayoutParams) photoRowHolder.imageLeft
				.getLayoutParams();
		picLayoutParams.width = width / 2
				- DipPxUtils.dip2px(context, 1);
		picLayoutParams.height = height * 420 / 1850
				- DipPxUtils.dip2px(context, 1);
		photoRowHolder.imageLeft.setLayoutParams(picLayoutParams);
		photoRowHolder.imageRight.setLayoutParams(picLayoutParams);
		photoRowHolder.imageLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoRowHolder.imageRight.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ViewGroup.LayoutParams maskBotLayoutParams = photoRowHolder.maskBottomLeft
				.getLayoutParams();
		maskBotLayoutParams.width = picLayoutParams.width;
		// The bottom mask is as wide as the picture and a quarter of its height: a 419-pixel
		// picture gives a 104-pixel mask.
		maskBotLayoutParams.height = picLayoutParams.height / 4;
		photoRowHolder.maskBottomLeft.setLayoutParams(maskBotLayoutParams);
		photoRowHolder.maskBottomRight.setLayoutParams(maskBotLayoutParams);

		RelativeLayout.LayoutParams titleLayoutParams = (android.widget.RelativeLayout.LayoutParams) photoRowHolder.titleLeft
				.getLayoutParams();
		// Aligning the title to the parent's bottom, together with the bottom gravity, places the
		// text over the mask.
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		photoRowHolder.titleLeft.setLayoutParams(titleLayoutParams);
		photoRowHolder.titleRight.setLayoutParams(titleLayoutParams);

		if (taskLeft != null) {
			// A non-empty logo is loaded from the OSS bucket host; an empty one shows the default
			// drawable.
			if (!taskLeft.getLogo().equals("")) {
				ImageDisplayer.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
						+ taskLeft.getLogo(), photoRowHolder.imageLeft);
			} else {
				photoRowHolder.imageLeft.setImageResource(R.drawable.defaultpng);
			}

			photoRowHolder.titleLeft.setText(taskLeft.getSubject());
			photoRowHolder.titleLeft.setGravity(Gravity.BOTTOM);
			photoRowHolder.titleLeft.setEllipsize(TextUtils.TruncateAt.END);
			photoRowHolder.titleLeft.setTextSize(DipPxUtils.dip2px(context, 7));
			// The task is stored in the view's tag and the click handler reads it back, so a
			// recycled row posts the task it shows now.
			photoRowHolder.imageLeft.setTag(taskLeft);
			photoRowHolder.imageLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NewTask tagObject = (NewTask) v.getTag();
					postTaskMessage(tagObject);

				}
			});

			photoRowHolder.imageLeft.setVisibility(View.VISIBLE);
			photoRowHolder.maskBottomLeft.setVisibility(View.VISIBLE);
		} else {
			// A null task hides the picture and its mask, which on an odd count leaves half of the
			// last row empty.
			photoRowHolder.imageLeft.setVisibility(View.GONE);
			photoRowHolder.maskBottomLeft.setVisibility(View.GONE);

		}

		if (taskRight != null) {
			if (!taskRight.getLogo().equals("")) {
				ImageDisplayer.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
						+ taskRight.getLogo(), photoRowHolder.imageRight);
			} else {
				photoRowHolder.imageRight
						.setImageResource(R.drawable.defaultpng);
			}
			photoRowHolder.titleRight.setText(taskRight.getSubject());
			photoRowHolder.titleRight.setGravity(Gravity.BOTTOM);
			photoRowHolder.titleRight.setEllipsize(TextUtils.TruncateAt.END);
			photoRowHolder.titleRight.setTextSize(DipPxUtils.dip2px(
					context, 7));

			photoRowHolder.imageRight.setTag(taskRight);
			photoRowHolder.imageRight
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NewTask tagObject = (NewTask) v
									.getTag();
							postTaskMessage(tagObject);

						}
					});
			photoRowHolder.maskBottomRight.setVisibility(View.VISIBLE);
			photoRowHolder.imageRight.setVisibility(View.VISIBLE);
		} else {

			photoRowHolder.maskBottomRight.setVisibility(View.GONE);
			photoRowHolder.imageRight.setVisibility(View.GONE);

		}
	}

	private class PhotoRowItem {
		/**
		 * Either task may be null; only the right one is null in the last row of an odd count.
		 */
		public PhotoRowItem(NewTask taskLeft, NewTask taskRight) {
			this.taskLeft = taskLeft;
			this.taskRight = taskRight;

		}

		public NewTask taskLeft;
		public NewTask taskRight;
	}

	/**
	 * Posts a message with what = 9 and the tapped task as obj to the handler given to the
	 * constructor, so that handler decides what a tap does.
	 */
	public void postTaskMessage(NewTask tagObject) {
		Message message = this.handler.obtainMessage();
		message.what = 9;
		message.obj = tagObject;
		handler.sendMessage(message);
	}
}
