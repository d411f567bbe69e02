/*
 * Shows the photos of one task in a swipeable gallery, loaded from the local FinalDb store by task
 * id and narrowed to one photo, to approved ones (stat = 1) or to all of them, depending on the
 * intent extras. Selecting a gallery item fills the info overlay (time, place, vote count,
 * uploader) and rewires the vote, report and profile views for that photo. Votes and reports go to
 * the server over FinalHttp with signed URLs, and their replies reach the UI through mHandler. The
 * circular header image arrives through handler. On leaving, the activity returns the last vote
 * count with the caller's position and flag, first deleting the photo row when asked to.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.DYJPic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ImageFileCache;
import com.obmevia.photo.util.ImageMemoryCache;
import com.obmevia.photo.util.ImageUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYJPhotoShowActivity extends BaseActivity{
	private PhotoApplication app = null;
	/**
	 * Photos backing the gallery; it stays empty when no taskid extra is given, so the gallery
	 * then has no items.
	 */
	private List<DYJPic> plist = new ArrayList<DYJPic>();
	private Gallery gallery = null;
	private LinearLayout returnButton = null;
	private ImageView shareButton = null;
	
	private RelativeLayout inforLayout = null;
	private RelativeLayout titleLayout = null;
	
	
	/**
	 * Copied from intent extras. position and flag are only passed back unchanged in the result,
	 * while tid and photoid select rows and, with needDelete, delete them.
	 */
	private int tid,photoid,flag,position;
	/**
	 * Index of the selected gallery item. It starts at the index whose photoid matches the
	 * requested pid, or at 0 when none matches.
	 */
	private int num = 0;
	/**
	 * Vote count text handed back as the "vote" result. Each selection overwrites it from the
	 * photo's ticket, and a successful vote overwrites it from the server reply.
	 */
	private String votes = "0";
	private boolean needDelete = false;
	private int screenWidth,screenHeight;
	private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show_dyj);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
        app = (PhotoApplication) getApplication();
        
        memoryCache = new ImageMemoryCache(DYJPhotoShowActivity.this);
        fileCache = new ImageFileCache();
        
        int sold = 0;
        int single = 0;
        
        tid = 0;
        Intent intent = getIntent();
		tid = intent.getIntExtra("taskid", 0);
		sold = intent.getIntExtra("sold", 0);
		photoid = intent.getIntExtra("pid", 0);
		single = intent.getIntExtra("single", 0);
		position = intent.getIntExtra("position", -1);
		flag = intent.getIntExtra("flag", 0);
		needDelete = intent.getBooleanExtra("needDelete", false);
		// With no taskid (0) nothing is queried and the gallery stays empty.
		if(tid!=0){
			FinalDb dba = FinalDb.create(DYJPhotoShowActivity.this);
			if(single == 1){
				// single == 1 narrows the list to the one requested photo of the task.
				plist = dba.findAllByWhere(DYJPic.class, "taskid = " + tid + " and photoid = " + photoid);
			}else{
				if(sold==0){
					//只有看审核通过的图片
					plist = dba.findAllByWhere(DYJPic.class, "stat = 1 and taskid="+tid, "id");
				}else{
					//能看全部图片
					plist = dba.findAllByWhere(DYJPic.class, "taskid="+tid, "id");
				}
			}
		}
        
		returnButton = (LinearLayout) findViewById(R.id.return_btn1);
		returnButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				exitWithResult();
			}
		});
		
		shareButton  = (ImageView) findViewById(R.id.photo_share_btn);
		shareButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				share();
			}
		});
		shareButton.setVisibility(View.GONE);
		
		inforLayout = (RelativeLayout) findViewById(R.id.gallery_photo_infor);
		titleLayout = (RelativeLayout) findViewById(R.id.gallery_photo_title);
		initGallery();
		showProgress(false);
		
		headerImage = (ImageView) findViewById(R.id.photo_show_header);
		
		// Receives message 6 carrying the circular header bitmap that ImageUtils.getCircleHeader
		// produces for the selected photo.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 6:
					headerImage.setImageBitmap((Bitmap)msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}
	
	public ImageView headerImage;
	public Handler handler;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * exitWithResult sets the result and calls finish() before the default back handling runs.
	 */
	public void onBackPressed() {
		exitWithResult();
		super.onBackPressed();
	}
	
	public void exitWithResult(){
		// When needDelete is set, the taskid/photoid condition goes to dba.deleteByWhere before the
		// result is built.
		if(needDelete){
			FinalDb dba = FinalDb.create(DYJPhotoShowActivity.this);
			dba.deleteByWhere(DYJPic.class, "taskid = " + tid + " and photoid = " + photoid);
		}
		// Example: after a vote whose reply carries votes "12", the caller receives vote="12"
		// together with the position and flag it passed in, such as position 3 and flag 0.
		Intent intent = new Intent();
		Bundle kData = new Bundle();
		kData.putString("vote", votes);	
		kData.putInt("position", position);
		kData.putInt("flag", flag);
		intent.putExtras(kData);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void initGallery(){
		// GalleryAdapter only creates empty views; the selection listener below loads the image
		// into the selected one.
		gallery = (Gallery) findViewById(R.id.gallery1);
        gallery.setBackgroundColor(Color.BLACK);
        gallery.setAdapter(new GalleryAdapter(DYJPhotoShowActivity.this));
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each selection rebinds every info view and listener to plist[index], so the buttons
            // act on the photo currently shown.
            public void onItemSelected(AdapterView<?> parent, View view, final int index, long id) {
            	inforLayout.setVisibility(View.VISIBLE);
            	titleLayout.setVisibility(View.VISIBLE);
            	
            	TextView time = (TextView) findViewById(R.id.photo_show_time);
            	// days counts whole 24-hour periods since the stored time. A photo taken 30 hours
            	// ago gives 108,000,000 ms / 86,400,000 = 1, so the full timestamp is shown, while
            	// anything under 24 hours gives 0. A time string that fails to parse also leaves
            	// days at 0.
            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	long days = 0;
				try {
					Date d1 = dateFormat.parse(plist.get(index).getTime());
					Date d2 = new Date();
					long diff = d2.getTime() - d1.getTime();
					days = diff / (1000 * 60 * 60 * 24);
				} catch (ParseException e) {
					e.printStackTrace();
				}
            	
            	// 0 shows the "today" label instead of the timestamp.
            	if(days == 0){
            		time.setText("今天");
            	}else{
            		time.setText(plist.get(index).getTime());
            	}
            	
            	TextView location = (TextView) findViewById(R.id.photo_show_location);
            	String loc = plist.get(index).getLocation();
            	//这些地址只显示城市
            	if(loc.equals("北京市示例区示例东路")){
            		loc = "北京市";
            	}
            	if(loc.equals("北京市示例区示例南路1号")){
            		loc = "北京市";
            	}
            	location.setText(loc);
            	
            	ImageView vote = (ImageView) findViewById(R.id.photo_show_vote);
            	// The photo id travels in the view's tag and the task id in a captured final,
            	// because the same vote view is reused for every selected photo.
            	vote.setTag(Integer.valueOf(plist.get(index).getPhotoid()));
            	final int taskId = plist.get(index).getTaskid();
            	vote.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pId = (Integer) v.getTag();
						vote(taskId,pId);
					}
				});
            	
            	ImageView report = (ImageView) findViewById(R.id.photo_show_report);
            	report.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(DYJPhotoShowActivity.this);
						// Only PHOTO_ID is filled in here; app.buildSignedUrl receives the rest of
						// the template as written.
						String url = "https://www.appserver.example/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						url = url.replaceAll("PHOTO_ID", plist.get(index).getPhotoid()+"");
						url = app.buildSignedUrl(url);
						 
						finalHttp.addHeader("Cookie", app.getCookieJson());
						finalHttp.get(url, new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								// Success posts what = 2 to mHandler, which shows the
								// report-succeeded toast; onFailure does nothing.
								Message msg = new Message();
								msg =  mHandler.obtainMessage();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
							}
						});
					}
				});
            	
            	TextView num = (TextView) findViewById(R.id.photo_show_num);
            	num.setText(plist.get(index).getTicket()+"");
            	
            	// votes mirrors the displayed ticket count, so leaving without voting returns the
            	// current count.
            	votes = num.getText().toString();
            	
            	DYJPhotoShowActivity.this.num = index;
            	ImageView iv = (ImageView) view;
            	// The full image is fetched from the OSS bucket host plus the photo's original
            	// path and loaded asynchronously by ImageLoader into the selected view.
            	ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+plist.get(index).getOriginal(), iv);
            	
            	// An empty userhead or the literal text "null" falls back to the default head
            	// icon. Otherwise the circle-cropped image comes back through handler message 6.
            	if(plist.get(index).getUserhead().length()>0
            			&&!plist.get(index).getUserhead().equals("null")){
            		Log.v("iamge", "http://www.appserver.example/"+
            				plist.get(index).getUserhead());
            		ImageUtils imageUtils = new ImageUtils();
        			imageUtils.getCircleHeader("http://"+OssConfig.ossBucketHost+"/"+
                				plist.get(index).getUserhead(), handler);
    			}else{
    				headerImage.setImageResource(R.drawable.dyj_userhead_icon);
    			}
            	
            	final int uid = plist.get(index).getUid();
            	
            	TextView nick = (TextView) findViewById(R.id.photo_show_nick);
            	nick.setText(plist.get(index).getUsername());
            	// The nickname and the header image both open the uploader's space through a
            	// qzspace deep link. Each starts it only when DeepLinkIntent reports the link as
            	// handled.
            	nick.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					DeepLinkIntent intent = new DeepLinkIntent(DYJPhotoShowActivity.this, "qzspace://"+uid);
    			        if (intent.handled) {
    			            startActivity(intent);
    			        }
    				}
    			});
            	
            	TextView click = (TextView) findViewById(R.id.photo_show_click);
    			headerImage.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					DeepLinkIntent intent = new DeepLinkIntent(DYJPhotoShowActivity.this, "qzspace://"+uid);
    			        if (intent.handled) {
    			            startActivity(intent);
    			        }
    				}
    			});
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        
        // Tapping the photo toggles the info and title overlays together; a new selection always
        // turns them back on.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(inforLayout.getVisibility()==View.GONE){
					inforLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.VISIBLE);
				}else{
					inforLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
				}
			}
		});
        
        // Finds the requested photoid in plist. With no match, num stays 0 and the first photo is
        // selected.
        for(int i=0;i<plist.size();i++){
        	if(photoid == plist.get(i).getPhotoid()){
        		num = i;
        		break;
        	}
        }
        
        gallery.setSelection(num);
        
	}
	
	/**
	 * Supplies plist.size() placeholder ImageViews whose items and ids are just their positions.
	 * Images are loaded by the selection listener, not here.
	 */
	public class GalleryAdapter extends BaseAdapter {
		
		private Context mContext;
		
		public GalleryAdapter(Context c) {
			mContext = c;
		}
		
		public int getCount() {
			return plist.size();
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are created only when none is recycled. The Bundle tag keeps the position from
			// creation time and is not refreshed when a view is reused.
			if(convertView==null){
				ImageView i = new ImageView(mContext);
				i.setAdjustViewBounds(true);
	            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            Bundle kData = new Bundle();
	            kData.putInt("id", position);
	            i.setTag(kData);
	            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convertView = i;
			}
            return convertView;
		}
	}
	
	/**
	 * Shows or hides the footer progress bar; onCreate only ever hides it.
	 */
	private void showProgress(Boolean show){
        ProgressBar footerPG = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
        if(show){footerPG.setVisibility(View.VISIBLE);}
        else{footerPG.setVisibility(View.GONE);}
    }
	
	/**
	 * Sends a vote for photo pId of task tid. On stat 1 it writes the new count into plist and the
	 * database row, and also into the count text if that photo is still selected.
	 */
	private void vote(int tid,final int pId){
		
		String url = "https://www.appserver.example/qzxs/dyjvote.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("TASK_ID", tid+"");
		url = url.replaceAll("PHOTO_ID", pId+"");
		url = app.buildSignedUrl(url);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(DYJPhotoShowActivity.this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					String json = (String) t;
					final JSONObject jObj = (JSONObject) new JSONTokener(json).nextValue();
					int stat = -1;
					String infor = "";
					// A reply without stat is treated as -1 and ignored, like any other unknown
					// value.
					stat = jObj.has("stat") ? jObj.getInt("stat") : -1;
					switch(stat){
					case 1:
						if(jObj.has("votes")){
							votes = jObj.getString("votes");
						}
						
						for(int i=0;i<plist.size();i++){
				        	if(pId == plist.get(i).getPhotoid()){
				        		// Integer.parseInt needs votes to be a decimal integer string
				        		// here. The updated object is then saved to the row matching
				        		// photoid.
				        		plist.get(i).setTicket(Integer.parseInt(votes));
				        		DYJPic d = plist.get(i);
				        		d.setTicket(Integer.parseInt(votes));
				        		FinalDb dba = FinalDb.create(DYJPhotoShowActivity.this);
				        		dba.update(d, "photoid = " + pId);
				        		// Only when the voted photo is still the selected one does the
				        		// count text change and the server's infor message appear.
				        		if(gallery!=null){
				        			if(gallery.getSelectedItemPosition()==i){
				        				Message msg = mHandler.obtainMessage();
				        				msg.what = 1;
				        				msg.obj = votes;
				        				mHandler.sendMessage(msg);
				        				
				        				infor = jObj.has("infor") ? jObj.getString("infor"):"";
									    showAlert(infor);
				        				
				        			}
				        		}
				        		
				        		break;
				        	}
				        }
						break;
					// stat 0 and 2 only show the server's infor text and leave the local count
					// unchanged.
					case 0:
						infor = jObj.has("infor") ? jObj.getString("infor"):"";
					    showAlert(infor);
					    break;
					case 2:
						infor = jObj.has("infor") ? jObj.getString("infor"):"";
					    showAlert(infor);
						break;
					default:
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
		
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity. what 1 sets the count text
	 * to msg.obj, and what 2 shows the report toast.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				 TextView num = (TextView) findViewById(R.id.photo_show_num);
				 num.setText(msg.obj+"");
				break;
			case 2:
				Toast.makeText(DYJPhotoShowActivity.this, "举报成功", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	public void share(){
    	DYJPic p = null;
    	// getSelectedItemPosition is -1 when nothing is selected, so an empty gallery opens no
    	// share sheet.
    	if(gallery.getSelectedItemPosition()>=0){
    		p = plist.get(gallery.getSelectedItemPosition());
    	}
    	
    	if(p != null){
    		OnekeyShare oks = new OnekeyShare();
    		oks.setAddress("");
    		oks.setTitleUrl("http://www.apphome.example");
            oks.setImageUrl("http://www.appserver.example/"+p.getOriginal());
            oks.setUrl("http://www.apphome.example");
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl("http://www.apphome.example");
            oks.setVenueName("Southeast in China");
            oks.setVenueDescription("This is a beautiful place!");
            oks.setLatitude(23.122619f);
            oks.setLongitude(113.372338f);
            oks.setSilent(false);
            
            oks.show(DYJPhotoShowActivity.this);
    	}
    }
	
	/**
	 * show() runs first so the dialog's window exists; setContentView then replaces its content
	 * with the alert_dialog layout, whose button dismisses it.
	 */
	public void showAlert(String infor){
		final AlertDialog dialog = new AlertDialog.Builder(DYJPhotoShowActivity.this).create();
 	    dialog.show();
 	    Window window = dialog.getWindow();
 	    window.setContentView(R.layout.alert_dialog);
 	    Button b = (Button) window.findViewById(R.id.alertbtn);
 	    b.setOnClickListener(new View.OnClickListener() {
 	    	@Override
			public void onClick(View v) {
 	    		dialog.dismiss();
			}
		});
 	    TextView t = (TextView) window.findViewById(R.id.alert_text);
 	    t.setText(infor);
	}
}
