/*
 * Hosts a one-to-one chat screen built on the RongIM kit for the peer named by the "targetId"
 * query parameter of the launching Uri. If the application is not ready, it shows nothing and
 * after a second restarts at the welcome screen. Otherwise it installs click handling for
 * portraits and messages, sets the title from the local user table and loads a locally stored
 * blacklist. The settings button opens a popup whose block or unblock choice comes back through
 * messageHandler, calls the IM client, and on success updates and re-saves the local list.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.WelcomeActivity2;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CallbackHandler;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends BaseActivity
{
	private PhotoApplication app;
	private Context mContext;
	
	private String targetId; 
    private ConversationMenuPopup menuPopup;
	private LinearLayout topBarReturnLayout;
	
    /**
     * Receives the popup's choice: what 1 blocks the peer and what 2 unblocks it. Other values are
     * ignored.
     */
    private CallbackHandler messageHandler = new CallbackHandler(new Handler.Callback()
    {
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					addToBlacklist3();
					break;
				case 2:
					removeFromBlacklist3();
					break;
			}
			return false;
		}	
    });
    
    /**
     * Local copy of blocked user ids, persisted as comma-separated text under "rong_blacklist". It
     * decides which menu the settings button shows.
     */
    private List<String> blacklist = new ArrayList<String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		app = PhotoApplication.getInstance();
		mContext = this;
		
        menuPopup = new ConversationMenuPopup(this, messageHandler);
		
		// No content view is set on this path, so the rest of onCreate must be skipped. The
		// sleeping thread then clears back to the welcome activity and closes this one.
		if(!app.ready)
		{
	        // 1秒后跳到欢迎页面
	        new Thread(new Runnable() 
	        {
				@Override
				public void run() 
				{
					try 
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
					Intent intent = new Intent(ConversationActivity.this, WelcomeActivity2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					ConversationActivity.this.finish();
				}
	        	
	        }).start();
          
		}
		else
		{
			setContentView(R.layout.conversation);
				
			targetId = getIntent().getData().getQueryParameter("targetId");
			setupConversationListener();
			
			initTopBar();
			
			loadTitle();
			
			// Stored text "12,34" becomes the entries "12" and "34". An empty string splits into
			// one empty entry.
			String blackstr = FileUtils.readFile(this, "rong_blacklist");
			if(null != blackstr)
			{
				String[] blks = blackstr.split(",");
				if(null != blks)
				{
					for(String s : blks)
						blacklist.add(s);
				}
			}
		}
	}
	
	private void setupConversationListener()
	{
    	// Registered through a static RongIM setter, so it applies to the IM kit as a whole rather
    	// than to one view of this screen.
    	RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener()
    	{

			@Override
			public boolean onUserPortraitLongClick(Context context,
					Conversation.ConversationType conversationType, UserInfo userInfo) 
			{
				return false;
			}

			@Override
			public boolean onUserPortraitClick(Context context,
					Conversation.ConversationType conversationType, UserInfo userInfo)
			{
				// The user id must be numeric, because parseInt throws NumberFormatException
				// otherwise. Leading zeros are dropped, so "007" becomes 7 in the deep-link URL.
				String ui = userInfo.getUserId();
				String url = "qzspace://"+Integer.parseInt(ui);
		    	DeepLinkIntent intent = new DeepLinkIntent(ConversationActivity.this, url);
		    	// Only links that DeepLinkIntent recognises are started, with the extra "fromConv"
		    	// set to true.
		    	if(intent.handled)
		    	{
		    		intent.putExtra("fromConv", true);
		    		startActivity(intent);
		    	}
				return false;
			}

			@Override
			public boolean onMessageLongClick(Context context, View view,
					io.rong.imlib.model.Message message) 
			{
				return false;
			}

			@Override
			public boolean onMessageClick(Context context, View view,
					io.rong.imlib.model.Message message) 
			{
				if(message.getContent() instanceof LocationMessage) 
				{ //处理地理位置消息
					LocationMessage loc = (LocationMessage) message.getContent();
					Log.i("Begavior","extra:"+loc.getExtra());
				}
				else if(message.getContent() instanceof RichContentMessage) 
				{ //处理图文
					RichContentMessage rich = (RichContentMessage) message.getContent();
					Log.i("Begavior","extra:"+rich.getExtra());
				}
				else if(message.getContent() instanceof ImageMessage) 
				{ //处理图片
					ImageMessage img = (ImageMessage) message.getContent();
					Log.i("Begavior","extra:"+img.getExtra());
					Log.i("Begavior","ThumUri:"+img.getThumUri());
					Log.i("Begavior","LocalUri:"+img.getLocalUri());
					Log.i("Begavior","RemoteUri:"+img.getRemoteUri());
					// Prefers the remote Uri and falls back to the local one. When both are null,
					// nothing is opened.
					Uri imageUri = img.getRemoteUri() != null ? img.getRemoteUri() : img.getLocalUri();
					if(imageUri != null)
					{
						Intent i = new Intent();
						i.setClass(ConversationActivity.this, PreviewActivity.class);
						i.putExtra("imageUrl", imageUri.toString());
						startActivity(i);
					}
				}
				else if(message.getContent() instanceof TextMessage)
				{
					TextMessage tm = (TextMessage) message.getContent();
					Log.i("Begavior","TextMessage:-------------"+"Extra:"+tm.getExtra()+"-----Content:"+tm.getContent());
					// A text message's extra, when not empty, is treated as a deep link and opened
					// if DeepLinkIntent handles it.
					if(!StringUtils.isEmpty(tm.getExtra()))
					{
				    	DeepLinkIntent intent = new DeepLinkIntent(mContext, tm.getExtra());
				    	if(intent.handled)
				    	{
				    		startActivity(intent);
				    	}
					}
				}
				
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String link)
			{
				return false;
			}
    	});		
	}
    
	private void initTopBar()
	{
		topBarReturnLayout = (LinearLayout) findViewById(R.id.conversation_top_bar_return);
		topBarReturnLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		TextView setBtn = (TextView) findViewById(R.id.conversation_top_bar_setting);
		setBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The choice of menu relies only on the local list, not on any state fetched from
				// the IM client.
				if(!blacklist.contains(targetId))
				{
					menuPopup.showBlockMenu();
				}
				else
				{
					menuPopup.showUnblockMenu();
				}
				menuPopup.showAtLocation(topBarReturnLayout, Gravity.CENTER, 0, 0);
			};
		});
	}
	
	private void addToBlacklist3()
	{	
		RongIM.getInstance().getRongIMClient().addToBlacklist(targetId, new RongIMClient.OperationCallback() 
		{
			@Override
			public void onSuccess()
			{
				DialogUtils.showMessageDialog(ConversationActivity.this, "添加成功！");
				
				// The contains check keeps the list free of duplicates if the same id is blocked
				// twice. The list is changed and saved only after the client reports success.
				if(!blacklist.contains(targetId))
					blacklist.add(targetId);
				
				saveBlacklist();
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) 
			{
				DialogUtils.showMessageDialog(ConversationActivity.this, e.getMessage());
			}
		});
	}
	
	private void removeFromBlacklist3()
	{
		RongIM.getInstance().getRongIMClient().removeFromBlacklist(targetId, new RongIMClient.OperationCallback() 
		{
			@Override
			public void onSuccess()
			{
				DialogUtils.showMessageDialog(ConversationActivity.this, "移除成功！");
				
				if(blacklist.contains(targetId))
					blacklist.remove(targetId);
				
				saveBlacklist();
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) 
			{
				DialogUtils.showMessageDialog(ConversationActivity.this, e.getMessage());
			}
		});
	}
	
	/**
	 * Joins ids with commas and drops the trailing one, so ["12","34"] gives "12,34," and then
	 * "12,34". An empty list saves an empty string.
	 */
	private void saveBlacklist()
	{
		StringBuilder sb = new StringBuilder();
		for(String s : blacklist)
		{
			sb.append(s).append(",");
		}
		if(sb.length()>0)
			sb.deleteCharAt(sb.length() - 1);
		
		FileUtils.saveFile(this, sb.toString(), "rong_blacklist");
	}
	
	private void loadTitle()
	{
		TextView title = (TextView) findViewById(R.id.conversation_top_bar_title);
		// 转义单引号，防止 SQL 注入
		String safeId = targetId == null ? null : targetId.replace("'", "''");
		// Takes the first matching row's username; with no match the title is left unchanged. A
		// null targetId is concatenated as the literal text null inside the quotes of the where
		// clause.
		List<UserInfos> targetInfos = FinalDb.create(this).findAllByWhere(UserInfos.class, "userid='"+safeId+"'");
		if(0 != targetInfos.size())
			title.setText(targetInfos.get(0).getUsername());
	}
}
