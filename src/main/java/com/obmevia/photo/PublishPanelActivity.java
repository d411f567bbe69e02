/*
 * Shows a publish panel with today's date, an optional ad image taken from app.extraB (which the
 * system-settings load fills from "menu-ad") and three entries. Each entry opens a publish screen
 * through a DeepLinkIntent for a result, with request codes 1 to 3. When one of those screens
 * returns RESULT_OK, the matching "mine" list is opened and the panel finishes with RESULT_OK,
 * using a slide-to-bottom exit. The button rows slide up in a staggered animation when the panel
 * opens.
 */
package com.obmevia.photo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

/**
 * ObjectAnimator and the translationY property need API level 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PublishPanelActivity extends BaseActivity 
{

	private Context mContext;
	
	private PhotoApplication photoApp;
	/**
	 * The Handler is created on the main thread with the activity, so the delayed animation
	 * runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler();


	private TextView dayText;
	private TextView weekText;
	private TextView yearMonthText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_panel3);
		photoApp = PhotoApplication.getInstance();
		mContext = this;
		
		initView();
	}
	
	private void initView()
	{
		// Declared final so the three close listeners below can all pass it to closeSelf.
		final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		
		//关闭按钮相关配置
		ImageView close = (ImageView)findViewById(R.id.pub_cancel);
		close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				closeSelf(buttonLayout);
			}
		});
		
		FrameLayout cancelLayout = (FrameLayout)findViewById(R.id.pub_cancel_layout);
		cancelLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				closeSelf(buttonLayout);
			}
		});
		
		FrameLayout cancelFrame = (FrameLayout)findViewById(R.id.pub_cancel_frame);		
		cancelFrame.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				closeSelf(buttonLayout);
			}
		});
		
		//广告配置
		final ImageView imgAd = (ImageView) findViewById(R.id.pub_ad);
		// The image is loaded only when the ad URL is non-empty; otherwise the view keeps what the
		// layout gives it.
		if(!StringUtils.isEmpty(photoApp.extraB))
		{			
			ImageLoader.getInstance().displayImage(photoApp.extraB, imgAd);
		}
		
		dayText = (TextView) findViewById(R.id.pub_day);
		weekText = (TextView) findViewById(R.id.pub_week);
		yearMonthText = (TextView) findViewById(R.id.pub_year_month);
		setDateText();
		
		LinearLayout taskPub = (LinearLayout) findViewById(R.id.pub_task);
		taskPub.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				String msg = "pubtask://normal";
				DeepLinkIntent intent = new DeepLinkIntent(PublishPanelActivity.this,msg);
				// An unhandled link starts nothing. Request code 1 selects the "悬赏" list in
				// onActivityResult.
				if(intent.handled)
				{
					startActivityForResult(intent,1);				
				}
			}
		});
		
		LinearLayout shubei = (LinearLayout) findViewById(R.id.pub_sb);
		shubei.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				DeepLinkIntent intent = new DeepLinkIntent(PublishPanelActivity.this,"momentspublishtask://0/0/0");
				if(intent.handled)
					startActivityForResult(intent,2);
			}
		});
		
		LinearLayout qiushang = (LinearLayout) findViewById(R.id.pub_qs);
		qiushang.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				DeepLinkIntent intent = new DeepLinkIntent(PublishPanelActivity.this,"qiushangpublishtask://0/0/0");
				if(intent.handled)
					startActivityForResult(intent, 3);
			}
		});
		
		animateChildren(buttonLayout);
	}

	
	/**
	 * Fills the three date views. The day is shown without padding, for example "5". DAY_OF_WEEK
	 * is mapped to a Chinese numeral, so WEDNESDAY gives "星期三".
	 */
	private void setDateText() 
	{
		dayText.setText(Calendar.getInstance().get(Calendar.DATE) + "");
		String a = "";
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:
				a = "日";
				break;
			case Calendar.MONDAY:
				a = "一";
				break;
			case Calendar.TUESDAY:
				a = "二";
				break;
			case Calendar.WEDNESDAY:
				a = "三";
				break;
			case Calendar.THURSDAY:
				a = "四";
				break;
			case Calendar.FRIDAY:
				a = "五";
				break;
			case Calendar.SATURDAY:
				a = "六";
				break;
		}
		weekText.setText("星期" + a);
		yearMonthText.setText(DateUtils.getDateYMD("", "yyyy-MM"));
	}
	
	/**
	 * Each child is hidden, then shown after 100 + 50 × index ms and slid up from 600 px below its
	 * place over 300 ms. The third child (index 2), for example, starts at 200 ms.
	 */
	private void animateChildren(ViewGroup container) 
	{

		for (int index = 0; index < container.getChildCount(); index++) 
		{
			final View child = container.getChildAt(index);
			child.setVisibility(View.INVISIBLE);

			int animationDelay = 100;
			int animationDuration = 300;
			int animationDistance = 600;

			mHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					child.setVisibility(View.VISIBLE);

					ValueAnimator inAnimator = ObjectAnimator.ofFloat(child,"translationY", animationDistance, 0);
					inAnimator.setDuration(animationDuration);
					inAnimator.start();

				}
			}, index * 50 + animationDelay);
		}
	}
	
	private void closeSelf(final ViewGroup container)
	{		
		String msg = "closeself://close";
		DeepLinkIntent intent = new DeepLinkIntent(PublishPanelActivity.this,msg);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) 
		{
			// The empty link is the fallback for any other request code; the intent is started
			// only if handled is true.
			DeepLinkIntent deep = new DeepLinkIntent(mContext, "");
			switch (requestCode) 
			{
				case 1:
					deep = new DeepLinkIntent(mContext, "channel://minexs/all");
					deep.putExtra("title", "我的悬赏");
					break;
				case 2:
					deep = new DeepLinkIntent(mContext, "channel://minesb/all");
					deep.putExtra("title", "我的快赏");
					break;
				case 3:
					deep = new DeepLinkIntent(mContext, "channel://mineqs/all");
					deep.putExtra("title", "我的求赏");
					break;
			}
			
			if (deep.handled)
			{
				startActivity(deep);
			}
			// The panel finishes on any RESULT_OK, whether or not a list was opened; other result
			// codes leave it open.
			finishWithResult();
		}
	}

	private void finishWithResult() 
	{
		setResult(RESULT_OK);//通知activity结果  
		finish();  
	}
	
	@Override
    public void finish()
    {
        super.finish();
        // Called after super.finish() so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.nothing, R.anim.out_to_bottom); 
    }
}
