/*
 * Defines the string schemes that mark in-app links and offers three static helpers around them.
 * One tests whether a URL's scheme is a known inner scheme, one sets the application's selected
 * tab from taskshow and dyjshow links, and one opens a page with a custom transition. The helpers
 * keep no state of their own; setMenuIndex writes only the selectedTab field of the
 * PhotoApplication passed in. Schemes are the text before the first "://", matched exactly and
 * case-sensitively.
 */
package com.obmevia.photo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;

/**
 * Inner-link schemes (the part before "://") recognised by the app.
 */
public class EggPlantUtils {
	/**
	 * Each value is compared verbatim with a URL's scheme, so links must carry these exact
	 * strings, not the constant names.
	 */
	public static final String INNER_URI_TASK_LIST = "tasklist";
	// 梦想活动任务列表展示页面
	public static final String INNER_URI_DREAM_TASK_LIST = "dreamtasklist";
	public static final String INNER_URI_DYJ_TASK_LIST = "dyjtasklist";
	// 历史活动任务列表展示页面
	public static final String INNER_URI_HISTORY_TASK_LIST = "historytasklist";
	public static final String INNER_URI_MINE_DONE_SHOW = "minedone";
	public static final String INNER_URI_CLOSE_SELF = "closeself";
	public static final String INNER_URI_PHOTO_SHOW = "photoshow";
	public static final String INNER_URI_TOPIC_SHOW = "topicshow";
	public static final String INNER_URI_GALLERY_SHOW = "galleryshow";
	public static final String INNER_URI_MORE_LABEL = "morelabel";
	public static final String INNER_URI_DREAM_SHOW = "dreamshow";
	public static final String INNER_URI_DYJ_SHOW = "dyjshow";
	public static final String INNER_URI_HISTORY_SHOW = "historyshow";
	public static final String INNER_URI_DAILY_SHOW = "dailyshow";
	public static final String INNER_URI_STORY_SHOW = "storyshow";
	public static final String INNER_URI_TASK_SHOW = "taskshow";
	public static final String INNER_URI_CAPTURE_WND_SHOW = "showcapturewnd";
	public static final String INNER_URI_SETTING_SHOW = "showsetting";
	public static final String INNER_URI_UPLOAD_CAPTURE = "uploadcapture";
	public static final String INNER_URI_UPLOAD_ALBUM = "uploadalbum";
	
	public static final String INNER_URI_UPLOAD_MOMENTS_CAPTURE = "uploadmomentscapture";
	public static final String INNER_URI_UPLOAD_MOMENTS_ALBUM = "uploadmomentalbum";
	
	public static final String INNER_URI_UPLOAD_4_MANHUA = "upoad4pic";
	public static final String INNER_URI_UPLOAD_1_MANHUA = "upoad1pic";
	
	public static final String INNER_URI_UPLOAD_STICK = "uploadstick";
	public static final String INNER_URI_UPLOAD_TUYA = "uploadcartoon";
	
	public static final String INNER_URI_TOOL_SHOW = "qiezitool";
	
	public static final String INNER_URI_XUANSHANG_SHOW = "channel";
	
	public static final String INNER_URI_UPLOAD_LINK = "uploadlink";
	
	public static final String INNER_URI_PUBLISH_TASK = "pubtask";
	
	public static final String INNER_URI_ABOUT_US = "aboutus";
	public static final String INNER_URI_SHARE_APP = "shareapp";
	public static final String INNER_URI_SHARE_PHOTO = "shareonephoto";  //分享一张图
	public static final String INNER_URI_MY_FRIEND = "myfriend";
	
	public static final String INNER_URI_QIUSHANG_ROOM = "qiushangroom";
	public static final String INNER_URI_SHANGBA_ROOM= "shangbaroom";
	public static final String INNER_URI_DAILY_BOOK= "ribaobook";
	public static final String INNER_URI_QIUSHANG_PUBLISH_TASK= "qiushangpublishtask";
	public static final String INNER_URI_QIUSHANG_TASK_SHOW= "qiushangshow";
	public static final String INNER_URI_MOMENTS_PUBLISH_TASK= "momentspublishtask";
	public static final String INNER_URI_MOMENTS_TASK_SHOW= "mintakshow";
	public static final String INNER_URI_MOMENTS_AWARD_PAGE= "awardpage";
	public static final String INNER_URI_MOMENTS_MANAGE_PAGE= "managepage";
	
	public static final String INNER_URI_SHARE_TASK= "sharecontent";
	public static final String INNER_URI_SHARE_IMAGE= "shareImage";
	public static final String INNER_URI_SHARE_CUSTOMER_URL= "sharecustomcontent";
	
	public static final String INNER_URI_SHARE_WEBPAGE_URL= "sharewebpage";
	public static final String INNER_URI_SHARE_WEBPAGE_ALL_URL= "sharewebpageall";
	
	public static final String INNER_URI_QIEZI_WEB = "qzweb";
	public static final String INNER_URI_QIEZI_GAME_WEB = "qzgameweb";
	public static final String INNER_URI_QIEZI_SPACE= "qzspace";
	public static final String INNER_URI_QIEZI_MOMENTS= "qiezimoments";
	
	public static void setMenuIndex(PhotoApplication photoApplication,
			String url) {
		// split takes a regex, but "://" has no special characters, so it splits on that literal
		// text; a URL without it yields one element and is ignored.
		String[] requestUrl = url.split("://");
		if (requestUrl.length > 1) {
			if (requestUrl[0].equals(EggPlantUtils.INNER_URI_TASK_SHOW)) {
				String mReq = requestUrl[1];
				mReq = mReq.replaceAll("", "");
				String[] requests = mReq.split("/");
				if (requests.length >= 3) {
					photoApplication.selectedTab = Integer
							.parseInt(requests[0]);
				}
			}
			if (requestUrl[0].equals(EggPlantUtils.INNER_URI_DYJ_SHOW)) {
				photoApplication.selectedTab = 101;
			}
		}
	}

	// True when the URL's scheme is one of the inner schemes above.
	public static boolean checkIsInnerUrl(String url) {
		String[] requestUrl = url.split("://");

		if (requestUrl.length > 1) {
			// A new scheme constant is recognised only once it is also added to this chain; the
			// order of the tests doesn't matter since any single match returns true.
			if (requestUrl[0].equals(EggPlantUtils.INNER_URI_TASK_LIST)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_DREAM_TASK_LIST)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_DYJ_TASK_LIST)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_QIEZI_MOMENTS)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_TASK_SHOW)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_HISTORY_TASK_LIST)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_HISTORY_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_DYJ_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_DREAM_SHOW)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_UPLOAD_CAPTURE)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_ALBUM)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_MOMENTS_CAPTURE)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_MOMENTS_ALBUM)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_4_MANHUA)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_1_MANHUA)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_STICK)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_TUYA)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_UPLOAD_LINK)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_PUBLISH_TASK)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_QIEZI_WEB)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_QIEZI_GAME_WEB)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_QIEZI_SPACE)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_TASK)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_IMAGE)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_CUSTOMER_URL)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_WEBPAGE_URL)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_WEBPAGE_ALL_URL)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_MOMENTS_TASK_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_MOMENTS_AWARD_PAGE)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_MOMENTS_MANAGE_PAGE)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_MOMENTS_PUBLISH_TASK)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_QIUSHANG_TASK_SHOW)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_QIUSHANG_PUBLISH_TASK)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHANGBA_ROOM)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_QIUSHANG_ROOM)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_DAILY_BOOK)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_DAILY_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_CLOSE_SELF)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_STORY_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_MORE_LABEL)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_TOPIC_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_PHOTO_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_GALLERY_SHOW)
					|| requestUrl[0]
							.equals(EggPlantUtils.INNER_URI_CAPTURE_WND_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_XUANSHANG_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_TOOL_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SETTING_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_MINE_DONE_SHOW)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_ABOUT_US)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_APP)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_SHARE_PHOTO)
					|| requestUrl[0].equals(EggPlantUtils.INNER_URI_MY_FRIEND)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts the intent with the in_from_right enter animation and the nothing exit animation, but
	 * only when context is an Activity; with an application or service context the call does
	 * nothing and the intent is dropped without an error.
	 */
	public static void showLoginPage(Context context, Intent intent){
		if(context instanceof Activity){
			// overridePendingTransition must come right after startActivity, since Android applies
			// it to the transition just started; called earlier, it would not affect this launch.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.in_from_right,
					R.anim.nothing);
		}
	}
}
