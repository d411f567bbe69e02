/*
 * Shows one task and the photos shared for it. The task id arrives as the "taskid" intent extra.
 * loadTask fetches the task list over HTTP, feeds it into the app's task manager and looks the
 * task up again by id. setupTopBar then wires the return button and embeds a
 * TaskShareListFragment. setupButtons, which needs a non-null task, wires share, publish, rule and
 * join. Join and publish open activities with request code 1, and a RESULT_OK reply refreshes the
 * list fragment.
 */
package com.obmevia.photo.sharetask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskShareActivity extends BaseActivity
{
	private PhotoApplication app;
	private Context mContext;
	private RulePopup rulePopup;
	private SharePopup sharePopup;
	private RelativeLayout topBar;
	private Fragment listFragment;
	private LinearLayout ruleShowView;
	private RelativeLayout joinTaskView;
	private TaskPopupManager captureDialog;
	private PopupWindow popupWindow;
	private NewTask task;
	private int taskid;
	private PopupContent ruleInfo;
	private TextView pubTaskView;
	public AccountDialogs shareDialog = null;
	/**
	 * Given to captureDialog. For what 1 and 2 it opens CustomerCaptureActivity with the Integer
	 * task id from msg.obj and a photosource equal to what, and it ignores a message whose obj is
	 * null. Returning false lets the Handler's own handleMessage run too.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				if (msg.obj != null)
				{
					Intent intent = new Intent();
					intent.setClass(mContext, CustomerCaptureActivity.class);
					Integer taskid = (Integer) msg.obj;
					intent.putExtra("taskid", taskid);
					intent.putExtra("photosource", 1);
					startActivity(intent);
					if (popupWindow != null)
					{
						popupWindow.dismiss();
					}
				}
			}
				break;

			case 2:
			{
				if (msg.obj != null)
				{
					Intent intent = new Intent();
					intent.setClass(mContext, CustomerCaptureActivity.class);
					Integer taskid = (Integer) msg.obj;
					intent.putExtra("taskid", taskid);
					intent.putExtra("photosource", 2);
					startActivity(intent);
					if (popupWindow != null)
					{
						popupWindow.dismiss();
					}
				}
				break;
			}

			default:
				break;
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_picture4);
		init();
	}

	private void init()
	{
		mContext = this;
		app = PhotoApplication.getInstance();
		shareDialog = new AccountDialogs(this, app);
		captureDialog = new TaskPopupManager(this, app, messageHandler);
		sharePopup = new SharePopup(this);
		rulePopup = new RulePopup(this);
		ruleInfo = new PopupContent();
		ruleInfo.setWelcome("悬赏规则");
		ruleInfo.setButton1Text(getResources().getString(
				R.string.rule_xs_txt));

		// The id defaults to 0 when the extra is missing; loadTask still runs with it.
		taskid = getIntent().getIntExtra("taskid", 0);
		// With no task yet, view setup waits for the network reply in loadTask.
		if (task == null)
		{
			loadTask(taskid);
		}
		else
		{
			setupTopBar();
			setupButtons();
		}
	}

	public void loadTask(final int taskId)
	{
		String postUrl = app.buildSignedUrl("https://www.app-backend.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		// The task id is appended after signing, so buildSignedUrl does not see it.
		postUrl += "&t=" + taskId;

		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(postUrl, new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				// The response is parsed into the shared task manager before the lookup, so
				// findTaskById returns null when the reply does not contain this task.
				app.getTaskManager().readtask((String) obj, 0,
						100);
				task = app.getTaskManager().findTaskById(taskId);
				
				// The top bar is set up even without a task so that return and the list still
				// work. setupButtons is skipped because its listeners dereference task.
				setupTopBar();
				if (task != null)
				{
					setupButtons();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
                // On failure only a toast is shown and no views are wired, including the return
                // button.
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	// 配置顶部栏
	private void setupTopBar()
	{
		topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
		LinearLayout retButton = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
		retButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                finish();
			}
		});
		
		// This reuses a fragment already in the container, e.g. one restored after the activity is
		// recreated, so a second list is not added on top.
		listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
		if (listFragment == null)
		{
			listFragment = TaskShareListFragment.newInstance(0,taskid);
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.task_pic4_layout_content, listFragment);
			// Allowing state loss lets this commit run from the network callback even after the
			// activity state was saved.
			ft.commitAllowingStateLoss();
		}
	}

	// 配置按钮
	private void setupButtons()
	{
		LinearLayout shareButton = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Share payload order: subject, description, logo URL under the OSS bucket host,
				// and task id as a string.
				ShareUtils.shareTaskPic(mContext, new String[] { task.getSubject(),
						task.getDescription(), OssConfig.ossBucketHost+ "/" + task.getLogo(), task.getTaskid() + "" }, null);
			}
		});
		
		pubTaskView = (TextView) findViewById(R.id.pub_task);
		pubTaskView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				DeepLinkIntent intent = new DeepLinkIntent(mContext,"pubtask://normal");
				if (intent.handled) {
					// Request code 1 makes a RESULT_OK reply refresh the list in onActivityResult.
					startActivityForResult(intent,1);
				}
				
			}
		});

		joinTaskView = (RelativeLayout) findViewById(R.id.join_task);
		ruleShowView = (LinearLayout) findViewById(R.id.rule_show);
		ruleShowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showRule();
			}
		});
		
		joinTaskView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String city = app.getCity();
				String taskRange = task.getRange();
				String taskCity = task.getCity();
				// For a task not limited to the nationwide value, the user's city must be known
				// (non-empty) and contain the task city as a substring; otherwise a dialog
				// explains and the join stops.
				if (!taskRange.equals("全国"))
				{
					if (city.equals(""))
					{
						DialogUtils.showMessageDialog(mContext,
										"此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					} else if (!city.contains(taskCity))
					{
						DialogUtils.showMessageDialog(mContext,
										"此悬赏限仅限于" + taskCity
												+ "拍照!");
						return;
					}
				}

				// The quota is checked only while stat is 0: amount 10 with concerncount 10 counts
				// as full.
				if (task.getStat() == 0 &&
						task.getAmount() <= task.getConcerncount())
				{
					DialogUtils.showMessageDialog(mContext,
									"照片数量已满足要求!");
					return;
				}
				else
				{
					// A user index of 0 means nobody is logged in, so the login page opens instead
					// of publishing.
					if (app.getUserIndex() == 0)
					{
						Intent intent = new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}
					else
					{						
						startPublish(task.getTaskid());
					}
				}
			}
		});

	}
	
	private void showRule()
	{
		rulePopup.showCentered(ruleShowView, ruleInfo);
	}
	
	/**
	 * Uses the same request code 1 as the publish deep link, so either result refreshes the list.
	 */
	private void startPublish(int taskid) {
		Intent intent = new Intent(this,TaskSharePublishActivity.class);
		intent.putExtra("taskid", taskid);
		startActivityForResult(intent,1);
	}

	@Override
    protected void onResume() {
        super.onResume();
        
        // Closes the share popup when the user returns, e.g. from a share target app.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ((TaskShareListFragment)listFragment).refresh();
                    break;
                default:
                    break;
            }

        }
    }

	@Override
	public void finish()
	{
		super.finish();
		// The exit animation runs after super.finish, so it applies to this close.
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}
}
