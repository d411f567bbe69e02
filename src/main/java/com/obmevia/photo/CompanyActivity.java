/*
 * Shows a seller's profile and its related tasks for the owner id passed in the intent. onCreate
 * closes the screen when the id is missing or 0; otherwise loadCompany requests the seller data.
 * The success callback builds a Company from the body and posts message 1 to the handler, which
 * runs showCompany to fill the layout. A failed request dismisses the loading dialog and then
 * closes the screen.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.model.Company;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CompanyActivity extends Activity {
	private PhotoApplication app = null;
	private Company company = null;	
	/**
	 * Seller id from the "owner" extra; 0 means none was given.
	 */
	private int owner = 0;
	private AlertDialog loadingDialog = null;

	/**
	 * Created on the main thread along with the activity, so message 1 makes showCompany touch the
	 * views there rather than inside the HTTP callback.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showCompany();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_infor);
		app = (PhotoApplication) getApplication();
		Intent intent = getIntent();
		owner = intent.getIntExtra("owner", 0);
		// finish only schedules closing, so the return button below is still wired when owner is
		// 0.
		if (owner != 0) {
			loadCompany();
		}else{
			finish();
		}
		// handle return
		ImageButton returnBtn = (ImageButton) findViewById(R.id.company_infor_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loadCompany() {
		loadingDialog = DialogUtils.showUploadDialog(this, "正在加载账户信息...");		
		String url = "https://www.photo-service.example/qzxs/getseller.php?u=OWNER";
		// replaceAll treats "OWNER" as a regular expression, which matches the literal token;
		// owner 42 puts 42 where the token was.
		url = url.replaceAll("OWNER", "" + owner);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.get(url, new AjaxCallBack() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Object t) {
				String str = (String) t;			
				// A body of exactly "0" means no seller. No company is built, and showCompany then
				// closes the screen.
				if (!str.equals("0")) {
					company = new Company();
					company.setData(str);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// obtainMessage takes a pooled Message, and what=1 is the only code handleMessage
				// reacts to.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String message) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				finish();
			}

			@Override
			public void onLoading(long count, long current) {
			}
		});
	}

	public void showCompany() {
		// finish does not return from this method; with no company the code goes on and hides both
		// panes below.
		if (company == null){
			finish();
		}
		TextView titleBar = (TextView) findViewById(R.id.company_infor_thetitle);
		titleBar.setText("公司信息");
		
		LinearLayout pane1 = (LinearLayout) findViewById(R.id.company_infor_related_task);
		LinearLayout pane2 = (LinearLayout) findViewById(R.id.company_infor_list);
		
		if (company == null){
			pane1.setVisibility(View.GONE);
			pane2.setVisibility(View.GONE);
		}else{
			// Each task gets its own inflated row appended to pane1; with no tasks, pane1 keeps
			// the visibility set by its layout.
			if (company.task.size() > 0){
				pane1.setVisibility(View.VISIBLE);
				for(int i = 0; i < company.task.size(); i++){
					View view = View.inflate(this, R.layout.relate_task_item, null);
					pane1.addView(view);
					TextView reward = (TextView)view.findViewById(R.id.relate_task_price);
					reward.setText("￥" + company.task.get(i).getTaPrice());
					TextView subject = (TextView) view.findViewById(R.id.relate_task_subject);
					subject.setText(company.task.get(i).getTaSubject());
					TextView goal = (TextView) view.findViewById(R.id.relate_task_goal);
					// Category ids 0 to 6 set a label, with 0 giving a single space; any other id
					// leaves the text from the row layout.
					if (company.task.get(i).getTaCatID() == 0)
						goal.setText(" ");
					if (company.task.get(i).getTaCatID() == 1)
						goal.setText("拍网页");
					if (company.task.get(i).getTaCatID() == 2)
						goal.setText("拍手写");
					if (company.task.get(i).getTaCatID() == 3)
						goal.setText("拍商品");
					if (company.task.get(i).getTaCatID() == 4)
						goal.setText("到店拍");
					if (company.task.get(i).getTaCatID() == 5)
						goal.setText("加关注");
					if (company.task.get(i).getTaCatID() == 6)
						goal.setText("朋友圈");
					
					// The tag carries the task id to the click listener, which adds 10000000
					// before passing it as "taskid": task 25 opens as 10000025.
					view.setTag(company.task.get(i).getTaID());
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer)v.getTag();
							Intent intent = new Intent();
							intent.setClass(CompanyActivity.this, TaskActivity.class);
							intent.putExtra("taskid", 10000000+index);
							startActivity(intent);
						}
					});					
				}				
			}
			
			// The contact pane only appears when the seller has a non-empty name; web, phone and
			// address are then shown with fixed prefixes even if they are empty.
			if (!company.getName().equals("")){
				pane2.setVisibility(View.VISIBLE);
				RelativeLayout webBtn = (RelativeLayout) findViewById(R.id.company_infor_webbtn);
				TextView web = (TextView) findViewById(R.id.company_infor_web);
				web.setText("网站："+company.getWeb());
				
				RelativeLayout phoneBtn = (RelativeLayout) findViewById(R.id.company_infor_phonebtn);
				TextView phone = (TextView) findViewById(R.id.company_infor_phone);
				phone.setText("电话："+company.getPhone());		
				TextView addr = (TextView) findViewById(R.id.company_infor_addr);
				addr.setText("地址："+company.getAddr());
			}
		}
	}
}
