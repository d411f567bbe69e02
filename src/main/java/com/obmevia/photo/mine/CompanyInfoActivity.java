/*
 * Shows five company profile fields carried in a UserExtraInfo extra and lets the owner edit them
 * one at a time. onCreate reads the extras, binds the views, then fills them. Tapping a row opens
 * SelfInfoActivity with the current value, and onActivityResult writes the returned text back into
 * both userInfo and the row. Rows are read-only when the viewed uid differs from the application's
 * user index. finish always hands userInfo back to the caller as RESULT_OK.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.UserExtraInfo;

public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener 
{
	private Context mContext;

	/**
	 * Shared by display, editing and the finish result; never null after initData.
	 */
	private UserExtraInfo userInfo;

	/**
	 * Uid whose profile is shown, 0 when the "touid" extra is missing. It is compared with the
	 * application's user index to decide whether editing is allowed.
	 */
	private int toUid;
	
	private PhotoApplication photoApp;
	
	private RelativeLayout nameLayout;
	private TextView nameText;
	private RelativeLayout addrLayout;
	private TextView addrText;
	private RelativeLayout desLayout;
	private TextView desText;
	private RelativeLayout websiteLayout;
	private TextView websiteText;
	private RelativeLayout telLayout;
	private TextView telText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info);
		
		// Order matters: showCompanyInfo needs both userInfo from initData and the text views
		// bound by initView.
		initData();
		initView();
		showCompanyInfo();
		
	}
	
	private void initData()
	{
		photoApp = PhotoApplication.getInstance();
		
		mContext = this;
		
		userInfo = getIntent().getParcelableExtra("ueInfo");
		toUid = getIntent().getIntExtra("touid", 0);
		// A missing extra yields an empty UserExtraInfo, so the later getters and finish have an
		// object to work on.
		if(userInfo == null)
			userInfo = new UserExtraInfo();
	}
	
	/**
	 * Each empty field is replaced by a fixed prompt saying it has not been filled in yet.
	 * Non-empty values are shown as they are.
	 */
	private void showCompanyInfo()
	{
		
		String nameStr = userInfo.getName().equals("") ? "您还未填写公司名称" : userInfo.getName();
		nameText.setText(nameStr);
		
		String addrStr = userInfo.getAddr().equals("") ? "您还未填写公司地址" : userInfo.getAddr();
		addrText.setText(addrStr);
		
		String desStr = userInfo.getDes().equals("") ? "您还未填写公司描述" : userInfo.getDes();
		desText.setText(desStr);
		
		String websiteStr = userInfo.getWeb().equals("") ? "您还未填写公司网址" : userInfo.getWeb();
		websiteText.setText(websiteStr);
		
		String telStr = userInfo.getTel().equals("") ? "您还未填写公司电话" : userInfo.getTel();
		telText.setText(telStr);

	}
	
	private void initView()
	{
		LinearLayout topBar = (LinearLayout) findViewById(R.id.top_bar_return);
		topBar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}	
		});
		
		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		nameText = (TextView) findViewById(R.id.name_text);
		addrLayout = (RelativeLayout) findViewById(R.id.addr_layout);
		addrText = (TextView) findViewById(R.id.addr_text);
		desLayout = (RelativeLayout) findViewById(R.id.des_layout);
		desText = (TextView) findViewById(R.id.des_text);
		websiteLayout = (RelativeLayout) findViewById(R.id.website_layout);
		websiteText = (TextView) findViewById(R.id.website_text);
		telLayout = (RelativeLayout) findViewById(R.id.tel_layout);
		telText = (TextView) findViewById(R.id.tel_text);
		
		nameLayout.setOnClickListener(this);
		addrLayout.setOnClickListener(this);
		desLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		
		// When viewing someone else's profile the edit arrows are hidden, and onClick repeats the
		// same check so the rows do nothing.
		if(toUid != photoApp.getUserIndex())
		{
			ImageView nameArr = (ImageView) findViewById(R.id.name_arrow);
			ImageView addArr = (ImageView) findViewById(R.id.addr_arrow);
			ImageView desArr = (ImageView) findViewById(R.id.des_arrow);
			ImageView webArr = (ImageView) findViewById(R.id.website_arrow);
			ImageView telArr = (ImageView) findViewById(R.id.tel_arrow);
			
			nameArr.setVisibility(View.GONE);
			addArr.setVisibility(View.GONE);
			desArr.setVisibility(View.GONE);
			webArr.setVisibility(View.GONE);
			telArr.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Taps on another user's profile are ignored.
		if(toUid != photoApp.getUserIndex())
			return;
		
    	Intent intent = new Intent(mContext, SelfInfoActivity.class);
    	int requestCode = 0;
    	// Request codes 1–5 identify which field is being edited and are matched in
    	// onActivityResult. An unmatched view id keeps code 0, which onActivityResult has no case
    	// for.
    	switch(v.getId())
    	{
    		case R.id.name_layout:
    			intent.putExtra("intro", userInfo.getName());
    			intent.putExtra("title", "公司名称");
    			intent.putExtra("key", "name");
    			requestCode = 1;
    			break;
    		case R.id.addr_layout:
    			intent.putExtra("intro", userInfo.getAddr());
    			intent.putExtra("title", "公司地址");
    			intent.putExtra("key", "add");
    			requestCode = 2;
    			break;
    		case R.id.des_layout:
    			intent.putExtra("intro", userInfo.getDes());
    			intent.putExtra("title", "公司简介");
    			intent.putExtra("key", "des");
    			requestCode = 3;
    			break;
    		case R.id.website_layout:
    			intent.putExtra("intro", userInfo.getWeb());
    			intent.putExtra("title", "公司网址");
    			intent.putExtra("key", "web");
    			requestCode = 4;
    			break;
    		case R.id.tel_layout:
    			intent.putExtra("intro", userInfo.getTel());
    			intent.putExtra("title", "公司电话");
    			intent.putExtra("key", "phone");
    			requestCode = 5;
    			break;
    			
	    	default:
	    		break;
    	}
        startActivityForResult(intent, requestCode);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{                                 
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled edit changes nothing. A null "newIntro" also leaves the field alone, while
		// an empty string clears it and brings back the placeholder prompt.
		if(resultCode == RESULT_OK)
		{
			String newIntro;
			switch(requestCode)
			{
				case 1:
					newIntro = data.getStringExtra("newIntro");
					if(newIntro != null)
					{
						userInfo.setName(newIntro);
						String nameStr = userInfo.getName().equals("") ? "您还未填写公司名称" : userInfo.getName();
						nameText.setText(nameStr);
					}
					break;
				case 2:
					newIntro = data.getStringExtra("newIntro");
					if(newIntro != null)
					{
						userInfo.setAddr(newIntro);
						String addStr = userInfo.getAddr().equals("") ? "您还未填写公司地址" : userInfo.getAddr();
						addrText.setText(addStr);
					}
					break;
				case 3:
					newIntro = data.getStringExtra("newIntro");
					if(newIntro != null)
					{
						userInfo.setDes(newIntro);
						String desStr = userInfo.getDes().equals("") ? "您还未填写公司描述" : userInfo.getDes();
						desText.setText(desStr);
					}
					break;
				case 4:
					newIntro = data.getStringExtra("newIntro");
					if(newIntro != null)
					{
						userInfo.setWeb(newIntro);
						String webStr = userInfo.getWeb().equals("") ? "您还未填写公司网址" : userInfo.getWeb();
						websiteText.setText(webStr);
					}
					break;
				case 5:
					newIntro = data.getStringExtra("newIntro");
					if(newIntro != null)
					{
						userInfo.setTel(newIntro);
						String telStr = userInfo.getTel().equals("") ? "您还未填写公司电话" : userInfo.getTel();
						telText.setText(telStr);
					}
					break;
			}
		}
	}
	
	/**
	 * Every exit that goes through finish, including the top bar, returns the current userInfo
	 * under "ueInfo" with RESULT_OK, whether it was edited or not.
	 */
	@Override
	public void finish() 
	{
		Intent intent = new Intent();
		intent.putExtra("ueInfo", userInfo);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
