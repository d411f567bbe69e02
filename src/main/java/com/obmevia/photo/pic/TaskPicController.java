/*
 * Shows one task's photos in a pull-to-refresh list, three photos per row, drawing every row from
 * a local FinalDb table filtered by task id. buildListView first fills the adapter from cached
 * NewPic records. Its refresh listener fetches the signed list URL, deletes this task's cached
 * rows and stores the parsed JSON through parseAndStore, and onDataFetched then rebuilds all rows
 * from the cache. Load-more rewrites the offset parameter with the shared begin field, which
 * starts at the cached count and is overwritten by each parsed response. bindRow sizes each cell
 * from the screen dimensions and reports photo taps to the handler.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPicController {

	/**
	 * One list row of up to three photos; a null slot makes bindRow hide that cell.
	 */
	private class PicRow {
		public PicRow(NewPic left, NewPic middle, NewPic right) {
			picLeft = left;
			picMiddle = middle;
			picRight = right;
		}

		public NewPic picLeft;
		public NewPic picMiddle;
		public NewPic picRight;
	}

	/**
	 * Passes resource id 0 because getView inflates its own row layout.
	 */
	public class PicRowAdapter extends ArrayAdapter<PicRow> {

		public PicRowAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicRowHolder picRowHolder;
			// Only a fresh row is inflated and has its holder stored in the tag; a recycled row
			// reuses the stored holder and is only rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.task_pic_infor_list_item2, null);
				picRowHolder = createHolder(convertView, 0);
				convertView.setTag(picRowHolder);
			} else {
				picRowHolder = (PicRowHolder) convertView.getTag();
			}
			// bindRow runs on every call, so a recycled view gets its images, text, visibility and
			// click listeners set again.
			bindRow(picRowHolder, getItem(position).picLeft,
					getItem(position).picMiddle, getItem(position).picRight);

			return convertView;
		}

		/**
		 * 创建List中每一行的UI holder对象
		 */
		private PicRowHolder createHolder(View convertView, int position) {
			PicRowHolder holder = new PicRowHolder();
			holder.itemLeft = (RelativeLayout) convertView
					.findViewById(R.id.task_pic_infor_item_l);
			holder.itemMiddle = (RelativeLayout) convertView
					.findViewById(R.id.task_pic_infor_item_m);
			holder.itemRight = (RelativeLayout) convertView
					.findViewById(R.id.task_pic_infor_item_r);
			holder.imgLeft = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_img_l);
			holder.imgMiddle = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_img_m);
			holder.imgRight = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_img_r);
			holder.cornerLeft = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_corner_l);
			holder.cornerMiddle = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_corner_m);
			holder.cornerRight = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_corner_r);
			holder.maskLeft = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_mask_l);
			holder.maskMiddle = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_mask_m);
			holder.maskRight = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_mask_r);
			holder.textLeft = (TextView) convertView
					.findViewById(R.id.task_pic_infor_item_text_l);
			holder.textMiddle = (TextView) convertView
					.findViewById(R.id.task_pic_infor_item_text_m);
			holder.textRight = (TextView) convertView
					.findViewById(R.id.task_pic_infor_item_text_r);
			return holder;
		}

		/**
		 * Task信息流中每一行PicRow的UI Wrapper
		 */
		class PicRowHolder {
			RelativeLayout itemLeft;
			RelativeLayout itemMiddle;
			RelativeLayout itemRight;
			ImageView imgLeft;
			ImageView imgMiddle;
			ImageView imgRight;
			ImageView cornerLeft;
			ImageView cornerMiddle;
			ImageView cornerRight;
			ImageView maskLeft;
			ImageView maskMiddle;
			ImageView maskRight;
			TextView textLeft;
			TextView textMiddle;
			TextView textRight;
		}
	}

	/**
	 * Nothing is loaded here; the handler is kept to receive photo-tap messages from
	 * sendPhotoMessage.
	 */
	public TaskPicController(Context context, PhotoApplication app,
			String listUrl, int taskId, Handler mHandler) {
		this.mContext = context;
		this.listUrl = listUrl;
		this.app = app;
		this.taskId = taskId;
		this.mHandler = mHandler;
	}

	private Context mContext;
	private PhotoApplication app;
	private RefreshListView listView;
	private int begin;
	private int dcount;
	private int taskId;
	private String listUrl;
	private Handler mHandler;

	private PicRowAdapter adapter;

	/**
	 * 用本地缓存的Task信息流数据初始化ListView对象，并设置刷新和加载更多的监听
	 * */
	public RefreshListView buildListView() {
		listView = new RefreshListView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);

		final List<NewPic> myPicList = loadCachedPics();

		// Starting begin at the cached count makes the first load-more ask for records after those
		// already cached.
		begin = myPicList.size();

		/**
		 * 如果Task的信息流无缓存数据，则创建一个无Task内容视图
		 * */
		if (myPicList.size() == 0) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			FrameLayout noTaskView = (FrameLayout) inflater.inflate(
					R.layout.none_task_content, null);
			listView.addHeaderView(noTaskView);
			TextView title = (TextView) noTaskView
					.findViewById(R.id.none_content_title);
			title.setText("这个任务还没有照片。");
		}

		adapter = new PicRowAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.clear();

		if (myPicList.size() == 0) {
			listView.removeHeader();
			listView.resetFooter();
		}

		// Rounds up so a partial last row still appears, e.g. 7 photos give ceil(2.33) = 3 rows.
		int rows = (int) Math.ceil(myPicList.size() / 3.0);
		// Fewer than five rows is treated as less than one screen, so the header is removed and
		// the list scrolls to the top.
		if (rows < 5) {
			listView.removeHeader();
			listView.resetFooter();

			// 行数不足一屏时，将List的Selection定位到第0个位置
			listView.setSelection(0);
		}

		// Row i takes indexes 3i, 3i+1 and 3i+2, and indexes past the end become null; with 7
		// photos row 2 holds index 6 on the left and two empty slots.
		for (int i = 0; i < rows; i++) {
			NewPic picLeft = (3 * i < myPicList.size()) ? myPicList.get(3 * i)
					: null;
			NewPic picMiddle = (3 * i + 1 < myPicList.size()) ? myPicList
					.get(3 * i + 1) : null;
			NewPic picRight = (3 * i + 2 < myPicList.size()) ? myPicList
					.get(3 * i + 2) : null;
			adapter.add(new PicRow(picLeft, picMiddle, picRight));
		}

		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object fetchData() {
				String url = listUrl;
				String signedUrl = app.buildSignedUrl(url);
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
				// Sends the application's cookie string with the request.
				finalHttp.addHeader("Cookie", app.getCookieJson());

				finalHttp.get(signedUrl, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {

						// 刷新数据之前，清理数据库中本task的数据
						FinalDb.create(mContext).deleteByWhere(NewPic.class,
								"taskid=" + taskId);

						// The delete above runs first so photos no longer returned by the server
						// leave the cache; parsing also resets begin to the response's value.
						parseAndStore((String) t, 0);
						listView.refreshDone();

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(Throwable t, int strMsgResId,
							String strMsg) {
						// On failure the cache is left untouched, so the list keeps its old rows.
						listView.refreshDone();
					}
				});
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				// Rows come from the database, not from the response, so refresh and load-more
				// both show everything cached for this task.
				adapter.clear();
				List<NewPic> myPicList = loadCachedPics();
				int rows = (int) Math.ceil(myPicList.size() / 3.0);

				for (int i = 0; i < rows; i++) {
					NewPic picLeft = (3 * i < myPicList.size()) ? myPicList
							.get(3 * i) : null;
					NewPic picMiddle = (3 * i + 1 < myPicList.size()) ? myPicList
							.get(3 * i + 1) : null;
					NewPic picRight = (3 * i + 2 < myPicList.size()) ? myPicList
							.get(3 * i + 2) : null;
					adapter.add(new PicRow(picLeft, picMiddle, picRight));
				}

				adapter.notifyDataSetChanged();
				listView.resetFooter();

				// With five or more rows the header is added back if absent, and selection 1
				// scrolls it just out of view.
				if (rows >= 5) {
					if (listView.getHeaderViewsCount() == 0) {
						listView.addHeader();
						listView.setSelection(1);
					}

				} else {
					listView.removeHeader();
					listView.resetFooter();
					listView.setSelection(0);
				}
			}

			@Override
			public void onLoadMore() {
				// replaceAll treats "&b=0" as a regex; with begin 30 it becomes "&b=30", and if
				// listUrl lacks "&b=0" the URL stays unchanged.
				String url = listUrl.replaceAll("&b=0", "&b=" + begin);

				String signedUrl = app.buildSignedUrl(url);
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
				finalHttp.addHeader("Cookie", app.getCookieJson());
				finalHttp.get(signedUrl, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// No delete here, so new records join the cached ones; parseAndStore
						// updates an existing photoid instead of adding it twice.
						parseAndStore((String) t, 0);
						// Called directly to redraw the list from the enlarged cache.
						onDataFetched(null);
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int strMsgResId,
							String strMsg) {
						// A failed load-more only resets the footer; cache and rows stay as they
						// were.
						listView.resetFooter();
					}
				});
			}
		});

		// Starts the list at position 1, past any header.
		listView.setSelection(1);

		return listView;
	}

	/**
	 * Returns every cached record for this task, in the order the database gives them; an empty
	 * list means nothing is cached.
	 */
	public List<NewPic> loadCachedPics() {
		FinalDb dbAccess = FinalDb.create(mContext);
		return dbAccess.findAllByWhere(NewPic.class, "taskid=" + taskId);
	}

	/**
	 * 从网络加载到Task Infor Json字符串数据后，将数据缓存到数据库中
	 * */
	public int parseAndStore(String data, int timestamp) {
		FinalDb dbAccess = FinalDb.create(mContext);
		try {
			// A purely numeric body is not parsed as JSON and yields 0 with nothing stored.
			if (!StringUtils.isNumeric(data)) {
				JSONObject obj = (JSONObject) new JSONTokener(data)
						.nextValue();
				// Overwrites the shared offset that onLoadMore uses for the next page.
				begin = obj.getInt("begin");
				dcount = obj.getInt("dcount");

				List<NewPic> myPicList = new ArrayList<NewPic>();

				JSONArray jsonTaskList = obj.getJSONArray("tasklist");

				// Only the first entry of tasklist is read; its concernlist holds the photos.
				if (jsonTaskList.length() > 0) {
					JSONArray jsonPicList = ((JSONObject) jsonTaskList.get(0))
							.getJSONArray("concernlist");
					for (int i = 0; i < jsonPicList.length(); i++) {
						JSONObject jsonPic = (JSONObject) jsonPicList.get(i);
						NewPic newPic = new NewPic();
						newPic.data(jsonPic, taskId);

						// Upsert keyed by photoid: save when absent, otherwise update the stored
						// row.
						List<NewPic> cached = dbAccess.findAllByWhere(NewPic.class, "photoid="
								+ newPic.getPhotoid());
						if (cached.size() == 0) {
							dbAccess.save(newPic);
						} else {
							dbAccess.update(newPic, "photoid="
									+ newPic.getPhotoid());
						}
					}
					// Returns the number of photos parsed; an empty tasklist, a JSON error or a
					// bad cast returns 0, and photos saved before an error stay saved.
					return jsonPicList.length();
				}
			}
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return 0;
	}

	/**
	 * 将信息流中的数据绑定到Task Infor Cell图片和文字的UI holder中
	 */
	private void bindRow(final PicRowAdapter.PicRowHolder holder,
			NewPic picLeft, NewPic picMiddle, NewPic picRight) {

		// 每张图片占屏幕宽度的332/1080

		// 动态调整每个cell的大小

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.itemLeft
				.getLayoutParams(); // 取cell当前的布局参数
		// Each cell is 332/1080 of the screen width; a 1080-pixel screen gives 332 px cells with
		// 12 px side and 20 px top margins, so three cells span 3 × (332 + 24) = 1068 px, and a
		// 720-pixel screen gives 720 × 332 / 1080 = 221 after integer division.
		linearParams.width = DisplayUtil.getDisplayWidthPixels(mContext) * 332
				/ 1080;

		linearParams.height = DisplayUtil.getDisplayWidthPixels(mContext) * 332
				/ 1080;
		linearParams.leftMargin = DisplayUtil
				.getDisplayWidthPixels(mContext) * 12 / 1080;
		linearParams.rightMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080;
		linearParams.topMargin = DisplayUtil
		.getDisplayWidthPixels(mContext) * 20 / 1080;
        
		// One params object is shared by all three cells, so they always get the same size.
		holder.itemLeft.setLayoutParams(linearParams);

		holder.itemMiddle.setLayoutParams(linearParams);
		holder.itemRight.setLayoutParams(linearParams);
		
		// 动态调整图片是否售出标签大小
		
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.cornerLeft
				.getLayoutParams(); 
		
		// The corner label's width scales with screen width (146/1080) and its height with screen
		// height (140/1920).
		relativeParams.width = DisplayUtil.getDisplayWidthPixels(mContext) * 146
				/ 1080;
		relativeParams.height = DisplayUtil.getDisplayheightPixels(mContext) * 140
				/ 1920;
		
		holder.cornerLeft.setLayoutParams(relativeParams);
		holder.cornerMiddle.setLayoutParams(relativeParams);
		holder.cornerRight.setLayoutParams(relativeParams);
		
		// 动态调整图片遮罩的高度
		
		RelativeLayout.LayoutParams relativeParams_ = (RelativeLayout.LayoutParams) holder.maskLeft
				.getLayoutParams();
		// Mask height is 50/1920 of the screen height, e.g. 50 px on a 1920-pixel screen.
		relativeParams_.height = DisplayUtil.getDisplayheightPixels(mContext) * 50
				/ 1920;
		holder.maskLeft.setLayoutParams(relativeParams_);
		holder.maskMiddle.setLayoutParams(relativeParams_);
		holder.maskRight.setLayoutParams(relativeParams_);

		if (picLeft != null) {
			// Builds the image URL from the configured bucket host and the photo's landscape key.
			ImageLoader.getInstance().displayImage(
					"http://" + OssConfig.ossBucketHost + "/"
							+ picLeft.getLandscape(), holder.imgLeft);
			holder.textLeft.setText(trimLocation(picLeft.getLocation()));

			// A sold value of 1 shows the second corner drawable; any other value shows the first.
			if (picLeft.getSold() == 1) {
				holder.cornerLeft
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerLeft
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}

			// Copied into a final local so the listener keeps this photo's id; resetting the
			// listener on each bind stops a recycled cell from reporting an earlier photo.
			final int photoId = picLeft.getPhotoid();
			holder.itemLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId);
				}
			});
			holder.itemLeft.setVisibility(View.VISIBLE);
		} else {
			// GONE removes an empty slot from layout instead of leaving a blank cell.
			holder.itemLeft.setVisibility(View.GONE);
		}

		// The middle cell follows the same rules as the left one.
		if (picMiddle != null) {
			ImageLoader.getInstance().displayImage(
					"http://" + OssConfig.ossBucketHost + "/"
							+ picMiddle.getLandscape(), holder.imgMiddle);
			holder.textMiddle.setText(trimLocation(picMiddle.getLocation()));

			if (picMiddle.getSold() == 1) {
				holder.cornerMiddle
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerMiddle
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}

			final int photoId = picMiddle.getPhotoid();
			holder.itemMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId);
				}
			});
			holder.itemMiddle.setVisibility(View.VISIBLE);
		} else {
			holder.itemMiddle.setVisibility(View.GONE);
		}

		// The right cell follows the same rules as the left one.
		if (picRight != null) {
			ImageLoader.getInstance().displayImage(
					"http://" + OssConfig.ossBucketHost + "/"
							+ picRight.getLandscape(), holder.imgRight);
			holder.textRight.setText(trimLocation(picRight.getLocation()));
			if (picRight.getSold() == 1) {
				holder.cornerRight
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerRight
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int photoId = picRight.getPhotoid();
			holder.itemRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId);
				}
			});
			holder.itemRight.setVisibility(View.VISIBLE);
		} else {
			holder.itemRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends message what 2 with arg1 set to the task id and arg2 set to the photo id; the
	 * handler's thread processes it.
	 */
	public void sendPhotoMessage(int photoId) {
		Message msg = mHandler.obtainMessage(2, taskId, photoId, null);
		msg.sendToTarget();
	}

	public String trimLocation(String localtion) {
		// Keeps the text before the first "市"; a location without that character is kept whole.
		String trimed = localtion.split("市")[0];
		return truncateGbk(trimed, 16);
	}

	/**
	 * 按GBK字符集的字节长度截取字符串
	 *
	 * @param ss
	 *            字符串
	 * @param length
	 *            所要截取的字节长度
	 * @return 截取后的字符串，出错时为空串
	 */
	private String truncateGbk(String ss, int length) {
		String temp = "";
		try {
			if (ss == null) {
				temp = "";
			} else {
				// Cuts to at most length characters, then drops one character at a time until the
				// GBK byte count fits; 10 Chinese characters (20 bytes) with length 16 stay 10
				// characters until len falls to 9 (18 bytes) and end at 8 characters (16 bytes).
				temp = ss.substring(0, ss.length() < length ? ss.length()
						: length);
				int size = temp.getBytes("GBK").length;
				int len = length;
				while (size > length) {
					len--;
					temp = ss.substring(0, len > ss.length() ? ss.length()
							: len);
					size = temp.getBytes("GBK").length;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as an unsupported charset, gives an empty string.
			temp = "";
		}
		return temp;
	}
}
