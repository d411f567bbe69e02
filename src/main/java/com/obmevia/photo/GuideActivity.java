/*
 * Shows three full-screen guide images in a ViewPager. Tapping the last image stores first = "0"
 * and the vscode extra in the userInfo preferences, then opens MainPageActivity3. The activity
 * finishes whenever it pauses, so it does not stay in the back stack.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private static final int guideImages[]={R.drawable.guide1,R.drawable.guide2,R.drawable.guide3};

    private ArrayList<View> pageViews;
    private ViewListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    
    /**
     * Version code taken from the vscode extra; it stays 0 when the extra is missing and is saved
     * unchanged.
     */
    private int versionCode;
    
    private SharedPreferences preferences;
    
    private PhotoApplication app = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_page);
        if(getIntent().hasExtra("vscode")){
            versionCode = getIntent().getIntExtra("vscode", 0);
        }
        
        initView();
        initData();
        
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        preferences.getString("first", "1");
        
        app = (PhotoApplication) getApplication();
	}

    /**
     * Creates the empty page list and its adapter; initData then fills the list and attaches the
     * adapter to the pager.
     */
    private void initView() {
        pageViews= new ArrayList<View>();
        
        viewPager=(ViewPager) findViewById(R.id.guide_viewpager);
        
        pagerAdapter=new ViewListPagerAdapter(pageViews);
    }

    private void initData() {
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        for(int i=0;i<guideImages.length;i++){
            ImageView imageView=new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(guideImages[i]);
            
            pageViews.add(imageView);
            if(i==guideImages.length-1){
                // preferences is assigned only after initData returns. This works because the
                // listener reads it only when the image is clicked.
                imageView.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor e =preferences.edit();
		                e.putString("first", "0");
		                e.putInt("vscode", versionCode);
		                e.commit();
		                Intent intent = new Intent();
		                intent.setClass(GuideActivity.this, MainPageActivity3.class);
		                startActivity(intent);
					}
				});
            }
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }
    
    /**
     * Finishing on pause means that leaving the guide, including by opening the main page, removes
     * it from the back stack.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	finish();
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}	

	@Override
	public void onClick(View v) {
		setPage((Integer) v.getTag());
	}
	
	/**
	 * Ignores ids outside 0..2, the indices of guideImages.
	 */
	private void setPage(int id){
		if(id>=0&&id<guideImages.length){
			viewPager.setCurrentItem(id);
		}
	}
}
