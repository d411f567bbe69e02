/*
 * Shows one task's photos two per row in a RefreshListView, with the local FinalDb store as the
 * source for every row. setupList first builds rows from stored photos. It then installs a
 * listener: fetchData reloads the first page and onLoadMore asks for the page at begin. Both hand
 * the JSON to loadJsonPhotos, which inserts or updates rows by photoid and moves begin, and
 * onDataFetched rebuilds the adapter from the store. PhotoRowAdapter recycles row views and calls
 * bindRow, which sizes cells, draws thumbnails and rank badges, and wires the vote taps (voteFor)
 * and the detail taps (a message to the TaskDYJActivity handler). context, app and screenWidth are
 * static, so each new instance overwrites them for every existing one.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskDYJActivity;
import com.obmevia.photo.model.DYJPic;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPhotoGrid {
	/**
	 * Static and shared by all instances; the message senders cast it to TaskDYJActivity, so it
	 * must be that activity or they throw ClassCastException.
	 */
	private static Context context = null;
	private static PhotoApplication app = null;
	private static int screenWidth = 0;
	private int taskid = 0;
	/**
	 * Offset of the next page for onLoadMore, and the base of the index given to each parsed
	 * photo. setupList sets it to the stored count, and a "begin" value in a response replaces it.
	 */
	private int begin = 0;
	private String url;
	/**
	 * Row of the last tapped thumbnail, sent as "position" by sendDetailMessage.
	 */
	private int selectedPosition;

	public PhotoRowAdapter adapter;

	/**
	 * When 1, the first stored photo (lowest id) is left out of the rows, both in setupList and in
	 * onDataFetched.
	 */
	private int hideFirst = 0;

	public TaskPhotoGrid(Context context, PhotoApplication app, int screenWidth, int taskid, int hideFirst) {
		TaskPhotoGrid.context = context;
		TaskPhotoGrid.app = app;
		TaskPhotoGrid.screenWidth = screenWidth;
		this.taskid = taskid;
		this.url = "https://www.contest.example/api/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only the task id is filled in here; b stays 0, so this URL always fetches the first
		// page, and it is signed per request in fetchData.
		url = url.replaceAll("t=TASK_ID", "t=" + this.taskid);
		this.hideFirst = hideFirst;
	}

	/**
	 * Fills the rows straight from the store before any request, so cached photos show at once;
	 * network results only arrive through the listener set below.
	 */
	public RefreshListView setupList(final RefreshListView listView) {
		LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(svParams);
		List<DYJPic> photos = loadPhotos();
		if (this.hideFirst == 1 && photos.size() > 0) {
			photos.remove(0);
		}
		// Counted after the hidden photo is removed: 17 stored photos with hideFirst 1 give begin
		// 16.
		begin = photos.size();
		adapter = new PhotoRowAdapter(context);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.clear();
		if(photos.size()==0){
		}

        // ceil(n/2) rows, and the odd last photo gets a null right cell: 5 photos give rows (0,1),
        // (2,3), (4,null); the left cell is never null.
        for (int i = 0; i < Math.ceil(photos.size()/2.0); i++) {
            DYJPic leftPhoto = i*2<photos.size()?photos.get(i*2):null;
            DYJPic rightPhoto = i*2+1<photos.size()?photos.get(i*2+1):null;
            adapter.add(new PhotoPair(leftPhoto, rightPhoto));
        }

		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public void onLoadMore() {
				String url = "https://www.contest.example/api/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				url = url.replaceAll("t=TASK_ID", "t=" + taskid);
				// The page offset is the current begin, which setupList or the last loadJsonPhotos
				// call left behind.
				url = url.replaceAll("b=0", "b=" + begin);
				// Signing comes after all substitutions, so the signature covers the final query
				// string.
				url = app.buildSignedUrl(url);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
				fh.addHeader("Cookie", app.getCookieJson());
				fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
						String jsonStr = (String) t;
						TaskPhotoGrid.this.loadJsonPhotos(jsonStr,0);
						// Rebuilds every row from the store, so the new page appears after the
						// rows already loaded.
						onDataFetched(null);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failed page load only resets the footer; begin is unchanged, so the
						// next load more asks for the same offset.
						listView.resetFooter();
					}
				});
			}

			@Override
			public Object fetchData() {
				String pageUrl = TaskPhotoGrid.this.url;
				String signedUrl = app.buildSignedUrl(pageUrl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
				fh.addHeader("Cookie", app.getCookieJson());
				fh.get(signedUrl, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
						String jsonStr = (String) t;
						loadJsonPhotos(jsonStr,0);
						listView.refreshDone();
						// Posted only after the photos are saved and the list is told the refresh
						// is done.
						sendRefreshMessage();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						listView.refreshFailed();
					}
				});
				return null;
			}

			@Override
			public void onDataFetched(Object data) {
				// The whole adapter is rebuilt from the store, so rows show every saved page and
				// any updated ticket counts in id order.
				adapter.clear();
				List<DYJPic> photos = loadPhotos();
				if (TaskPhotoGrid.this.hideFirst == 1 && photos.size() > 0) {
					photos.remove(0);
				}
				int rows = (int) Math.ceil(photos.size() / 2.0);
				for (int i = 0; i < rows; i++) {
					DYJPic leftPhoto = i * 2 < photos.size() ? photos.get(i * 2) : null;
					DYJPic rightPhoto = i * 2 + 1 < photos.size() ? photos.get(i * 2 + 1) : null;
					adapter.add(new PhotoPair(leftPhoto, rightPhoto));
				}
				adapter.notifyDataSetChanged();
				listView.resetFooter();
				// The header is added at most once, and only when there are at least two rows;
				// selecting position 1 then scrolls past it.
				if(rows>=2&&listView.getHeaderViewsCount()==0){
					listView.addHeader();
					listView.setSelection(1);
				}
			}
		});
		
		listView.setSelection(1);
		return listView;
	}

	/**
	 * Fills one recycled row. Both containers share one LayoutParams object, and so do both masks:
	 * with screenWidth 500, each cell is 570 high and each mask 70 high.
	 */
	public void bindRow(final PhotoRowAdapter.PhotoRowHolder holder, DYJPic leftPhoto, DYJPic rightPhoto) {
		ViewGroup.LayoutParams lp = holder.containerLeft.getLayoutParams();
		lp.width = screenWidth - dpToPx(9);
		lp.height = screenWidth * 57 / 50;
		holder.containerLeft.setLayoutParams(lp);
		holder.containerRight.setLayoutParams(lp);
		ViewGroup.LayoutParams lpMask = holder.maskLeft.getLayoutParams();
		lpMask.height = screenWidth * 7 / 50;
		holder.maskLeft.setLayoutParams(lpMask);
		holder.maskRight.setLayoutParams(lpMask);
		if (leftPhoto != null) {
			holder.ivLeft.setVisibility(View.VISIBLE);
			// Thumbnail address is the OssConfig bucket host followed by the photo's thumbnail
			// path.
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + leftPhoto.getThumbnail(), holder.ivLeft);
			// Ranks 1 to 3 get a badge; any other rank hides it, which also removes a badge left
			// on a recycled view.
			if (leftPhoto.getRankid() == 1) {
				holder.rankLeft.setVisibility(View.VISIBLE);
				holder.rankLeft.setImageResource(R.drawable.rank_no1);
			} else if (leftPhoto.getRankid() == 2) {
				holder.rankLeft.setVisibility(View.VISIBLE);
				holder.rankLeft.setImageResource(R.drawable.rank_no2);
			} else if (leftPhoto.getRankid() == 3) {
				holder.rankLeft.setVisibility(View.VISIBLE);
				holder.rankLeft.setImageResource(R.drawable.rank_no3);
			} else {
				holder.rankLeft.setVisibility(View.GONE);
			}
			holder.maskLeft.setVisibility(View.VISIBLE);
			holder.idLeft.setText("ID: " + leftPhoto.getPhotoid());
			holder.numLeft.setText("" + leftPhoto.getTicket());
			final int photoId = leftPhoto.getPhotoid();
			holder.voteLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int userid = app.getUserIndex();
					new AccountDialogs(context, app);
					// A user index of 0 sends the user to the login page; otherwise the vote goes
					// out with which 1, so the left count is updated.
					if (userid == 0) {
						Intent intent = new Intent(context, LoginActivity.class);
						EggPlantUtils.showLoginPage(context, intent);
					} else {
						voteFor(holder, photoId, 1);
					}
				}
			});

			holder.ivLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Read at tap time from the holder, which getView updates on every bind, so it
					// names the row the view shows now.
					selectedPosition = holder.position;
					sendDetailMessage(photoId,1);
				}
			});
			holder.idLeft.setVisibility(View.VISIBLE);
		} else {
			holder.idLeft.setVisibility(View.GONE);
			holder.ivLeft.setVisibility(View.GONE);
			holder.maskLeft.setVisibility(View.GONE);
		}

		if (rightPhoto != null) {
			holder.ivRight.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + rightPhoto.getThumbnail(), holder.ivRight);
			if (rightPhoto.getRankid() == 1) {
				holder.rankRight.setVisibility(View.VISIBLE);
				holder.rankRight.setImageResource(R.drawable.rank_no1);
			} else if (rightPhoto.getRankid() == 2) {
				holder.rankRight.setVisibility(View.VISIBLE);
				holder.rankRight.setImageResource(R.drawable.rank_no2);
			} else if (rightPhoto.getRankid() == 3) {
				holder.rankRight.setVisibility(View.VISIBLE);
				holder.rankRight.setImageResource(R.drawable.rank_no3);
			} else {
				holder.rankRight.setVisibility(View.GONE);
			}
			holder.maskRight.setVisibility(View.VISIBLE);
			holder.idRight.setText("ID: " + rightPhoto.getPhotoid());
			holder.numRight.setText("" + rightPhoto.getTicket());
			final int photoId = rightPhoto.getPhotoid();
			holder.voteRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int userid = app.getUserIndex();
					new AccountDialogs(context, app);
					if (userid == 0) {
						Intent intent = new Intent(context, LoginActivity.class);
						EggPlantUtils.showLoginPage(context, intent);
					} else {
						// which 2 makes voteFor update the right count.
						voteFor(holder, photoId, 2);
					}
				}
			});
			holder.ivRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedPosition = holder.position;
					sendDetailMessage(photoId,2);
				}
			});
			holder.idRight.setVisibility(View.VISIBLE);
		} else {
			holder.idRight.setVisibility(View.GONE);
			holder.ivRight.setVisibility(View.GONE);
			holder.maskRight.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Posts message code 8 to the hosting activity's handler once a refresh has been saved.
	 */
	public void sendRefreshMessage() {
		Handler handler = ((TaskDYJActivity)context).handler;
		Message message = ((TaskDYJActivity)context).handler.obtainMessage();
		message.what = 8;
		handler.sendMessage(message);
	}

	/**
	 * Message code 3 carries the task id as obj, the photo id as arg1, arg2 fixed at 1, and a
	 * bundle with the row position, the side flag (1 left, 2 right) and single set to 1.
	 */
	public void sendDetailMessage(int photoId, int flag) {
		Handler handler = ((TaskDYJActivity)context).handler;
		Message message = ((TaskDYJActivity)context).handler.obtainMessage();
		message.what = 3;
		message.obj = taskid;
		message.arg1 = photoId;
		message.arg2 = 1;
		Bundle extras = new Bundle();
		extras.putInt("position", selectedPosition);
		extras.putInt("flag",flag);
		extras.putInt("single",1);
		message.setData(extras);
		handler.sendMessage(message);
	}

	/**
	 * Expects a JSON object with a "photolist" array. A JSONException or ClassCastException is
	 * caught and ignored, which keeps the photos saved before the failure and skips the begin
	 * update; pos is not read.
	 */
	public void loadJsonPhotos(String jsonStr,int pos){
		FinalDb db = FinalDb.create(context);
		try {
			Object json = new JSONTokener(jsonStr).nextValue();
			List<DYJPic> photoList = new ArrayList<DYJPic>();
			JSONObject jsonObject = (JSONObject) json;
			JSONArray jsa = jsonObject.getJSONArray("photolist");
			for (int i = 0; i < (jsa.length()); i++) {
				JSONObject jo = (JSONObject) jsa.get(i);
				DYJPic photo = new DYJPic();
				// The third argument is begin + i + 1, so with begin 16 the third element (i = 2)
				// gets 19. Each element is then passed to db.save or db.update depending on whether
				// a row with the same photoid already exists.
				photo.data(jo, taskid, begin + i + 1);
				// Looked up by photoid alone, so a photo that already has a row is updated in
				// place and keeps its id, and with it its position in loadPhotos order.
				List<DYJPic> existPics = db.findAllByWhere(DYJPic.class, "photoid=" + photo.getPhotoid());
				if(existPics.size()==0){
					db.save(photo);
				} else {
					db.update(photo,"photoid="+photo.getPhotoid());
				}
			}
			// Without a "begin" key the offset stays where it was, and the next load more repeats
			// the same request.
			if(jsonObject.has("begin")){
				begin = jsonObject.getInt("begin");
			}
		} catch (JSONException | ClassCastException e) {
		}
	}

	/**
	 * All stored photos for this task, ordered by the id column, so rows follow the order in which
	 * photos were first saved.
	 */
	public List<DYJPic> loadPhotos() {
		FinalDb db = FinalDb.create(context);
		return db.findAllByWhere(DYJPic.class, "taskid=" + taskid, "id");
	}

	/**
	 * Sends one vote for photoId. A "stat" of 0 or 2 only shows the server's "infor" text. A stat
	 * of 1 also stores the returned vote count and writes it to the side chosen by which. A
	 * missing stat counts as -1 and shows nothing, and onFailure does nothing.
	 */
	public void voteFor(final PhotoRowAdapter.PhotoRowHolder holder, final int photoId, final int which) {
		String voteUrl = "https://www.contest.example/api/dyjvote.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE"
				+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Both placeholders are swapped with replaceAll before signing, in the same order as the
		// page URLs.
		voteUrl = voteUrl.replaceAll("TASK_ID", "" + taskid);
		voteUrl = voteUrl.replaceAll("PHOTO_ID", "" + photoId);
		voteUrl = app.buildSignedUrl(voteUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(voteUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					String jsonStr = (String) t;
					Object json = new JSONTokener(jsonStr).nextValue();
					String infor = "";
					JSONObject jsb = (JSONObject) json;
					int statusCode = jsb.has("stat") ? jsb.getInt("stat") : -1;
					switch (statusCode) {
					case 0:
						infor = jsb.has("infor") ? jsb.getString("infor") : "";
						showAlert(infor);
						break;
					case 1:
						// The "votes" string becomes both the saved ticket count and the text
						// shown on the cell.
						String userId = jsb.has("votes") ? jsb.getString("votes") : "0";
						// 保存到数据库内
						FinalDb db = FinalDb.create(context);
						List<DYJPic> photos = db.findAllByWhere(DYJPic.class, "taskid = " + taskid + " and photoid = " + photoId);
						DYJPic photo = photos.get(0);
						photo.setTicket(Integer.parseInt(userId));
						db.update(photo, "taskid = " + taskid + " and photoid = " + photoId);

						if (which == 1) {
							holder.numLeft.setText(userId);
						} else {
							holder.numRight.setText(userId);
						}
						infor = jsb.has("infor") ? jsb.getString("infor") : "";
						showAlert(infor);
						break;
					case 2:
						infor = jsb.has("infor") ? jsb.getString("infor") : "";
						showAlert(infor);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * Each item is one PhotoPair, so the adapter count is the number of rows, not photos.
	 */
	public class PhotoRowAdapter extends ArrayAdapter<PhotoPair> {
		public PhotoRowAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PhotoRowHolder holder;
			if (convertView == null) {
				// A new view is inflated only when there is none to recycle; its holder is kept in
				// the tag so later binds skip the lookups.
				convertView = LayoutInflater.from(TaskPhotoGrid.context).inflate(R.layout.photo_page_dyj_list, null);
				holder = bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PhotoRowHolder) convertView.getTag();
			}
			// Recycled views must report the row they currently show
			holder.position = position;
			bindRow(holder, getItem(position).leftPhoto, getItem(position).rightPhoto);

			return convertView;
		}

		/**
		 * Looks up the fourteen child views of one row once; the ids come from the
		 * photo_page_dyj_list layout.
		 */
		public PhotoRowHolder bindViews(View view) {
			PhotoRowHolder holder = new PhotoRowHolder();
			holder.ivLeft = (ImageView) view.findViewById(R.id.photo_list_iv_l);
			holder.ivRight = (ImageView) view.findViewById(R.id.photo_list_iv_r);
			holder.rankLeft = (ImageView) view.findViewById(R.id.photo_list_rank_l);
			holder.rankRight = (ImageView) view.findViewById(R.id.photo_list_rank_r);
			holder.voteLeft = (ImageView) view.findViewById(R.id.photo_list_vote_l);
			holder.voteRight = (ImageView) view.findViewById(R.id.photo_list_vote_r);
			holder.idLeft = (TextView) view.findViewById(R.id.photo_list_id_l);
			holder.idRight = (TextView) view.findViewById(R.id.photo_list_id_r);
			holder.numLeft = (TextView) view.findViewById(R.id.photo_list_num_l);
			holder.numRight = (TextView) view.findViewById(R.id.photo_list_num_r);
			holder.maskLeft = (RelativeLayout) view.findViewById(R.id.photo_list_mask_l);
			holder.maskRight = (RelativeLayout) view.findViewById(R.id.photo_list_mask_r);
			holder.containerLeft = (RelativeLayout) view.findViewById(R.id.photo_list_l);
			holder.containerRight = (RelativeLayout) view.findViewById(R.id.photo_list_r);
			return holder;
		}

		class PhotoRowHolder {
			ImageView ivLeft;
			ImageView ivRight;
			ImageView rankLeft;
			ImageView rankRight;
			ImageView voteLeft;
			ImageView voteRight;
			TextView idLeft;
			TextView idRight;
			TextView numLeft;
			TextView numRight;
			RelativeLayout maskLeft;
			RelativeLayout maskRight;
			RelativeLayout containerLeft;
			RelativeLayout containerRight;
			/**
			 * Row index set on every getView, read by the thumbnail tap listeners.
			 */
			int position;
		}
	}

	/**
	 * One row: the right photo is null for the odd last photo, and the left one is never null in
	 * the shown loops.
	 */
	private class PhotoPair {
		public DYJPic leftPhoto;
		public DYJPic rightPhoto;

		public PhotoPair(DYJPic leftPhoto, DYJPic rightPhoto) {
			this.leftPhoto = leftPhoto;
			this.rightPhoto = rightPhoto;
		}
	}

	public void showAlert(String msg) {
		final AlertDialog dlgAlert = new AlertDialog.Builder(context).create();
		// Shown before its content is replaced, so the dialog's own layout, built on first show,
		// does not overwrite the custom one.
		dlgAlert.show();
		Window window1 = dlgAlert.getWindow();
		window1.setContentView(R.layout.alert_dialog);
		Button alertbtn = (Button) window1.findViewById(R.id.alertbtn); // 确定
		// The only way out here is this button, which dismisses the dialog.
		alertbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgAlert.dismiss();
			}
		});
		TextView alertext = (TextView) window1.findViewById(R.id.alert_text);
		alertext.setText(msg);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dpToPx(float dp) {
		// Rounds to the nearest pixel: at density 3.0, 9 dp gives 27.0 + 0.5, which truncates to
		// 27.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
