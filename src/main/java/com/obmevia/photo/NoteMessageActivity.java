/*
 * Shows the detail messages of one note. onCreate shows a spinner, reads the note id from the
 * "nid" extra, fetches a signed URL for it and stores the reply in the shared InforDb. Either
 * callback then calls showResult, which swaps the spinner for a RefreshListView from
 * InforListBuilder. showResult gets 1 on success and 0 on failure.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmevia.photo.model.InforDb;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.InforListBuilder;
import com.obmevia.photo.widget.RefreshListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/*
 * 动态详情
 * */
public class NoteMessageActivity extends Activity {
	
	private PhotoApplication app = null;
	
	private InforDb inforDb;// 信息数据库
	
	private LinearLayout returnButton = null;// 返回键
	private LinearLayout messageContainer;// 信息微页面容器
	
	/**
	 * Set from the "nid" extra; it stays 0 when the extra is missing, and the request is still
	 * sent with that 0.
	 */
	private int nid = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 载入界面
		setContentView(R.layout.myinfor_page);
		
		app = (PhotoApplication) getApplication();
		inforDb = app.getInforDb();
		
		messageContainer= (LinearLayout) findViewById(R.id.mymessage_infor_list);
		messageContainer.removeAllViews();// 清空原列表
		
		// 载入等待
    	showLoading();
		
        // 返回按键
		returnButton = (LinearLayout)findViewById(R.id.mymessage_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		finish();
        	}
        });
        
        Intent intent = getIntent();
        
        nid = intent.getIntExtra("nid", 0);
        
        // NOTEID is replaced in the string that buildSignedUrl returns, after signing. replaceAll
        // acts as a plain replace here, because NOTEID has no regex characters and the id is
        // digits.
        String noteMessageUrl = app.buildSignedUrl("https://www.taskserver.example/qzxs/il1.php?b=0&s=16&nid=NOTEID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION").replaceAll("NOTEID", nid+"");

		FinalHttp fh = FinalHttpUtils.getFinalHttp(NoteMessageActivity.this);
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object rinfor) {

				// Parsed before showResult so that the list builder sees the new data.
				inforDb.readinfor((String) rinfor);
				
				showResult(1);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showResult(0);
			}

			@Override
			public void onLoading(long count, long current) {
			}

		};

		fh.get(noteMessageUrl, callback);
	}
	
    public void showLoading(){
    	
    	// 载入等待
    	ProgressBar progressBar= new ProgressBar(this);
    	// Clears the container before adding the spinner.
    	messageContainer.removeAllViews();// 清空原列表
    	
		messageContainer.addView(progressBar);
		
		// Read only after addView, because the bar gets its LinearLayout params from the container
		// there.
		LinearLayout.LayoutParams pb = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
		pb.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		pb.width = 100;
		pb.gravity = Gravity.CENTER;	
		progressBar.setLayoutParams(pb);
    }
	
	public void showResult(int ra){
		// Clears the shared app.flagB before every rebuild, whatever ra is.
		app.flagB = 0;
		
		messageContainer.removeAllViews();// 清空原列表
		
		// ra is passed to the builder unchanged, 1 after success and 0 after failure.
		RefreshListView refreshListView = new InforListBuilder(NoteMessageActivity.this, app, ra, null).buildListView();
		
		messageContainer.addView(refreshListView);// 显示	
		
	}
	
	
}
