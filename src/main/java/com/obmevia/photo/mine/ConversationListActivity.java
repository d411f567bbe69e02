/*
 * Sets the conversation list layout and wires its top-bar return image to finish the activity. No
 * other logic runs here.
 */
package com.obmevia.photo.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;

public class ConversationListActivity extends BaseActivity 
{
	private PhotoApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.conversation_list);
		
		app = (PhotoApplication) getApplication();
		
        initTopBar();
	}

	private void initTopBar()
	{
		// The return control on this screen is an ImageView, so the cast must match the layout's
		// view type.
		ImageView topBar = (ImageView) findViewById(R.id.conversation_list_top_bar_return);
		topBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
}
