/*
 * Wraps the UmsAgent analytics library. init sets the server, real-time reporting and logging, and
 * each forwarding method calls UmsAgent only while enable is true. close calls onPause whatever
 * enable holds.
 */
package com.obmevia.photo;

import android.content.Context;

import com.wbtech.ums.UmsAgent;

public class UmsAgentUtil {
	/**
	 * init leaves this flag unchanged, so forwarding stays off until code sets it to true.
	 */
	public static boolean enable=false;

  public static void init(Context context){
	// 设置服务器地址		
	UmsAgent.init(context, "http://www.analytics.example/monitor/index.php?");
	// 设置自动更新
	UmsAgent.update(context);
	// 设置上传策略
	UmsAgent.setDefaultReportPolicy(context, UmsAgent.SendPolicy.REALTIME);
	// 设置调试模式
	UmsAgent.setDebugEnabled(false);
	// 设置输出信息的级别
	UmsAgent.setDebugLevel(UmsAgent.LogLevel.Verbose);
  }
  public static void onResume(Context context){
	if(enable)	
	  UmsAgent.onResume(context);
  }

  public static void onPause(Context context){
	if(enable)
	  UmsAgent.onPause(context);
  }

  public static void bindUserid(Context context, String userid){
	if(enable) 
	  UmsAgent.bindUserid(context, userid);
  }

  public static void postWebPage(String url){
	if(enable)
	  UmsAgent.postWebPage(url);
  }
  
  public static void update(Context context){
	  if(enable)
	     UmsAgent.update(context);
	  
  }
  
  public static void close(Context context){
	  UmsAgent.onPause(context);
  }
}
