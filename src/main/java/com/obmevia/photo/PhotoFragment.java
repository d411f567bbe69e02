/*
 * Shows a photo page with three tabs (pictures on sale, sold pictures and trade information) and a
 * category menu, all built inside the activity's pic_infor_list container. onActivityCreated
 * resolves the category from the fragment arguments, fills the category list, wires the buttons
 * and loads the on-sale tab. photoFirstLoading shows a spinner and fetches JSON over HTTP. It
 * hands the JSON to PhotoDb, then showpic or showsold replaces the spinner with a PhotoOverview
 * list. Moving to other pages is done by posting messages to MainActivity's handler, and the tabs
 * share menuindex, categoryid, categorystr and wvheight.
 */
package com.obmevia.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.Category;
import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.widget.PhotoOverview;
import com.obmevia.photo.widget.RefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PhotoFragment extends Fragment {
	private PhotoDb photodb;

	private ListView typelist;
	/**
	 * One third of the screen width in pixels, set in onActivityCreated and passed to
	 * PhotoOverview; a 1080-pixel-wide screen gives 360.
	 */
	private int wvheight = 0;
	private Button inforbtn = null;
	private Button picbtn = null;
	private Button soldbtn = null;
	private Button typebtn = null;
	private ImageButton shownewpagebtn = null;
	private List<Pic> plist = new ArrayList<Pic>();
	private List<Category> clist = new ArrayList<Category>();
	/**
	 * 1 for trade info, 2 for on sale, 3 for sold. It is read as menuindex - 2 when a response
	 * arrives, not when the request is made, so 2 gives 0 and 3 gives 1.
	 */
	private int menuindex = 2;
	private PhotoApplication app = null;
	/**
	 * Stays 0 when the arguments list is empty; it replaces the c= parameter of every list
	 * request.
	 */
	private int categoryid = 0;
	/**
	 * Used in each tab title; keeps its initial caption when no category matches categoryid.
	 */
	private String categorystr = "全部";
	private RelativeLayout categorymenu=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_page, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = ((PhotoApplication) getActivity().getApplication());
		photodb = app.getPhotoDb();

		// Replaces the empty initial list with the categories read from CategoryDB; both the
		// caption lookup and the menu use it.
		clist = new com.obmevia.photo.db.CategoryDB(getActivity()).getCategory();

		Bundle bd = this.getArguments();
		// The arguments must hold a "list" entry. Only its first element is used, as an Integer
		// category id.
		ArrayList alist = bd.getParcelableArrayList("list");

		if (alist.size() > 0) {
			categoryid = (Integer) alist.get(0);
			// There is no break, so if two categories share the id, the last caption wins.
			for (int i = 0; i < clist.size(); i++) {
				if (categoryid == clist.get(i).getCaid()) {
					categorystr = clist.get(i).getCaption();
				}
			}
		}
		
		// Views are found through the activity rather than the fragment's own view, so these ids
		// must resolve in the activity's hierarchy once it is created.
		categorymenu=(RelativeLayout)getActivity().findViewById(R.id.photo_type);
		// The category menu starts hidden; typebtn shows it, and capture and every show method
		// hide it again.
		categorymenu.setVisibility(View.GONE);
		
		typelist = (ListView) getActivity().findViewById(R.id.type_list);
		CSampleAdapter adapter = new CSampleAdapter(getActivity());

		typelist.setAdapter(adapter);
		// Items are added after setAdapter; ArrayAdapter.add refreshes the list as each one
		// arrives.
		for (int i = 0; i < clist.size(); i++) {
			adapter.add(new CSampleItem(clist.get(i).getCaption(), clist.get(i)
					.getCaid()));
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		wvheight = dm.widthPixels / 3;

		inforbtn = (Button) getActivity().findViewById(R.id.photo_infor_btn);
		inforbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuindex = 1;
				showinfor();
			}
		});
		picbtn = (Button) getActivity().findViewById(R.id.photo_list_btn);
		picbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuindex = 2;
				photoFirstLoading(1);
			}
		});
		soldbtn = (Button) getActivity().findViewById(R.id.sold_pic_btn);
		soldbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuindex = 3;
				photoFirstLoading(2);
			}
		});
		typebtn = (Button) getActivity().findViewById(R.id.photo_type_btn);
		typebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				categorymenu.setVisibility(View.VISIBLE);
			}
		});

		shownewpagebtn = (ImageButton) getActivity().findViewById(
				R.id.return_btn);
		shownewpagebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning posts SHOWMAINPAGE with obj set to 2.
				Message msg = ((MainActivity) getActivity()).handler
						.obtainMessage();
				msg.what = MainActivity.SHOWMAINPAGE;
				msg.obj = 2;
				((MainActivity) getActivity()).handler.sendMessage(msg);
			}
		});

		// capture
		ImageView cbtn = (ImageView) getActivity().findViewById(
				R.id.capturen_btn);
		cbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				capture();

			}
		});

		// The first load uses flag 1 while menuindex is still 2, so readphoto receives type 0.
		photoFirstLoading(1);

		TextView tv = (TextView) getActivity().findViewById(R.id.thetitle);
		tv.setText("在售图片 (" + categorystr + ")");

		picbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect2));
		picbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
        inforbtn.setBackgroundColor(0);
        inforbtn.setTextColor(0xff000000);
        soldbtn.setBackgroundColor(0);
        soldbtn.setTextColor(0xff000000);

	}

	/**
	 * Picks the message code by whether the application's user id is 0: 18 if it is, 12 otherwise.
	 */
	public void capture() {
		categorymenu.setVisibility(View.GONE);
		
		Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
		if(app.getuserid()==0){
			msg.what = 18;
		}else{
			msg.what = 12;
		}
		((MainActivity) getActivity()).handler.sendMessage(msg);
	}

	/**
	 * Clears the content area and centres a 100-pixel-wide progress bar in it. The cast to
	 * LinearLayout.LayoutParams holds because addView has just given the bar params from the
	 * LinearLayout.
	 */
	public void showLoading() {
		ProgressBar pb = new ProgressBar(getActivity());
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.pic_infor_list);
		ll.removeAllViews();
		ll.addView(pb);
		LayoutParams linearParams = (LayoutParams) pb.getLayoutParams();
		linearParams.height = LayoutParams.MATCH_PARENT;
		linearParams.width = 100;
		linearParams.gravity = Gravity.CENTER;
		pb.setLayoutParams(linearParams);

	}

	/**
	 * Flag 1 requests pictures on sale (f=0). Any other flag requests sold pictures (f=1). The tab
	 * highlight changes at once, before any response arrives.
	 */
	public void photoFirstLoading(int flag) {
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.pic_infor_list);
		ll.removeAllViews();
		showLoading();
		String url = "";
		if (flag == 1) {
			url = "https://www.photo-host.example/fl.php?u=USER_ID&f=0&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			picbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect2));
			picbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(0xff000000);
			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(0xff000000);

		} else {
			url = "https://www.photo-host.example/fl.php?u=USER_ID&f=1&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			
			picbtn.setBackgroundColor(0);
			picbtn.setTextColor(0xff000000);
			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(0xff000000);
			soldbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect1));
			soldbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
			
			
		}
		
		// Copied to a final local so the anonymous callback can tell which tab to build.
		final int theflag = flag;
		// Puts the current category into the query; with categoryid 5, "&c=0&" becomes "&c=5&".
		// The result then goes through app.changeurl before it is sent.
		String url2 = url.replaceAll("&c=" + 0 + "&", "&c=" + categoryid + "&");
		url2 = app.changeurl(url2);
		FinalHttp fh = new FinalHttp();
		// Sends the application's cookie string with the request.
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url2, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object body) {// 请求成功时候调用
				String jsonstr = (String) body;
				// Hands the raw JSON to PhotoDb before the list view is built, so PhotoOverview
				// can read the parsed data.
				photodb.readphoto(jsonstr, 0, menuindex - 2);
				
				// The tab is chosen by the flag of this request, not by the current menuindex.
				if (theflag==1) {
					showpic();
				}else{
					showsold();
				}
				
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// 请求失败时候调用
				if (getActivity() == null) {
					return;
				}
				LinearLayout ll = (LinearLayout) getActivity().findViewById(
						R.id.pic_infor_list);
				ll.removeAllViews();
				Toast.makeText(getActivity(), "网络不给力!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Needs no network. It clears plist, retitles and restyles the tabs, and inflates the
	 * sell_infor layout into the content area.
	 */
	public void showinfor() {
		categorymenu.setVisibility(View.GONE);
		
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.pic_infor_list);
		ll.removeAllViews();

		TextView tv = (TextView) getActivity().findViewById(R.id.thetitle);
		tv.setText("交易信息 (" + categorystr + ")");

		inforbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect));
		inforbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
        picbtn.setBackgroundColor(0);
        picbtn.setTextColor(0xff000000);
        soldbtn.setBackgroundColor(0);
        soldbtn.setTextColor(0xff000000);
		
		plist.clear();
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.sell_infor, null);
		ll.addView(layout);

	}

	/**
	 * Builds the on-sale list: a PhotoOverview with type 0 for the current category, created with
	 * createList(1).
	 */
	public void showpic() {
		categorymenu.setVisibility(View.GONE);
		
		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.pic_infor_list);
		ll.removeAllViews();

		TextView tv = (TextView) getActivity().findViewById(R.id.thetitle);
		tv.setText("在售图片 (" + categorystr + ")");

		picbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect2));
		picbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		inforbtn.setBackgroundColor(0);
		inforbtn.setTextColor(0xff000000);
		soldbtn.setBackgroundColor(0);
		soldbtn.setTextColor(0xff000000);

		
		RefreshListView list = new PhotoOverview(getActivity(), app, wvheight, categoryid, 0).createList(1);
		ll.addView(list);

	}

	/**
	 * Same as showpic, but for sold pictures: a PhotoOverview with type 1, created with
	 * createList(2).
	 */
	public void showsold() {
		categorymenu.setVisibility(View.GONE);
		
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.pic_infor_list);
		ll.removeAllViews();
		TextView tv = (TextView) getActivity().findViewById(R.id.thetitle);
		tv.setText("已成交 (" + categorystr + ")");

		picbtn.setBackgroundColor(0);
		picbtn.setTextColor(0xff000000);
		inforbtn.setBackgroundColor(0);
		inforbtn.setTextColor(0xff000000);
		soldbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect1));
		soldbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		
		RefreshListView list = new PhotoOverview(getActivity(), app, wvheight,
				categoryid, 1).createList(2);
		ll.addView(list);

	}

	/**
	 * Each row is a new white, centred TextView; convertView is not reused. The row's category id
	 * is stored as its tag, and a click posts SHOWPHOTOPAGE with that id, so the page reopens for
	 * the chosen category.
	 */
	public class CSampleAdapter extends ArrayAdapter<CSampleItem> {
		public CSampleAdapter(Context context) {
			// Resource 0 is passed because getView builds every row itself.
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position).caption;
			int id = getItem(position).cid;
			TextView tv = new TextView(getActivity());
			tv.setText(item);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 15);
			tv.setTag(id);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = ((MainActivity) getActivity()).handler
							.obtainMessage();
					msg.what = MainActivity.SHOWPHOTOPAGE;
					msg.obj = v.getTag();
					((MainActivity) getActivity()).handler.sendMessage(msg);
				}
			});
			return tv;
		}
	}

	/**
	 * Holds one category menu entry: the caption shown and the id sent when it is tapped.
	 */
	private class CSampleItem {
		public String caption;
		public int cid;

		public CSampleItem(String txt, int id) {
			caption = txt;
			cid = id;
		}
	}

	/**
	 * Downloads one image URL on a background thread and sets the bitmap on the given ImageView on
	 * the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				try {
					mIcon11 = BitmapFactory.decodeStream(in);
				} finally {
					// Closes the stream even if decoding throws.
					in.close();
				}
			} catch (Exception e) {
				// Any failure to open or decode is printed and leaves the result null, and
				// onPostExecute then sets that null bitmap.
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			if (bmImage != null) {
				bmImage.setImageBitmap(result);
			}
		}
	}
}
