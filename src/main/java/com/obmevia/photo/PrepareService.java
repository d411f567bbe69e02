/*
 * At service start, this code fires four independent requests (page layout data, the ad list,
 * system settings and home tabs) and an optional auto-login. Each result is written into fields on
 * the PhotoApplication singleton, into local stores or into files. Every request sets its own
 * volatile done flag in both its success and failure callbacks, and the login task sets its flag
 * after every outcome. A background thread polls the five flags and stops the service once all are
 * true. The login response also supplies the cookie string saved through app.setCookieJson and to
 * cookiestr.json.
 */
package com.obmevia.photo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.obmevia.photo.model.AdInforDb;
import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.model.PageViewDb;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 准备服务
 */
public class PrepareService extends Service
{
	

	/**
	 * The service itself; the login task and file saves use it as their Context.
	 */
	private Context mContext;
	
	private PhotoApplication app;
	private UserInfosDb userInfoDb;
	//用户信息
	private String username = "";
	private String password = "";

	//是否已经加载完成
	private volatile boolean pageViewLoaded;
	/**
	 * These five flags are written by request callbacks or the login task and read by the polling
	 * thread in onCreate; volatile lets that thread see the writes without locking.
	 */
	private volatile boolean adLoaded;
	private volatile boolean sysConfigLoaded;
	private volatile boolean homeTabsLoaded;
	private volatile boolean loginDone;

	private PageViewDb pageViewDb = null;
	private AdInforDb adInfoDb = null;
	private GoalDb goalDb = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding always throws, so this service only works when it is started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		app = PhotoApplication.getInstance();
		mContext = this;
		// The stores are built before any load begins because the success callbacks write into
		// them.
		userInfoDb = new UserInfosDb(this, null);
		adInfoDb = new AdInforDb(this);
		goalDb = new GoalDb(this);
		pageViewDb = new PageViewDb(this);
		
		
		//PageView
		loadPageView();
		//广告列表
		loadAd();
		//系统配置
		loadSysConfig();
		//栏目
		loadHomeTabs();
		
		//自动登录
		autoLogin();

		// The loop runs without sleeping and exits only when all five flags are true, so every
		// load path must set its flag on success and on failure alike.
		new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					
					if (pageViewLoaded && adLoaded && sysConfigLoaded && homeTabsLoaded && loginDone)
					{
						
						stopSelf();
						break;
					}
				}
			}
		}).start();
	}



	/**
	 * 加载布局数据并保存PageView
	 */
	public void loadPageView()
	{
		// app.buildSignedUrl produces the URL actually requested; the capitalised query tokens are
		// passed to it unchanged here.
		String url = app
				.buildSignedUrl("https://www.rewardapp.example/layout.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(app);
		// The header holds whatever cookie string the app has when this runs; the login started
		// later in onCreate replaces it only after its own request completes.
		fh.addHeader("Cookie",app.getCookieJson() );
		fh.get(url, new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				// The flag is set before parsing, so it is already true even if
				// getPageViewfromserver throws.
				pageViewLoaded = true;

				pageViewDb.getPageViewfromserver((String) obj);
			}

			@Override
			public void onFailure(Throwable arg0, int arg1, String arg2)
			{
				pageViewLoaded = true;
			}
		});
	}

	// Load AD
	public void loadAd()
	{
		FinalHttp fh = FinalHttpUtils.getFinalHttp(PrepareService.this);
		fh.get("https://www.rewardapp.example/svc/getad.php", new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{

				// Sticky ads are cleared before the new list is stored, and the same body is then
				// parsed again by setInfo; adLoaded is set only after all three steps.
				adInfoDb.clearStickAd();
				adInfoDb.setData((String) obj);
				setInfo((String) obj);
				adLoaded = true;
			}

			@Override
			public void onFailure(Throwable arg0, int arg1, String arg2)
			{
				adLoaded = true;
			}
		});
	}

	/**
	 * Copies optional keys from the ad response into app fields; an absent key leaves that field's
	 * earlier value. A top-level value that is not an object raises ClassCastException and changes
	 * nothing. For example, {"staticsuser":1,"homebk":"x"} sets flagC to 1 and extraA to "x" and
	 * leaves flagD and flagE as they were.
	 */
	public void setInfo(String result)
	{
		Object json;
		try
		{
			json = new JSONTokener(result).nextValue();
			JSONObject order = (JSONObject) json;

			if (order.has("staticsuser"))
				app.flagC = order.getInt("staticsuser");

			if (order.has("staticsshop"))
				app.flagD = order.getInt("staticsshop");

			if (order.has("staticssum"))
				app.flagE = order.getInt("staticssum");
			
			if (order.has("homebk"))
				app.extraA = order.getString("homebk");

		}
		catch (JSONException e)
		{
			return;
		}
		catch (ClassCastException e)
		{
			return;
		}
	}

	// 系统设置加载
	public void loadSysConfig()
	{
		FinalHttp fh = FinalHttpUtils.getFinalHttp(PrepareService.this);
		fh.get("https://www.rewardapp.example/svc40/getsys.php", new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				try
				{
					// getInt and getString throw when a key is missing, so a body lacking
					// "showlocalnote" leaves all three fields unchanged. A body lacking only
					// "menu-ad" still sets the first two.
					JSONObject option = new JSONObject((String) obj);
					app.autoNotify = option.getInt("showlocalnote");
					app.selectedId = option.getInt("dailyheader");
					app.extraB= option.getString("menu-ad");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The raw body is saved even when the parse above failed, and the flag is set
				// afterwards.
				goalDb.saveGoal((String) obj);
				sysConfigLoaded = true;
			}

			@Override
			public void onFailure(Throwable arg0, int arg1, String arg2)
			{
				sysConfigLoaded = true;
			}
		});
	}

	// 加载栏目
	public void loadHomeTabs()
	{
		FinalHttp fh = FinalHttpUtils.getFinalHttp(PrepareService.this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get("https://www.rewardapp.example/svc30/fpage.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION", new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				// The raw body is written to homepagetab.json before parsing, so the file holds
				// the response even if it is not a JSON object.
				FileUtils.saveFile(mContext, (String) obj, "homepagetab.json");
				parseStaticConfig((String) obj);
				homeTabsLoaded = true;
			}

			@Override
			public void onFailure(Throwable arg0, int arg1, String arg2)
			{
				homeTabsLoaded = true;
			}
		});
	}

	private void parseStaticConfig(String content)
	{
		// When StringUtils.isNumeric reports the body as numeric, no parsing happens and every
		// setting keeps its earlier value.
		boolean isNumber = StringUtils.isNumeric(content);
		try
		{
			Object json;
			if (!isNumber)
			{
				json = new JSONTokener(content).nextValue();
				JSONObject order = (JSONObject) json;
				// With flag defaulting to 0, a response without "datalucky" turns
				// UmsAgentUtil.enable off. Only the value 1 turns it on; 2, for example, also
				// turns it off.
				int flag = 0;// default
				if (order.has("datalucky"))
				{
					flag = order.getInt("datalucky");
				}
				if (order.has("sgad"))
				{
					app.pendingCount = order.getInt("sgad");
				}
				if(order.has("inforad"))
				{
					app.pendingFlags = order.getInt("inforad");
				}
				if(order.has("picserver"))
				{
					// ossBucketHost is a static field, so the new host applies to the whole
					// process.
					OssConfig.ossBucketHost = order.getString("picserver");
				}

				// datalucky为1时打开开关
				if (flag == 1)
				{
					UmsAgentUtil.enable = true;
				}
				else
				{
					UmsAgentUtil.enable = false;
				}
			}
		}
		catch (JSONException e)
		{
			return;
		}
		catch (ClassCastException e)
		{
			return;
		}
	}
	
	/**
	 * 自动登录
	 */
	public void autoLogin()
	{
		// These are the credentials that onPostExecute saves under "userInfo" after a successful
		// login.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		username = sharedPreferences.getString("username", "");
		password = sharedPreferences.getString("password", "");
		
		// A username containing either marker is tagged "third"; every other name, including an
		// empty one, is tagged "normal".
		if(username.contains("wtencentx")||username.contains("wsinab"))
		{
			app.pendingTag = "third";//第三方登录
		}
		else
		{
			app.pendingTag = "normal";
		}
		
		// Login is attempted only when both stored values are non-empty; otherwise loginDone is
		// set at once so the polling thread is not left waiting.
		if (!username.equals("") && !password.equals(""))
		{
			String url = "https://www.rewardapp.example/app/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// URLEncoder output never contains '$' or '\', so replaceAll's replacement syntax
			// leaves the encoded values as they are.
			url = url.replaceAll("E_MAIL", URLEncoder.encode(username))
					.replaceAll("PASSWORD", URLEncoder.encode(password));
			LoginTask task = new LoginTask();
			task.execute(url);

		}
		else
		{
			loginDone = true;
		}
	}
	
	
	/**
	 * 登录异步任务
	 */
	private class LoginTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// result stays empty on a non-200 status or an exception; onPostExecute then fails to
			// parse it, and stat keeps its "error" default.
			String result = "";
			String url = params[0];
			HttpClient client = HttpUtils.getCustomClient(mContext);
			try
			{

				String signedInUrl = app.buildSignedUrl(url);
				HttpGet get = new HttpGet(signedInUrl);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200)
				{
					// EntityUtils decodes as ISO-8859-1 when the response names no charset;
					// re-encoding to ISO-8859-1 and decoding as UTF-8 below turns that into UTF-8
					// text.
					String strResult = EntityUtils.toString(response.getEntity());

					// 对strResult进行编码
					result = new String(strResult.getBytes("iso-8859-1"), "UTF-8");
				}
				
				/**
				 * 这里，需要缓存Cookie，后续GET/POST请求需要使用Cookie进行认证
				 */
				Header[] headers = response.getHeaders("Set-Cookie");
				// Cookies are collected whatever the status code. Each Set-Cookie value is
				// appended with a trailing ";", so the headers "a=1; Path=/" and "b=2" give "a=1;
				// Path=/;b=2;".
				String cookieStr = "";
				for (Header header : headers)
				{
					String str = header.getValue();
					cookieStr = cookieStr + str + ";";
				}
				app.setCookieJson(cookieStr);
				//将Cookie保存到文件
				FileUtils.saveFile(mContext, cookieStr, "cookiestr.json");
			}
			catch (Exception e)
			{
			}
			finally
			{
				// The connection manager is shut down on every path, so each client serves exactly
				// one request.
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Defaults apply when a key is absent; the login counts as successful only when the
			// response sets stat to "ok".
			String stat = "error";
			String mcount = "";
			String profile = "";
			int uu = 0;
			String nick = "";
			String face = "";
			String token = "";

			Object json;
			try
			{
				json = new JSONTokener(result).nextValue();
				JSONObject order = (JSONObject) json;
				if (order.has("stat"))
					stat = order.getString("stat");

				if (order.has("message"))
					order.getString("message");

				if (order.has("face"))
					face = order.getString("face");

				if (order.has("uu"))
					uu = order.getInt("uu");

				// nickname, extraC and sign are written to app before stat is checked, so they
				// change even when the login fails.
				if (order.has("nick"))
				{
					nick = order.getString("nick");
					//保存nickname到全局变量中
					app.nickname = nick;

				}
				if (order.has("token"))
					token = order.getString("token");

				if (order.has("mcount")) {
					mcount = order.getString("mcount");
				app.extraC = mcount;
			}
				if (order.has("profile")) {
					profile = order.getString("profile");
					app.sign = profile;
				}

				// On success, a missing or zero uu becomes 1 before it is used as the user index
				// and as the string id for the local store and RongIM.
				if (stat.equals("ok"))
				{
					// 更新全局变量并写入SharedPre
					if(uu == 0)
						uu = 1;
					
					app.setUserIndex(uu);
					app.setUname(username);
					app.setFace(face);
				
					userInfoDb.saveUserInfo("" + uu, nick, face);
					RongIM.getInstance().setCurrentUserInfo(
							new UserInfo("" + uu, nick, Uri.parse(face)));
					
					// 设置消息体的用户信息
					RongIM.getInstance().setMessageAttachedUserInfo(true);

					// The token and both credentials are saved again, so the next start of this
					// service logs in with the same values.
					SharedPreferences preferences = mContext.getSharedPreferences(
							"userInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					//保存融云Token
					editor.putString("rongIM_token", token);
					editor.putString("username", username);
					editor.putString("password", password);
					editor.commit();
					//自动登录成功
					app.ready = false;
					UmsAgentUtil.bindUserid(mContext, "" + uu);
				}
			}
			catch (JSONException e)
			{
			}
			catch (ClassCastException e)
			{
			}
			
			// Both catch blocks fall through to here, so loginDone is set even when the response
			// cannot be parsed.
			loginDone = true;
		}
	}
}
