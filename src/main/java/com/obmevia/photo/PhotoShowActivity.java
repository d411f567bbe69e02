/*
 * Shows a swipeable full-screen gallery of photo records, loaded from the local FinalDb by task
 * id, or from the application's photo store when no task id is given. Selecting an item fills the
 * time, location, praise, nick, view-count and avatar panels, and loads the full image into the
 * selected gallery view. Tapping the praise count sends a signed request. On a "0" reply it bumps
 * the local count and posts it through mHandler. The share button passes the selected record to
 * OnekeyShare, and tapping the gallery toggles the info and title bars.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ImageFileCache;
import com.obmevia.photo.util.ImageMemoryCache;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PhotoShowActivity extends Activity {
	private PhotoApplication app = null;
	/**
	 * Backing list for the adapter and every selection, praise and share lookup. It is replaced
	 * wholesale in onCreate before the gallery is built.
	 */
	private List<NewPic> plist = new ArrayList<NewPic>();
	private Gallery gallery = null;
	private LinearLayout backButton = null;
	private ImageView shareButton = null;
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout photoInfoLayout = null;
	private RelativeLayout photoTitleLayout = null;
	/**
	 * Gallery position: first the starting index found from the "pid" extra, then the last
	 * position reported by onItemSelected.
	 */
	private int num = 0;
	
	/**
	 * Receives what=1 from praisePhoto's success callback, with the new praise count in obj, and
	 * writes it into the praise TextView.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				TextView tv = (TextView)findViewById(R.id.photo_show_praise);
				tv.setText(""+msg.obj);
				break;
			}

		}
		
	};
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		app = (PhotoApplication)getApplication();
		memoryCache=new ImageMemoryCache(this);
		fileCache=new ImageFileCache();
		// A taskid of 0 means no task was given, and the photos come from the application's store
		// instead of a task query.
		int taskid = getIntent().getIntExtra("taskid",0);
		int sold = getIntent().getIntExtra("sold",0);
		photoid = getIntent().getIntExtra("pid",0);
		// sold selects the filter. With taskid 7 and sold 0 every record with taskid=7 is loaded;
		// with sold 1 only those with sold>0 are.
		if(taskid != 0){
			FinalDb db = FinalDb.create(this);
			
			if(sold == 0)
				plist = db.findAllByWhere(NewPic.class, "taskid="+taskid);
			else
				plist = db.findAllByWhere(NewPic.class, "sold>0 and taskid="+taskid);
		}else{
			if(sold == 0)
				plist = app.getPhotoDb().getUPic(4);
			else
				plist = app.getPhotoDb().getUPic(6);
		}
		// With no records the activity is finished, but the rest of onCreate still runs on the
		// empty list.
		if(plist.size() == 0){
			this.finish();
		}
		backButton = (LinearLayout)findViewById(R.id.return_btn1);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PhotoShowActivity.this.finish();
			}
		});
		
		shareButton = (ImageView)findViewById(R.id.photo_share_btn);
		shareButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				sharePhoto();
			}
			
		});
		photoInfoLayout = (RelativeLayout) findViewById(R.id.gallery_photo_infor);
		photoTitleLayout = (RelativeLayout) findViewById(R.id.gallery_photo_title);
		initGallery();
		setFooterProgressVisible(false);
		headerView = (ImageView)findViewById(R.id.photo_show_header);
		// On what=1000 it shows the myheader bitmap in the header view, so myheader must be
		// assigned before that message is sent.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000: {
					headerView.setImageBitmap(myheader);
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void initGallery(){
		
		gallery = (Gallery)findViewById(R.id.gallery1);
		gallery.setBackgroundColor(Color.BLACK);
		gallery.setAdapter(new PhotoGalleryAdapter(this));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Rebinds every info widget and its click listeners to the record at position each
			// time the selection changes.
			public void onItemSelected(AdapterView<?> parent, 
					View view, int position, long id) {
				View v1 = view;
				photoInfoLayout.setVisibility(View.VISIBLE);
				photoTitleLayout.setVisibility(View.VISIBLE);
				TextView photoTimeTextView = (TextView) findViewById(R.id.photo_show_time);
				SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 86,400,000 ms. Whole days are counted by integer division: a photo taken 36
				// hours ago gives 129,600,000 / 86,400,000 = 1, so its raw time string is shown.
				long nd = 1000*24*60*60;//一天的毫秒数
				long diff=0;
				try {
					Date d1 = format.parse(plist.get(position).getTime());
					Date d2 = new Date();
					diff = d2.getTime() - d1.getTime();
				} catch (ParseException e) {
					// On a parse failure diff stays 0, so day is 0 and the today label is shown.
					e.printStackTrace();
				}
				
				long day = diff/nd;//计算差多少天
				if(day == 0){
					photoTimeTextView.setText("今天");
				}else{
					photoTimeTextView.setText(plist.get(position).getTime());
				}
				TextView photoLocationTextView = (TextView) findViewById(R.id.photo_show_location);
				String loc = plist.get(position).getLocation();
				// 这两个具体地址只显示城市
				if(loc.equals("北京市示例区测试路")){
					loc = "北京市";
				}
				if(loc.equals("北京市示例区样例路1号")){
					loc = "北京市";
				}
				photoLocationTextView.setText(loc);
				TextView tv0 = (TextView)findViewById(R.id.photo_show_praise);
				tv0.setText(""+plist.get(position).getPraise());
				// The photo id rides on the view tag so the shared click listener praises the
				// photo shown when it was clicked.
				TextView tv = (TextView)findViewById(R.id.photo_show_praise);
				tv.setTag(plist.get(position).getPhotoid());
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						int pid = (Integer)v.getTag();
						praisePhoto(pid);
					}
				});
				num = position;
				
				// The adapter returns blank ImageViews, so an image is loaded only into the view
				// that gets selected.
				ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost + "/" +plist.get(position).getOriginal(), (ImageView) v1);
				if(!plist.get(position).getHeader().equals(""))
					ImageLoader.getInstance().displayImage(plist.get(position).getHeader(), headerView);
				else 
					headerView.setImageResource(R.drawable.dyj_userhead_icon);
				final int owner = plist.get(position).getOwner();
				TextView photoNameTextView= (TextView)findViewById(R.id.photo_show_nick);
				photoNameTextView.setText(plist.get(position).getNick());
				photoNameTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						Intent intent = new Intent();
						intent.setClass(PhotoShowActivity.this, SpaceActivity6.class);
						intent.putExtra("uid", owner);
						intent.putExtra("flag", 0);
						startActivity(intent);					
					}
				});
				TextView photoClickTextView= (TextView)findViewById(R.id.photo_show_click);
				photoClickTextView.setText(plist.get(position).getClick()+"次浏览");
				headerView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DeepLinkIntent intent = new DeepLinkIntent(PhotoShowActivity.this,"qzspace://"+owner);
						if(intent.handled){
							PhotoShowActivity.this.startActivity(intent);
						}
					}
				});
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each tap on the gallery flips both bars together between VISIBLE and GONE.
				if(photoInfoLayout.getVisibility() == View.GONE){
					photoInfoLayout.setVisibility(View.VISIBLE);
					photoTitleLayout.setVisibility(View.VISIBLE);
				}else{
					photoInfoLayout.setVisibility(View.GONE);
					photoTitleLayout.setVisibility(View.GONE);
				}
			}});
		// Finds the index whose photo id matches the "pid" extra. If none matches, num keeps its
		// current value, 0 on first build, and the gallery opens at that index.
		for(int i=0; i<plist.size(); i++){
			if(photoid == plist.get(i).getPhotoid()){
				num = i;
				break;
			}
		}
		gallery.setSelection(num);
	}
	/**
	 * Shows or hides the footer progress bar; onCreate hides it once the gallery is set up.
	 */
	private void setFooterProgressVisible(Boolean isVisible){
		ProgressBar refresh_list_footer_progressbar = (ProgressBar)findViewById(R.id.refresh_list_footer_progressbar);
		if(isVisible){
			refresh_list_footer_progressbar.setVisibility(View.VISIBLE);
		}else {
			refresh_list_footer_progressbar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills PHOTO_ID into the URL template, signs the URL through the application and sends it
	 * with the cookie header; a failure leaves the count unchanged.
	 */
	private void praisePhoto(final int photoId){
		String url = "https://www.photoapp.example/qzxs/fr.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("PHOTO_ID", ""+photoId);
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onSuccess(Object t) {
				// Only a "0" body counts as success. The first record with the same id is
				// incremented, and the UI is updated only if that record is still the selected
				// one.
				if(t.equals("0")){
					for(int i=0;i<plist.size();i++){
						if(photoId == plist.get(i).getPhotoid()){
							int praise = plist.get(i).getPraise();
							plist.get(i).setPraise(praise + 1);
							if(gallery != null && gallery.getSelectedItemPosition() == i){
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.obj = praise+1;
								mHandler.sendMessage(msg);
							}
							break;
						}
					}
				}
			}});
	}
	
	/**
	 * The position is re-read from the gallery; when nothing is selected it is negative and no
	 * share sheet opens.
	 */
	public void sharePhoto(){
		NewPic select = null;
		int num = gallery.getSelectedItemPosition();
		if(num >= 0){
			select = plist.get(gallery.getSelectedItemPosition());
		}
		if(select != null){
			 OnekeyShare oks = new OnekeyShare();
			 oks.setAddress("");
			 // A non-empty price switches both title and text to the wording that includes the
			 // amount earned.
			 if(!select.getPrice().equals("")){
				 oks.setTitle("拍了张照片，在 '茄子悬赏' 获得"+select.getPrice()+"元");
			 }else{
				 oks.setTitle("在 '茄子悬赏'拍了张照片");
			 }
			 oks.setTitleUrl("http://www.photosite.example");
			 if(!select.getPrice().equals("")){
				 oks.setText("拍了张照片, ，在 '茄子悬赏' 获得"+select.getPrice()+"元, 来自茄子悬赏 www.photosite.example");
			 }else{
				 oks.setText("在 '茄子悬赏'拍了张照片, 来自茄子悬赏 www.photosite.example");
			 }
			 oks.setImageUrl("http://www.photoapp.example/"+select.getOriginal());
			 oks.setUrl("http://www.photosite.example");
			 oks.setSite(getString(R.string.app_name));
			 oks.setSiteUrl("http://www.photosite.example");
			 oks.setVenueName("Southeast in China");
			 oks.setVenueDescription("This is a beautiful place!");
			 oks.setLatitude(23.122620f);
			 oks.setLongitude(113.372340f);
			 oks.setSilent(false);
			 oks.show(this);
		}
	}
	
	/**
	 * Produces one blank, full-size, fit-centered ImageView per record; image content is filled in
	 * by the selection listener.
	 */
	public class PhotoGalleryAdapter extends BaseAdapter{
		private Context mContext;
		public PhotoGalleryAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return plist.size();
		}

		/**
		 * Returns the position itself, not the record; callers read plist directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ImageView image;
			Bundle bundle;
			// A recycled convertView is returned as is, so the "id" in its tag bundle holds the
			// position it was first created for.
			if (convertView == null) {
				image = new ImageView(mContext);
				view = image;
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new Gallery.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
				bundle = new Bundle();
				bundle.putInt("id", position);
				image.setTag(bundle);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				view = convertView;
			}
			return view;
		}
		
	}
	
	/**
	 * Header avatar view, the handler that paints myheader into it, and the bitmap that handler
	 * uses.
	 */
	public ImageView headerView;
	public Handler handler;
	public Bitmap myheader;
	/**
	 * Photo id from the "pid" extra, used only to choose the gallery's starting index.
	 */
	private int photoid;
}
