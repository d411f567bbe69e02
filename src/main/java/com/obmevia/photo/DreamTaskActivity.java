/*
 * Shows one sponsorable task, looked up in the application's local task store by the integer
 * "taskid" extra, and lets a signed-in user sponsor it or open their account. onCreate reads the
 * id, fills the views through showTaskInfo and sends a detail request. The sponsor button and the
 * account text both branch on app.getUserIndex(): users at 0 go to the login page, others get the
 * confirm dialog or loadAccount. Sponsoring runs confirm, then sponsorTask, whose JSON reply picks
 * one of three result dialogs; the insufficient-funds dialog chains into loadAccount, which passes
 * the raw reply to openAccount. The progressDialog field is shared by sponsorTask, loadAccount and
 * openAccount, and each network callback path dismisses it.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.DreamTask;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DreamTaskActivity extends Activity {

	private Context mContext;
	/**
	 * Holds 0 when no task was passed, in which case onCreate loads nothing and none of the task
	 * handlers are wired; sponsorTask also puts this value into the request.
	 */
	private int tid = 0;
	/**
	 * Set only in onCreate from the local store; showTaskInfo, confirm and showSponsorSuccess all
	 * read it without a null check.
	 */
	private DreamTask task = null;

	/**
	 * Built on the first showCoverPopup call and reused after that.
	 */
	private PopupWindow coverPopup;
	private PhotoApplication app = null;
	/**
	 * One third of the display width in pixels. showCoverPopup sizes the cover to 2.5 times this
	 * value; for example, a 1080 px display gives 360, so the cover is 900 by 900.
	 */
	private int thirdScreenWidth = 0;
	/**
	 * Holds whichever loading dialog was shown last; sponsorTask and loadAccount each overwrite it
	 * before their request.
	 */
	private AlertDialog progressDialog = null;
	public AccountDialogs helper = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.dream_task);

		mContext = this;

		Intent intent = getIntent();
		// Falls back to 0 when the extra is missing, which the check below treats as having no
		// task.
		tid = intent.getIntExtra("taskid", 0);

		app = (PhotoApplication) getApplication();
		helper = new AccountDialogs(this, app);

		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.title_bar);
		topBar.setBackgroundColor(SysBackgroundColor.color);

		// The locally stored record fills the screen straight away, and the detail request is sent
		// after that.
		if (tid != 0) {
			task = app.getDreamTaskDb().getTaskByTaskid(tid);
			showTaskInfo();
			requestTaskDetail(tid);
		}

		ImageButton returnBtn = (ImageButton) findViewById(R.id.dream_task_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division drops any remainder; for example, 1081 px gives 360.
		thirdScreenWidth = metrics.widthPixels / 3;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including the return button, plays these transitions, because the call
		// comes right after super.finish().
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}

	public void showTaskInfo() {
		ImageView taskCover = (ImageView) findViewById(R.id.dream_task_infor_cover);
		// An empty logo path shows the bundled default image and attaches no click handler, so the
		// cover popup cannot open. The full URL is stored as the view's tag so the click handler
		// can read it back from the view.
		if (!task.getLogo().equals("")) {
			ImageLoader.getInstance().displayImage(
					"http://www.photo-bounty.example/" + task.getLogo(), taskCover);
			taskCover.setTag("http://www.photo-bounty.example/" + task.getLogo());
			taskCover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					showCoverPopup(tag);
				}
			});
		} else {
			taskCover.setImageResource(R.drawable.defaultpng);
		}

		TextView tv = (TextView) findViewById(R.id.dream_task_infor_title);
		tv.setText(task.getSubject());

		tv = (TextView) findViewById(R.id.dream_task_infor_pv);
		tv.setText(task.getPv() + "次浏览");

		tv = (TextView) findViewById(R.id.dream_task_infor_place);
		// The place is shown only when both city and street are non-empty; if either is empty, the
		// same "no restriction" text is used.
		if (task.getCity().equals("")) {
			tv.setText("不限制拍照地点");
		} else {
			if (task.getStreet().equals("")) {
				tv.setText("不限制拍照地点");
			} else {
				tv.setText(task.getCity() + "  " + task.getStreet());
			}
		}

		tv = (TextView) findViewById(R.id.dream_task_infor_fond);
		// Price (a string) and amount are concatenated unformatted; for example, price "5" with
		// amount 10 gives "￥5元x10张".
		tv.setText("￥" + task.getPrice() + "元x" + task.getAmount() + "张");

		tv = (TextView) findViewById(R.id.dream_task_infor_des);
		tv.setText(task.getDescription());

		tv = (TextView) findViewById(R.id.dream_task_thank_des);
		tv.setText(task.getThank());

		ImageView header = (ImageView) findViewById(R.id.dream_task_header);

		if (!task.getPubhead().equals("")) {
			ImageLoader.getInstance().displayImage(
					"http://www.photo-bounty.example/" + task.getPubhead(), header);
		}

		// The avatar and the nickname both open the owner's space page with flag 1. This listener
		// is attached even when there is no avatar path.
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DreamTaskActivity.this, SpaceActivity6.class);
				intent.putExtra("uid", task.getOwner());
				intent.putExtra("flag", 1);
				DreamTaskActivity.this.startActivity(intent);
			}
		});

		tv = (TextView) findViewById(R.id.dream_task_nick);
		tv.setText(task.getPubname());

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DreamTaskActivity.this, SpaceActivity6.class);
				intent.putExtra("uid", task.getOwner());
				intent.putExtra("flag", 1);
				DreamTaskActivity.this.startActivity(intent);
			}
		});

		ImageButton sponsor = (ImageButton) findViewById(R.id.dream_task_sponor_btn);
		sponsor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user index of 0 is treated as not logged in and sends the user to the login
				// page; otherwise only the confirmation dialog opens, and nothing is sent yet.
				if (app.getUserIndex() == 0) {

					Intent intent = new Intent(DreamTaskActivity.this,
							LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);

				} else {
					confirm();
				}
			}
		});

		TextView account = (TextView) findViewById(R.id.dream_task_infor_account);
		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same login gate as the sponsor button, leading to the account fetch
				// instead.
				if (app.getUserIndex() == 0) {

					Intent intent = new Intent(DreamTaskActivity.this,
							LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);

				} else {

					loadAccount();
				}
			}
		});
	}

	public void requestTaskDetail(int taskid) {

		// The uppercase placeholders are left for app.buildSignedUrl to handle.
		String content = "https://www.photo-bounty.example/api/dti.php?u=USER_ID&f=1&c=0&b=0&s=16"
				+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// The task id is appended after buildSignedUrl returns, so that call never sees it.
		String url = app.buildSignedUrl(content) + "&t=" + taskid;

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());

		fh.get(url, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	public void confirm() {

		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite a view set earlier. All four dialogs
		// in this class reuse dream_confirm_dialog this way.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();

		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dream_confirm_dialog);

		TextView title = (TextView) window
				.findViewById(R.id.dream_confirm_title_text);
		title.setText("赞助悬赏");

		TextView text_content = (TextView) window
				.findViewById(R.id.dream_confirm_des);
		// The total is price times amount; for example, "2.5" times 4 displays as "10.0". A price
		// that is not numeric makes parseFloat throw NumberFormatException.
		float fond = Float.parseFloat(task.getPrice());
		float total = fond * task.getAmount();
		text_content.setText("赞助这个悬赏，需要" + total + "元。");

		Button business_createbag_dialog_ok_btn = (Button) window
				.findViewById(R.id.dream_confirm_ok_btn);
		business_createbag_dialog_ok_btn.setText("赞助");
		business_createbag_dialog_ok_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This dialog is dismissed before sponsorTask opens its progress dialog,
						// so the two never overlap.
						dialog.dismiss();
						sponsorTask();
					}

				});

		Button business_createbag_dialog_cancel_btn = (Button) window
				.findViewById(R.id.dream_confirm_cancel_btn);
		business_createbag_dialog_cancel_btn.setText("取消");
		business_createbag_dialog_cancel_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
	}

	/**
	 * next_tid comes from the sponsor reply. A positive value opens TaskActivity for that id; 0,
	 * the default when the reply has no "tid", just closes the dialog.
	 */
	public void showSponsorSuccess(final int next_tid) {
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();

		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dream_confirm_dialog);

		TextView title = (TextView) window
				.findViewById(R.id.dream_confirm_title_text);
		title.setText("赞助成功");

		TextView text_content = (TextView) window
				.findViewById(R.id.dream_confirm_des);
		text_content.setText("感谢你赞助悬赏 《" + task.getSubject() + "》");

		Button dream_confirm_ok_btn = (Button) window
				.findViewById(R.id.dream_confirm_ok_btn);
		dream_confirm_ok_btn.setText("确定");
		dream_confirm_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if( next_tid > 0){
					Intent intent = new Intent();
					intent.setClass(DreamTaskActivity.this, TaskActivity.class);
					intent.putExtra("taskid", next_tid);
					DreamTaskActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}

		});

		Button dream_confirm_cancel_btn = (Button) window
				.findViewById(R.id.dream_confirm_cancel_btn);
		dream_confirm_cancel_btn.setText("取消");
		dream_confirm_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		// Hiding the cancel button leaves a single OK button.
		dream_confirm_cancel_btn.setVisibility(View.GONE);
	}

	public void showInsufficientFunds() {
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();

		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dream_confirm_dialog);

		TextView title = (TextView) window
				.findViewById(R.id.dream_confirm_title_text);
		title.setText("赞助失败");

		TextView text_content = (TextView) window
				.findViewById(R.id.dream_confirm_des);
		text_content.setText("对不起，您的资金不足，请充值后再来赞助。");

		Button dream_confirm_ok_btn = (Button) window
				.findViewById(R.id.dream_confirm_ok_btn);
		dream_confirm_ok_btn.setText("充值");
		dream_confirm_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recharging dismisses this dialog first; loadAccount then shows its own progress
				// dialog and opens the account page.
				dialog.dismiss();
				DreamTaskActivity.this.loadAccount();
			}

		});

		Button dream_confirm_cancel_btn = (Button) window
				.findViewById(R.id.dream_confirm_cancel_btn);
		dream_confirm_cancel_btn.setText("取消");
		dream_confirm_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}

	public void showCoverPopup(String uri) {

		// Only the first call builds the popup and its tap-to-dismiss handler; later calls reuse
		// both and only swap the image.
		if (coverPopup == null) {
			FrameLayout popupView = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.task_cover_show, null);

			coverPopup = new PopupWindow(this);

			// A background drawable is set so that, together with setOutsideTouchable, touches
			// outside the popup dismiss it.
			coverPopup.setBackgroundDrawable(new BitmapDrawable());
			coverPopup.setFocusable(true);
			coverPopup.setOutsideTouchable(true);
			coverPopup.setContentView(popupView);
			coverPopup.setWidth(FrameLayout.LayoutParams.FILL_PARENT);
			coverPopup.setHeight(FrameLayout.LayoutParams.FILL_PARENT);

			popupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (coverPopup != null)
						coverPopup.dismiss();

				}
			});
		}

		ImageView cover = (ImageView) coverPopup.getContentView().findViewById(
				R.id.task_cover_show_cover);

		ImageLoader.getInstance().displayImage(uri, cover);

		// The sponsor button serves only to reach the activity's window: the popup is centred
		// horizontally at the bottom and raised 100 px.
		coverPopup.showAtLocation(
				(View) findViewById(R.id.dream_task_sponor_btn),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 100);
		coverPopup.update();

		// The size is applied after the popup is shown. The cast assumes the cover's parent in
		// task_cover_show is a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cover.getLayoutParams();
		lp.height = (int) (this.thirdScreenWidth * 2.5);
		lp.width = (int) (this.thirdScreenWidth * 2.5);
		cover.setLayoutParams(lp);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public void sponsorTask() {

		progressDialog = DialogUtils.showUploadDialog(this, "正在处理...");

		String srcurl = "https://www.photo-bounty.example/api/nzz.php?sid=DREAM_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// DREAM_ID contains no regex metacharacters, so replaceAll acts as a plain substitution.
		// Unlike requestTaskDetail, the id is placed before signing.
		String url = srcurl.replaceAll("DREAM_ID", ""+tid);
		url = app.buildSignedUrl(url);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if (progressDialog != null)
					progressDialog.dismiss();

				// A reply that parses to something other than a JSON object raises
				// ClassCastException, which is caught below.
				String data = (String) t;

				// These defaults mean that missing keys fall through to the failure dialog,
				// carrying whatever message was read.
				String stat = "";
				String message = "";
				int code = 0;
				int next_tid = 0;

				try {
					JSONObject json = (JSONObject) new JSONTokener(data)
							.nextValue();

					if (json.has("stat"))
						stat = json.getString("stat");

					if (json.has("message"))
						message = json.getString("message");

					if (json.has("code"))
						code = json.getInt("code");
					
					if (json.has("tid"))
						next_tid = json.getInt("tid");

					// Checks run in this order: "ok" wins, then code 10 means insufficient funds,
					// and anything else shows the server's message. For example,
					// {"stat":"fail","code":10} opens the recharge dialog.
					if (stat.equals("ok")) {

						showSponsorSuccess(next_tid);

					} else if (code == 10) {
						showInsufficientFunds();
					} else {
						showSponsorFailure(message);
					}

				} catch (JSONException je) {
					// A reply that fails to parse shows the failure dialog with the message read
					// so far, which may still be empty.
					showSponsorFailure(message);
				} catch (ClassCastException ce) {
					showSponsorFailure(message);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progressDialog != null)
					progressDialog.dismiss();

				// A network failure shows only a short toast, and no dialog.
				Toast.makeText(DreamTaskActivity.this, "网络不给力。",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showSponsorFailure(String message) {
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();

		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dream_confirm_dialog);

		TextView title = (TextView) window
				.findViewById(R.id.dream_confirm_title_text);
		title.setText("赞助失败");

		TextView text_content = (TextView) window
				.findViewById(R.id.dream_confirm_des);
		text_content.setText(message);

		Button dream_confirm_ok_btn = (Button) window
				.findViewById(R.id.dream_confirm_ok_btn);
		dream_confirm_ok_btn.setText("确定");
		dream_confirm_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		Button dream_confirm_cancel_btn = (Button) window
				.findViewById(R.id.dream_confirm_cancel_btn);
		dream_confirm_cancel_btn.setText("取消");
		dream_confirm_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		// As in the success dialog, only the OK button stays visible.
		dream_confirm_cancel_btn.setVisibility(View.GONE);
	}

	public void loadAccount() {

		progressDialog = DialogUtils.showUploadDialog(this, "正在加载账户信息...");

		String content = "https://www.photo-bounty.example/api/ua.php?u=USER_ID&a=4&b=0&s=1000"
				+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String url = app.buildSignedUrl(content);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				// The reply is passed on only if it is a JSON object with a "balance" string; the
				// raw text, not the parsed object, goes to openAccount.
				try {
					JSONObject json = (JSONObject) new JSONTokener((String) t)
							.nextValue();
					// throws when the response carries no balance
					json.getString("balance");
					openAccount((String) t);
				} catch (JSONException je) {
					openAccount("");
				} catch (ClassCastException ce) {
					openAccount("");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Every failure path passes an empty string, which openAccount treats as the error
				// signal.
				openAccount("");
			}
		});
	}

	/**
	 * Every loadAccount outcome ends here, so the progress dialog is dismissed in each case.
	 */
	public void openAccount(String data) {
		if (progressDialog != null)
			progressDialog.dismiss();

		// A non-empty reply opens MyaccountActivity with the raw JSON and flag 1, and with no
		// transition animation.
		if (data.length() != 0) {
			Intent intent = new Intent();
			intent.setClass(DreamTaskActivity.this, MyaccountActivity.class);
			intent.putExtra("account", data);
			intent.putExtra("flag", 1);
			DreamTaskActivity.this.startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
			// The callbacks passed here do nothing, so the dialog only informs the user and this
			// activity stays open.
			DialogUtils.showFinishDialog(this, "加载账户数据失败，请检查网络环境",
					new DialogUtils.DialogActions() {
						@Override
						public void share() {
						}

						@Override
						public void finish() {

						}
					});
		}
	}
}
