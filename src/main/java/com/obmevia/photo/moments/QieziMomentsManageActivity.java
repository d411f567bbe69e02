/*
 * Lets the owner of a photo task review its submitted photos in a three-column grid, delete some
 * of them and split the task's reward among the rest. onCreate reads the task id, and loadTaskData
 * fetches the task JSON. showTaskData then pads the photo list to nine entries with placeholders
 * (photo id -1), wires the buttons and builds the adapter in selection mode. submitAwards sends
 * awards as "pid:price" pairs. Deletes go through deleteSelectedPhotos (several photos) or the
 * handler-driven removePhoto (one photo); each reshapes mList and refills placeholders. Deleted
 * ids collect in deletedPids, which finish hands back to the caller together with the task id.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QieziMomentsManageActivity extends BaseActivity {

	// widgets
	private LinearLayout awardReturnBtn;
	private TextView selectPhotoText;
	private TextView deletePhotoText;
	private TextView cancelPhotoText;
	private TextView tip1Text;
	private TextView tip2Text;
	private GridView photoGrid;
	private LinearLayout deleteLayout;
	private ImageView awardBtn;
	private ImageView avgBtn;

	// popup
	private TaskPopupManager photoPopup;
	/**
	 * Built lazily by showPopup from photoPopup and then reused; handler message 2 dismisses it.
	 */
	private PopupWindow popupWindow;

	// data
	private AwardPhotoAdapter2 photoAdapter;
	/**
	 * The task's photos plus placeholder entries with photo id -1, so the grid shows at least nine
	 * cells; the same list is handed to the adapter through setList.
	 */
	private List<MomentPhoto> mList;
	/**
	 * Comes from the "taskid" extra; 0 means no id was passed.
	 */
	private int taskId;
	private Moment taskData;
	private AccountDialogs shareHelper;
	private Context mContext;
	private PhotoApplication app;
	/**
	 * Shown only while a delete of several photos is in flight, and dismissed in both callbacks.
	 */
	private AlertDialog loadingDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiezi_moments_manage);
		app = (PhotoApplication) getApplication();
		mContext = this;
		Intent intent = getIntent();
		taskId = intent.getIntExtra("taskid", 0);
		shareHelper = new AccountDialogs(QieziMomentsManageActivity.this, app);
		photoPopup = new TaskPopupManager(this, app, mHandler);
		// finish() does not return from onCreate, so the views below are still bound and the task
		// request is still sent.
		if (taskId == 0) {
			finish();
		}

		initViews();
		loadTaskData();
	}

	private void initViews() {
		awardReturnBtn = (LinearLayout) findViewById(R.id.moments_award_return_btn);
		awardReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		selectPhotoText = (TextView) findViewById(R.id.moments_award_select_photo);
		deleteLayout = (LinearLayout) findViewById(R.id.moments_award_delete_layout);
		deletePhotoText = (TextView) findViewById(R.id.moments_award_delete_photo);
		cancelPhotoText = (TextView) findViewById(R.id.moments_award_cancel_photo);

		tip1Text = (TextView) findViewById(R.id.moments_award_tip1);
		tip2Text = (TextView) findViewById(R.id.moments_award_tip2);
		awardBtn = (ImageView) findViewById(R.id.moments_award_award_btn);
		avgBtn = (ImageView) findViewById(R.id.moments_award_avg_btn);
		photoGrid = (GridView) findViewById(R.id.moments_award_photos);

	}

	private void loadTaskData() {
		// Only TASK_ID is replaced here; the other uppercase tokens go to app.buildSignedUrl
		// unchanged.
		String template = "https://www.photo-bounty.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		template = template.replace("TASK_ID", "" + taskId);
		String url = app.buildSignedUrl(template);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(QieziMomentsManageActivity.this);
		// Every request in this class sends the application's cookie string as a Cookie header.
		fh.addHeader("Cookie", app.getCookieJson());

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object data) {
				// A purely numeric body is not parsed. Any other body is read as a JSON object,
				// and parse or cast failures are dropped, so the screen stays unfilled.
				if (!StringUtils.isNumeric((String) data)) {
					try {
						JSONObject jo = (JSONObject) new JSONTokener(
								(String) data).nextValue();
						taskData = new Moment();
						taskData.data(jo);
						showTaskData();
					} catch (JSONException | ClassCastException e) {
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsManageActivity.this, "网络不给力！", Toast.LENGTH_LONG)
						.show();
			}

		});
	}

	private void showTaskData() {
		if (taskData != null) {
			mList = taskData.getPhotoList();
			// fill the grid up to nine slots with placeholders
			int emptyCount = 9 - mList.size();
			for (int i = 0; i < emptyCount; i++) {
				MomentPhoto p = new MomentPhoto();
				p.setPhotoid(-1);
				mList.add(p);
			}
			DecimalFormat df = new DecimalFormat("0.00");
			final float totalAward = Float
					.parseFloat(taskData.getAward());
			// Both amounts are strings parsed as floats, and Float.parseFloat throws on text that
			// is not a number. Example: award "10" and awarded "4" give remainAward 6.
			final float remainAward = totalAward
					- Float.parseFloat(taskData.getAwarded());
			selectPhotoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotoText.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);
					enterSelectMode();
				}
			});

			deletePhotoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedPhotos();
				}
			});

			cancelPhotoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotoText.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					photoAdapter.clearSelection();
					photoAdapter.setSelectable(false);
					photoAdapter.notifyDataSetChanged();
				}
			});

			final DecimalFormat priceFormat = df;
			avgBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Counts real photos whose award is zero or less, i.e. photos that have not
					// yet been paid.
					int viewcount = 0;
					for (MomentPhoto p : taskData.getPhotoList()) {
						if (p.getPhotoid() != -1) {
							if (Float
									.parseFloat(p.getAward()) <= 0) {
								viewcount++;
							}
						}
					}
					if (viewcount > 0) {
						float avg = remainAward / viewcount;
						// Example: remainAward 10 with 3 photos gives avg 3.333…, which is floored
						// to 3.33; the total is 9.99 and addPrice is about 0.01. That remainder
						// goes to the first unpaid holder, so the shares add up to the remainder
						// apart from float rounding.
						float avgPrice = new BigDecimal("" + avg)
								.setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
						float totalAvgPrice = viewcount * avgPrice;
						float addPrice = remainAward - totalAvgPrice;
						boolean first = true;
						for (AwardPhotoAdapter2.AwardPhotoHolder holder : photoAdapter
								.getPhotoHolders()) {
							if (holder.pid != -1) {
								// A holder whose price label already reads "已打赏" (already awarded)
								// keeps its value and is not given a share.
								if (!holder.priceView.getText().toString()
										.contains("已打赏")) {
									if (first) {
										// add remain price to first
										holder.priceEdit.setText(priceFormat
												.format(avgPrice + addPrice));
										first = false;
									} else {
										holder.priceEdit.setText(priceFormat
												.format(avgPrice));
									}
								}
							}
						}
						// The split is submitted as soon as the edit fields are filled; there is
						// no separate confirmation.
						submitAwards();
					}
				}
			});

			String tip1 = "您还有" + priceFormat.format(remainAward) + "赏金未分配，"
					+ "您可以给照片任意分配赏金。";
			tip1Text.setText(tip1);
			String tip2 = "您已为此悬赏支付￥" + priceFormat.format(totalAward)
					+ "定金，如果您未分配完赏金，系统将自动"
					+ "把剩余赏金平均分配给应赏用户。";
			tip2Text.setText(tip2);
			awardBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitAwards();
				}
			});
			int colNum = 3;
			int rowCount = (int) Math.ceil((float) mList.size()
					/ (float) colNum);
			ViewGroup.LayoutParams lp = photoGrid.getLayoutParams();
			// The height is set explicitly to rows × 120dp; 9 entries make 3 rows, so 360dp.
			lp.height = rowCount * DisplayUtil.dip2px(this, 120);
			photoGrid.setLayoutParams(lp);

			photoGrid.setColumnWidth(DisplayUtil.getDisplayWidthPixels(this)
					/ colNum);
			photoAdapter = new AwardPhotoAdapter2(mList, this, mHandler);
			photoGrid.setAdapter(photoAdapter);
			// The screen opens straight in selection mode, with the delete bar shown instead of
			// the select button.
			selectPhotoText.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			enterSelectMode();
		}

	}

	/**
	 * Collects one "pid:price" entry per real photo whose edit field holds a price above zero;
	 * empty fields and non-positive prices are skipped. A single unparsable price shows a toast
	 * and aborts the whole submit, so nothing is sent.
	 */
	private void submitAwards() {
		StringBuilder b = new StringBuilder();
		for (AwardPhotoAdapter2.AwardPhotoHolder holder : photoAdapter.getPhotoHolders()) {
			if (holder.pid != -1) {
				if (!StringUtils.isEmpty(holder.priceEdit.getText().toString())) {
					float price;
					try {
						price = Float.parseFloat(holder.priceEdit.getText()
								.toString());
					} catch (NumberFormatException e) {
						Toast.makeText(QieziMomentsManageActivity.this, "请输入正确的金额",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (price > 0) {
						b.append(holder.pid).append(":").append(price)
								.append(";");
					}
				}
			}
		}
		if (b.length() > 0) {
			// Removes the trailing ';'. Example: "12:3.5;15:2.0;" becomes "12:3.5;15:2.0". With no
			// entries, an empty awds value is still sent.
			b.deleteCharAt(b.length() - 1);
		}

		String template = "https://www.photo-bounty.example/qz/mad.php?tid=TASK_ID&awds=AWARDS"
				+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		template = template.replace("TASK_ID", "" + taskId).replace("AWARDS",
				"" + b.toString());
		String url = app.buildSignedUrl(template);
		FinalHttp fh = FinalHttpUtils
				.getFinalHttp(QieziMomentsManageActivity.this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object data) {
				if (!StringUtils.isNumeric((String) data)) {
					try {
						String stat = "";
						String msg = "";
						JSONObject jo = (JSONObject) new JSONTokener(
								(String) data).nextValue();
						// A missing key leaves the empty default, so a reply without stat falls
						// through to the message dialog.
						if (jo.has("stat")) {
							stat = jo.getString("stat");
						}
						if (jo.has("msg")) {
							msg = jo.getString("msg");
						}
						if (stat.equals("ok")) {
							DialogUtils
									.showFinishDialog(
											QieziMomentsManageActivity.this,
											msg, new DialogUtils.DialogActions() {
												// Confirming the success dialog returns the result
												// and closes this screen.
												@Override
												public void finish() {
													returnResult();;
												}

												@Override
												public void share() {

												}
											});
						} else {
							DialogUtils.showMessageDialog(
									QieziMomentsManageActivity.this, msg);
						}

					} catch (JSONException | ClassCastException e) {
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsManageActivity.this, "网络不给力！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Needs photoAdapter, which is created only in showTaskData once the task has loaded.
	 */
	private void enterSelectMode() {
		photoAdapter.setSelectable(true);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Ids of deleted photos, each followed by ';', for example "12;15;". Both delete paths append
	 * to it on success.
	 */
	private String deletedPids="";
	private void deleteSelectedPhotos() {
		final List<Integer> selectedIds = photoAdapter.getSelectedIds();
		StringBuilder pb = new StringBuilder();
		// Joins the ids with ';' and no trailing separator: [12, 15] gives "12;15".
		for (int i = 0; i < selectedIds.size(); i++) {
			if (i == 0) {
				pb.append(selectedIds.get(i));
			} else {
				pb.append(";" + selectedIds.get(i));
			}
		}
		// With nothing selected, no dialog is shown and no request is sent.
		if (selectedIds.size() > 0) {
			
	          loadingDialog = DialogUtils.showUploadDialog(QieziMomentsManageActivity.this, "正在删除...");
		     
			String template = "https://www.photo-bounty.example/qz/mdp.php?tid=TASK_ID&pids=PHOTO_ID"
					+ "&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			template = template.replace("TASK_ID", "" + taskId).replace(
					"PHOTO_ID", "" + pb.toString());
			String url = app.buildSignedUrl(template);
			FinalHttp fh = FinalHttpUtils
					.getFinalHttp(QieziMomentsManageActivity.this);
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object data) {
					loadingDialog.dismiss();
					photoAdapter.getPhotoHolders().clear();
					// Iterator.remove is used because entries are dropped while the list is being
					// walked. Each entry is compared with every selected id, and the inner loop
					// stops at the first match.
					for (Iterator<MomentPhoto> iterator = mList.iterator(); iterator
							.hasNext();) {
						MomentPhoto p = iterator.next();
						for (int i = 0; i < selectedIds.size(); i++) {
							if (p.getPhotoid() == selectedIds.get(i)) {
								iterator.remove();
								deletedPids=deletedPids+ p.getPhotoid()+";";
								break;
							}
						}
					}
					// Refills placeholders so the grid keeps nine cells. Example: 9 entries with 2
					// deleted leaves 7, so 2 placeholders are added.
					int emptyCount = 9 -  mList.size();
					for (int i = 0; i <emptyCount; i++) {
						MomentPhoto p = new MomentPhoto();
						p.setPhotoid(-1);
						 mList.add(p);
					}
					// Leaves selection mode: the select button returns, the delete bar hides and
					// the selection is cleared.
					selectPhotoText.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					photoAdapter.clearSelection();
					photoAdapter.setSelectable(false);
					photoAdapter.setList(mList);
					photoAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(Throwable arg0, int errorNo,
						String strMsg) {
					loadingDialog.dismiss();
					Toast.makeText(QieziMomentsManageActivity.this, "网络不给力!",
							1).show();
				}
			});
		}

	}

	/**
	 * Message 1 carries the target in arg1. It opens the login page when the user index is 0 and
	 * the delete popup otherwise. Message 2 removes photo arg1 and dismisses the popup, which
	 * showPopup must already have created. Returning false lets the Handler's own handleMessage
	 * run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int index = app.getUserIndex();
			switch (msg.what) {
			case 1:
				int tartget = msg.arg1;
				if (index == 0) {
					Intent intent = new Intent(QieziMomentsManageActivity.this,
							LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					showPopup(tartget);
				}
				break;
			case 2:
				int delTarget = msg.arg1;
				removePhoto(delTarget);
				popupWindow.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The popup is built once; only its delete target changes between showings. It is placed at
	 * offset 0,0 in the grid's window.
	 */
	private void showPopup(int target) {
		photoPopup.setDeleteTarget(target);
		if (popupWindow == null) {
			popupWindow = photoPopup.getDeletePopup();
		}
		popupWindow.showAtLocation(photoGrid, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.update();

	}

	/**
	 * Uses the same endpoint as the batch delete, but with a single id in pids.
	 */
	private void removePhoto(final int pid) {
		String template = "https://www.photo-bounty.example/qz/mdp.php?tid=TASK_ID&pids=PHOTO_ID"
				+ "&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		template = template.replace("TASK_ID", "" + taskId).replace("PHOTO_ID",
				"" + pid);
		String url = app.buildSignedUrl(template);
		FinalHttp fh = FinalHttpUtils
				.getFinalHttp(QieziMomentsManageActivity.this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {

				photoAdapter.getPhotoHolders().clear();
				for (MomentPhoto p : mList) {
					// The loop breaks right after the remove, so the for-each iterator is never
					// advanced over the changed list; only the first matching entry is removed.
					if (p.getPhotoid() == pid) {
						mList.remove(p);
						break;
					}
				}
				int emptyCount = 9 - mList.size();
				for (int i = 0; i < emptyCount; i++) {
					MomentPhoto p = new MomentPhoto();
					p.setPhotoid(-1);
					mList.add(p);
				}
				photoAdapter.setList(mList);
				photoAdapter.notifyDataSetChanged();
				deletedPids=deletedPids+pid+";";
			}

			@Override
			public void onFailure(Throwable arg0, int arg1, String arg2) {

			}
		});
	}

	private void returnResult() {
		// Only a non-empty deletedPids is trimmed; the substring keeps the whole string, trailing
		// ';' included.
		if(deletedPids.length()>0){
			deletedPids=deletedPids.substring(0,deletedPids.length());
		}
		Log.v("deletePhoto", "taskid=" + taskId + "---pids=" + deletedPids);
		Intent intent = new Intent();
		// The caller receives "pids" (for example "12;15;") and "taskid". finish() below sets the
		// same result again before closing.
		intent.putExtra("pids", deletedPids);
		intent.putExtra("taskid", taskId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Overridden so that every close that goes through finish(), including the early exit in
	 * onCreate, reports RESULT_OK with the deleted ids.
	 */
	@Override
	public void finish() {
		if(deletedPids.length()>0){
			deletedPids=deletedPids.substring(0,deletedPids.length());
		}
		Log.v("deletePhoto", "taskid=" + taskId + "---pids=" + deletedPids);
		Intent intent = new Intent();
		intent.putExtra("pids", deletedPids);
		intent.putExtra("taskid", taskId);
		setResult(RESULT_OK, intent);
		super.finish();
	}

}
