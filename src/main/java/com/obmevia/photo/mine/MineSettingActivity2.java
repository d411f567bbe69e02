/*
 * Settings screen whose rows open other screens, share the app, or clear the cache. What a tap
 * does depends on whether the application's user index is 0. In that case only About, cache
 * clearing and sharing run, and any other row goes to the login page. Otherwise each view id maps
 * to its own screen or action. loadCacheSize fills the cache-size label by running CacheSizeTask
 * in the background and passing the text back through a main-thread Handler. finish always reports
 * RESULT_OK to the caller.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.AboutActivity;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DataCleanManager;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;

public class MineSettingActivity2 extends BaseActivity implements OnClickListener {

	private RelativeLayout item1Layout;
	private RelativeLayout item2Layout;
	private RelativeLayout item3Layout;
	private RelativeLayout item4Layout;
	private RelativeLayout item5Layout;
	private RelativeLayout item8Layout;
	private RelativeLayout item9Layout;
	private RelativeLayout item12Layout;
	private RelativeLayout item13Layout;
	private TextView item13Text;
	private TextView item5Tip;

    private PhotoApplication photoApp;
    private Context mContext;

    /**
     * Set before a size task starts and cleared only when its message arrives, so at most one
     * CacheSizeTask is outstanding.
     */
    private boolean cacheLoading=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting2);
        initApp();
		initView();
	}
	private void initApp(){
        photoApp = PhotoApplication.getInstance();
        mContext = this;
    }
	private void initView() {
		((LinearLayout) findViewById(R.id.mine_setting_page_return_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MineSettingActivity2.this.finish();
			}
		});
		item1Layout = (RelativeLayout)findViewById(R.id.mine_fragment_item1_layout);
		item2Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item2_layout);
		item3Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item3_layout);
		item4Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item4_layout);
		item5Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item5_layout);
		item8Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item8_layout);
		item9Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item9_layout);
		item12Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item12_layout);
		item13Layout= (RelativeLayout)findViewById(R.id.mine_fragment_item13_layout);
		item13Text = (TextView)findViewById(R.id.mine_fragment_item13_text);
		item5Tip = (TextView)findViewById(R.id.mine_fragment_item5_tip);
		// Nine rows use this activity as their listener, and onClick tells them apart by view id.
		setClickListeners();

        // Both calls write to views looked up above, so they must come after the findViewById
        // calls.
        updateTip();
        loadCacheSize();
	}

	private void setClickListeners() {
		item1Layout.setOnClickListener(this);
		item2Layout.setOnClickListener(this);
		item3Layout.setOnClickListener(this);
		item4Layout.setOnClickListener(this);
		item5Layout.setOnClickListener(this);
		item8Layout.setOnClickListener(this);
		item9Layout.setOnClickListener(this);
		item12Layout.setOnClickListener(this);
		item13Layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        // With user index 0, only the About, cache and share rows act. Every other id falls to the
        // default and opens the login page.
        if (photoApp.getUserIndex()==0) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.mine_fragment_item8_layout:
                    intent.setClass(mContext, AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item13_layout:
                    // In this branch the cache is cleared on the click thread, with no dialog, and
                    // the size label is not reloaded.
                    DataCleanManager.clearAllCache(mContext);
                    break;
                case R.id.mine_fragment_item9_layout:
                    ShareUtils.shareApp(mContext, initImagePath());
                    break;
                default:
                    Intent login_intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, login_intent);
                    break;
            }
        } else {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.mine_fragment_setting_btn:
                    intent.setClass(mContext, MineInfoActivity.class);
                    // Request code 0 is also used for the item12 row. openVipPage uses 1.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.mine_fragment_home_layout:
                    DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qzspace://0");
                    if (intent1.handled && intent1 != null)
                        startActivity(intent1);
                    break;
                case R.id.apply_vip:
                    openVipPage();
                    break;
                case R.id.mine_fragment_item1_layout:
                    intent.setClass(mContext, MineApplyTaskActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item2_layout:
                    intent.setClass(mContext, MinePublishTaskActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item3_layout:
                    intent.setClass(mContext, MineDoneTaskActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item4_layout:
                    intent.setClass(mContext, MineFollowedActivity.class);
                    intent.putExtra("uid", photoApp.getUserIndex());
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item5_layout:
                    // The tip is hidden as soon as the row is tapped, before the next screen
                    // opens.
                    item5Tip.setVisibility(View.GONE);
                    intent.setClass(mContext, MineFollowActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item6_layout:
                    intent.setClass(mContext, MineDonePhotoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item7_layout:
                    intent.setClass(mContext, MineAwardPhotoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_label1:
                    intent.setClass(mContext, MineAwardPhotoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_label2:
                    intent.setClass(mContext, MineFollowedActivity.class);
                    intent.putExtra("uid", photoApp.getUserIndex());
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_label3:
                    intent.setClass(mContext, MineFollowActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item8_layout:
                    intent.setClass(mContext, AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item9_layout:
                    ShareUtils.shareApp(mContext, initImagePath());
                    break;
                case R.id.mine_fragment_item10_layout:
                    intent.setClass(mContext, MineShangbaPublishTaskActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item11_layout:
                    intent.setClass(mContext, MineShangbaAwardPhotoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mine_fragment_item12_layout:
                    intent.setClass(mContext, MineInfoActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.mine_fragment_item13_layout:
                    // Clearing runs in the background while the dialog shows. The dialog is then
                    // dismissed on this thread and the size is read again so the label matches.
                    final AlertDialog dialog = DialogUtils.showUploadDialog(mContext, "正在清除...");
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            DataCleanManager.clearAllCache(mContext);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dialog.dismiss();
                            loadCacheSize();
                        }
                    }.execute();
                    break;
            }
        }
	}
	
	/**
	 * Writes the bundled share picture as a JPEG to a fixed path on external storage and returns
	 * that path for ShareUtils.shareApp.
	 */
	private String initImagePath(){
		try {
			String path = FileUtils.getSDPath() + "/eggplant/";
			String fileName = path + "thesharepic.jpg";
			File temp = new File(fileName);
			// The file is written only when it does not exist yet, so later shares reuse it.
			if (!temp.exists()){
				temp.createNewFile();
				Bitmap photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.sharepic);
				FileOutputStream out = new FileOutputStream(temp);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}
			return fileName;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Any failure, such as the folder being absent when createNewFile runs, ends here and the
		// caller gets an empty path.
		return "";
	}
	
	private void loadCacheSize(){
		if (!cacheLoading) {
			cacheLoading = true;
			// The Handler is built on the main thread, so the label is set on that thread even
			// though the size is read in the background.
			CacheSizeTask dataTask = new CacheSizeTask(mContext, new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					item13Text.setText((String)msg.obj);
					cacheLoading = false;
					return false;
				}
			}));
			dataTask.execute();
		}
	}
	
	class CacheSizeTask extends AsyncTask<String, Void, String>{
		private Context mContext;
		private Handler mHandler;
		
		public CacheSizeTask(Context context,Handler handler){
			mContext = context;
			mHandler = handler;
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				String totalCacheSize = DataCleanManager.getTotalCacheSize(mContext);
				// The handler ignores the what value of 1. If getTotalCacheSize throws, no message
				// is sent, so cacheLoading stays true and later loadCacheSize calls do nothing.
				mHandler.obtainMessage(1, totalCacheSize).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}

    public void updateTip(){
        // A zoomLevel of "3" shows the tip with the text "3". A value of "0" hides it.
        if (!photoApp.zoomLevel.equals("0")){
            item5Tip.setVisibility(View.VISIBLE);
            item5Tip.setText(photoApp.zoomLevel);
        }
        else
            item5Tip.setVisibility(View.GONE);
    }

    private void openVipPage(){
        DeepLinkIntent intent1 = new DeepLinkIntent
                (mContext, "qzweb://11&/&www.taskphoto.example/web/app/vip.php?s=1");
        // Opened with request code 1, and only when the deep link reports it was handled.
        if (intent1.handled && intent1 != null){
            startActivityForResult(intent1,1);
        }
    }
    @Override
    public void finish() {
        // Set before super.finish, so every way of leaving this screen reports RESULT_OK,
        // including the return button.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
