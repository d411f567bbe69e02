/*
 * Renders one task's details for the task id in the "tid" argument, read from the app's task
 * manager. bindViews fills price, saved state, logo, title, views, address, remaining days, count,
 * description links and publisher names, then starts loadJoiners. When the id is 0 or the task is
 * not found, bindViews leaves the inflated layout untouched. Saving goes saveTask, then login
 * check, then favorTask, which updates the task manager, the stored cookie and the button.
 * Publisher and sponsor links post what 4 to messageHandler, which opens that user's space through
 * a deep link.
 */
package com.obmevia.photo.sharetask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.pic.CoverActivity;
import com.obmevia.photo.pic.TaskPictureRewardsAvtivity;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskShareInfoFragment extends ScrollTabHolderFragment {
	private NewTask task;
	private int taskid;
	private PhotoApplication app;
	private Context mContext;
	private int mPosition;
	public AccountDialogs shareDialog = null;
	/**
	 * Cases 1 and 2 open capture for the Integer task id in msg.obj with photosource 1 or 2. Case
	 * 4 takes a UserInfos, parses its user id as an int and opens the qzspace deep link with flag
	 * 0 only when the intent is handled.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				if (msg.obj != null)
				{
					Intent intent = new Intent();
					intent.setClass(mContext, CustomerCaptureActivity.class);
					Integer taskid = (Integer) msg.obj;
					intent.putExtra("taskid", taskid);
					intent.putExtra("photosource", 1);
					startActivity(intent);
				}
			}
				break;

			case 2:
			{
				if (msg.obj != null)
				{
					Intent intent = new Intent();
					intent.setClass(mContext, CustomerCaptureActivity.class);
					Integer taskid = (Integer) msg.obj;
					intent.putExtra("taskid", taskid);
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				break;
			}
			
			case 4: {
                UserInfos user = (UserInfos) msg.obj;
                DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + Integer.parseInt(user.getUserid()));
                if (intent.handled) {
                	intent.putExtra("flag", 0);
                    startActivity(intent);
                }
                break;
            }

			default:
				break;
			}

			return false;
		}
	});
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PhotoApplication) getActivity().getApplication();
		mContext = getActivity();
		shareDialog = new AccountDialogs(mContext, app);
		mPosition = getArguments().getInt("position");
		taskid = getArguments().getInt("tid", 0);
		// A task id of 0 skips the lookup, so task stays null and bindViews sets nothing.
		if (taskid != 0) {
			task = app.getTaskManager().findTaskById(taskid);
		}
		// Read once here; both publisher spans in buildPublisherText color their text with it.
		linkColor = mContext.getResources().getColor(R.color.qiezi_blue);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root view's layout params from the XML are not
		// applied.
		View view = inflater.inflate(R.layout.task_pic_infor_info2, null);
		bindViews(view);
		return view;
	}
	
	@Override
    public void adjustScroll(int flag) {
        
    }
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        
    }
	
	private ImageView saveButton;
	/**
	 * Holds at most 15 users from the latest joiners reply, with duplicates skipped.
	 */
	private List<UserInfos> joiners = null;
    private TextView joinersText;
    private int linkColor;
	
	private void bindViews(View root){
		if (task != null) {
			TextView priceText = (TextView) root.findViewById(R.id.task_pic_infor_info_price);
			priceText.setText(task.getPrice());
			saveButton = (ImageView) root.findViewById(R.id.task_pic_infor_info_save_btn);
			// The saved flag is the string "True"; any other value shows the unsaved icon.
			if (task.getSaved().equals("True"))
			{
				saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
			}
			else
			{
				saveButton.setImageResource(R.drawable.task_pic_infor_save_btn);
			}
			
			
			saveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A click on an already saved task does nothing; only unsaved tasks go on to
					// saveTask.
					if (task.getSaved().equals("True"))
					{
					}
					else
					{
						saveTask(v, taskid);
					}
				}
			});
			
			ImageView logo = (ImageView) root.findViewById(R.id.task_pic_infor_info_logo);
			if (!task.getLogo().equals(""))
			{
				ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/" + task.getLogo(), logo);
			}
			
			logo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showLogo("http://"+OssConfig.ossBucketHost+"/" + task.getLogo());
				}
			});
			TextView title = (TextView) root.findViewById(R.id.task_pic_infor_info_title);
			title.setText(task.getSubject());
			
			TextView pvText = (TextView) root.findViewById(R.id.task_pic_infor_info_pv);
			pvText.setText(task.getPv() + "次浏览");
			
			TextView addrText = (TextView) root.findViewById(R.id.task_pic_infor_info_addr);
			
			// The placeholder is shown unless both city and street are non-empty. In that case the
			// text is the city, two spaces, then the street.
			if (task.getCity().equals(""))
			{
				addrText.setText("不限地点");
			}
			else
			{
				if (task.getStreet().equals(""))
				{
					addrText.setText("不限地点");
				}
				else
				{
					addrText.setText(task.getCity() + "  "
							+ task.getStreet());
				}
			}
			TextView remainText = (TextView) root.findViewById(R.id.task_pic_infor_info_remain);
			
			// The day count from DateUtils.getDuration is shown only for stat 0. It is replaced by
			// a red full message when amount <= concerncount. For other stats the layout's own
			// text stays.
			if (task.getStat() == 0)
			{
				remainText.setText("还剩"
						+ DateUtils.getDuration(task.getEndtime()) + "天");
				
				if (task.getAmount() <= task.getConcerncount())
				{
					remainText.setText("照片数量已经满足要求");
					remainText.setTextColor(Color.rgb(255, 0,0));
				}
			}
			TextView countText = (TextView) root.findViewById(R.id.task_pic_infor_info_count);
			countText.setText(task.getAmount() + "张");
			
			TextView ruleContText = (TextView) root.findViewById(R.id.task_pic_infor_info_rule);
			
			ruleContText.setText(task.getDescription());
			
			
			CharSequence text = ruleContText.getText();
			// For Spannable text, the URLSpans are swapped. clearSpans empties the copy, then each
			// URL without "tel:" gets an UrlSpan over its old range. So tel: links end up with no
			// link at all.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) ruleContText.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					
	                if (url.getURL().indexOf("tel:") < 0) {
	                    UrlSpan myURLSpan = new UrlSpan(url.getURL());
	                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                }
	            }
				ruleContText.setText(style);
			}
			
			// Both users are built from the task's fields only, so the links can open their spaces
			// without another request.
			final UserInfos pubUser = new UserInfos();
			pubUser.setUserid(task.getPubid()+"");
			pubUser.setUsername(task.getPubname());
			pubUser.setPortrait(task.getPubface());
			
			final UserInfos sponsor = new UserInfos();
			sponsor.setUserid(task.getSponsorid()+"");
			sponsor.setUsername(task.getSponsorname());
			sponsor.setPortrait(task.getSponsorface());
			
			TextView pubText = (TextView) root.findViewById(R.id.task_pic_infor_info_pub_name);
			pubText.setText(buildPublisherText(pubUser,sponsor));
			// LinkMovementMethod is what routes taps to the ClickableSpans in the publisher text.
			pubText.setMovementMethod(LinkMovementMethod.getInstance());
			
			joinersText = (TextView) root.findViewById(R.id.task_pic_infor_info_rewards_info);
			
			FrameLayout joinBottom = (FrameLayout) root.findViewById(R.id.task_pic_infor_info2_bottom);

			joinBottom.setVisibility(View.VISIBLE);

			loadJoiners();
		}
	}
	
	/**
	 * Example: publisher "Ann" and sponsor "Bo" with different ids gives "Ann、Bo". The first span
	 * covers 0–3; pubStart is 3+1=4, which is less than 6, so the second covers 4–6. With equal
	 * ids the text is just "Ann", pubStart 4 is not less than 3, and no sponsor span is added.
	 */
	private SpannableStringBuilder buildPublisherText(final UserInfos pubUser,final UserInfos sponsor) {

		StringBuilder sb = new StringBuilder();

		sb.append(pubUser.getUsername());

		if (task.getPubid() != task.getSponsorid())
		{
			sb.append("、").append(sponsor.getUsername());
		}
		
		String pubText = sb.toString();

		SpannableStringBuilder ssb = new SpannableStringBuilder(pubText);

		ssb.setSpan(new ClickableSpan()
		{
			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setColor(linkColor);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View v)
			{
				openUserSpace(v, pubUser);
			}

		}, 0, 0 + pubUser.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int pubStart = 0 + pubUser.getUsername().length();
		pubStart = pubStart + 1;
		if (pubStart < pubText.length())
		{
			ssb.setSpan(new ClickableSpan()
			{
				@Override
				public void updateDrawState(TextPaint ds)
				{
					super.updateDrawState(ds);
					ds.setColor(linkColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View v)
				{
					openUserSpace(v, sponsor);
				}

			}, pubStart, pubStart + sponsor.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}
	
	/**
	 * A user index of 0 means not logged in, so the login page opens and nothing is saved.
	 */
	public void saveTask(View btn, int taskid)
	{
		// 判断用户是否登陆
		if (app.getUserIndex() == 0)
		{
			Intent intent = new Intent(mContext, LoginActivity.class);
			EggPlantUtils.showLoginPage(mContext, intent);
		}
		else
		{
			favorTask(taskid);
		}

	}
	
	public void favorTask(final int taskId)
	{
		// TASK_ID is replaced before signing, so the signed URL includes the task id.
		String postUrl = "https://www.app-backend.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""
				+ taskId);
		String url = app.buildSignedUrl(postUrl);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object obj)
			{
				// A purely numeric reply is ignored. A JSON object must hold "sum", which becomes
				// the new cookie JSON after the task is marked saved. Parse errors and HTTP
				// failures are swallowed with no message.
				if (!StringUtils.isNumeric((String) obj))
				{
					try
					{
						JSONTokener jsonParser = new JSONTokener(
								(String) obj);
						JSONObject response = (JSONObject) jsonParser.nextValue();
						String sum = response.getString("sum");
						app.getTaskManager().changeSaved(taskId);
						app.setCookieJson(sum);
						saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
						DialogUtils.showMessageDialog(mContext, "收藏成功");
					}
					catch (JSONException | ClassCastException e)
					{

					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
			}
		});
	}
	
	public void showLogo(String logo)
	{
		Intent intent = new Intent(mContext, CoverActivity.class);
		intent.putExtra("logo", logo);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	
	private void openUserSpace(View v, UserInfos user)
	{
		// Going through the handler reuses its case 4 for opening the user space.
		Message msg = messageHandler.obtainMessage();
		msg.what = 4;
		msg.obj = user;
		messageHandler.sendMessage(msg);
	}
	
	// 加载参与悬赏的人
	private void loadJoiners() {
		joiners = new ArrayList<UserInfos>();

		String postUrl = "https://www.app-backend.example/qz/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// This URL is not passed through buildSignedUrl; only the task id placeholder is filled.
		postUrl = postUrl.replaceAll("TASK_ID", taskid + "");

		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(postUrl, new AjaxCallBack<Object>()
		{
			@Override
			public void onLoading(long count, long current)
			{

			}

			@Override
			public void onSuccess(Object obj)
			{
				Log.v("TaskPicInfoFragment", (String) obj);
				if (!StringUtils.isNumeric((String) obj))
				{
					try
					{
						JSONTokener jsonParser = new JSONTokener(
								(String) obj);
						JSONObject response = (JSONObject) jsonParser.nextValue();
						// The shown total comes from the server's "count", not from the size of
						// the list.
						String count = response.getString("count");
						JSONArray array = response.getJSONArray("list");

						// At most the first 15 entries are read; the rest of the list is skipped.
						for (int i = 0; i < array.length(); i++)
						{
							if (i >= 15)
							{
								break;
							}
							JSONObject joinerObj = (JSONObject) array.get(i);
							UserInfos info = new UserInfos();
							if (joinerObj.has("uid"))
							{
								info.setUserid(joinerObj.getString("uid"));
							}
							if (joinerObj.has("usNickName"))
							{
								info.setUsername(joinerObj
										.getString("usNickName"));
							}

							if (joinerObj.has("usFace"))
							{
								info.setPortrait(joinerObj.getString("usFace"));
							}
							// Duplicates are detected with List.contains, that is with
							// UserInfos.equals.
							if (!joiners.contains(info))
							{
								joiners.add(info);
							}
						}
						showJoinCount(count);
					}
					catch (JSONException | ClassCastException e)
					{

					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void showJoinCount(final String count) {
		// getView is checked because the reply can arrive after the view is destroyed. With no
		// joiners the text keeps its layout default. Example: first name "Ann" with count "20"
		// gives "Ann等20人参加".
		if (getView() != null && !joiners.isEmpty())
		{
			joinersText.setText(joiners.get(0).getUsername() + "等" + count + "人参加");
			joinersText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
				Intent intent = new Intent();
				intent.setClass(mContext, TaskPictureRewardsAvtivity.class);
				// The task id goes out here as a String, unlike the int extras used elsewhere.
				intent.putExtra("taskid", "" + taskid);
				mContext.startActivity(intent);
                }
            });
		}
	}
	
	private class UrlSpan extends ClickableSpan {

        private String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {

            // replaceAll removes each scheme wherever it appears in the URL, not only at its
            // start.
            DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
            if (url.contains("http://")) {
                intent.putExtra("isHttp", 1);
            } else if (url.contains("https://")) {
                intent.putExtra("isHttp", 2);
            }
            // The intent starts only when DeepLinkIntent reports it handled the link.
            if (intent.handled) {
                startActivity(intent);
            }
        }
    }
}
