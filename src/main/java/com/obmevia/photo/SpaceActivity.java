/*
 * Shows one user's space page as either a photo list or a task list. onCreate sizes two info
 * labels, reads the user id and mode from the intent, builds a SpaceOverview and starts getinfor
 * at once. getinfor fetches the mode's data over HTTP with the application's cookie and hands the
 * body to SpaceOverview. showspace then swaps a fresh list into the content area. The handler runs
 * on the main thread: message 1 opens a task page and message 2 shows the rounded avatar that
 * HeaderTask prepares in the background.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.SpaceOverview;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SpaceActivity extends Activity {

  private PhotoApplication app=null;
  private SpaceOverview sw=null;
  private ProgressBar pb=null;
  /**
   * Id of the user whose space is shown, taken from the "uid" extra; it is 0 when the extra is
   * absent.
   */
  private int uid=0;  
  /**
   * Chooses both the endpoint in getinfor and the list builder in showspace.
   */
  private int flag=0;  //0从图片切换至该页面,1 从任务切换至该页面
  /**
   * Holds half the display width in pixels, used as the width of the two info labels.
   */
  private int wvheight=0;
  /**
   * Rounded avatar written by HeaderTask on a worker thread and read by handler case 2 on the main
   * thread.
   */
  private Bitmap myheader;
  private ImageView hiv;
  
  @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.space_template);
	    app=(PhotoApplication) getApplication();

  	    DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);  
    	// For a display 1080 pixels wide, each label becomes 540 pixels wide.
    	this.wvheight=dm.widthPixels/2;  
        TextView tv= (TextView) findViewById(R.id.space_page_pic_infor);
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) tv.getLayoutParams();
        linearParams.width = wvheight;
        tv.setLayoutParams(linearParams); 
	    TextView tv1= (TextView) findViewById(R.id.space_page_task_infor);
	    LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) tv1.getLayoutParams();
        linearParams1.width = wvheight;
        tv1.setLayoutParams(linearParams1); 
   	    
	    uid=this.getIntent().getIntExtra("uid", 0);
	    flag=this.getIntent().getIntExtra("flag", 0);
	    sw=new SpaceOverview(this,app, uid);
	    this.pb=(ProgressBar) findViewById(R.id.space_content_progressbar);
	    // SpaceOverview receives the same mode value before the first request is made.
	    sw.flag=flag;
	    getinfor(); 
   }
  
  @Override
  public void onStart(){
	    super.onStart();
	    // onStart runs each time the activity becomes visible, so the slide-in transition is
	    // requested on returns as well as on first launch.
	    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }
  
  @Override 
  public void finish() {
	    super.finish();
	    // The transition is set after super.finish() so it applies to this closing activity.
	    overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
  }
  
  /**
   * Shows the progress bar, builds the URL for the current mode and issues an asynchronous GET.
   * Success and failure both end in showspace, so the progress bar is hidden either way.
   */
  public void getinfor(){
	this.pb.setVisibility(View.VISIBLE);

	String url="";
	if(flag==0){//图片
	  url="https://www.photoapp.example/qzxs/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	  // replaceAll takes a regex, but USER_ID has no special characters, so it matches literally;
	  // uid 42 yields "u=42".
	  url=url.replaceAll("USER_ID", "" + uid);
	  // The rest of the URL is passed through app.changeurl before sending.
	  url = app.changeurl(url);
	}else{  //任务
	  url="https://www.photoapp.example/qzxs/uspt.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
      url=url.replaceAll("USER_ID", ""+uid);
      url = app.changeurl(url);
	}
 
	FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
	//接口回调
	fh.addHeader("Cookie", app.getCookiestr()); 
	fh.get(url,new AjaxCallBack(){
	  @Override
	  public void onStart() {
	  }

	  @Override
	  public void onLoading(long count, long current) {

	  }
	  @Override
	  public void onSuccess(Object t){
        // The body is cast to String and parsed by SpaceOverview before showspace builds the list
        // from it.
        sw.readSpace((String) t);
	    showspace();
	  }
	  
	  @Override
	  public void onFailure(Throwable t, int errorNo, 
	        String strMsg) { 
	   // After the toast, the list is still built from whatever data SpaceOverview already holds.
	   Toast.makeText(SpaceActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
	   showspace();
	  }
	 }); 	
  	}

/**
 * Hides the progress bar and empties the container first, so repeated calls replace the list
 * instead of stacking lists. Photo mode uses createList and task mode uses createList1, each given
 * null.
 */
public void showspace(){
	 	this.pb.setVisibility(View.GONE);
	  	LinearLayout content=(LinearLayout)this.findViewById(R.id.space_content);
	 	content.removeAllViews();
	 	RefreshListView list;
	 	if(flag==0){
	 	   list=sw.createList(null); 
	 	}else{
	       list=sw.createList1(null);
	 	}
	    content.addView(list);	
	  }


   /**
    * Downloads an image on a background thread and returns an empty string. Views may only be
    * touched on the main thread, so the result reaches the UI through handler message 2.
    */
   private class HeaderTask extends AsyncTask<String, Void, String>{

	public HeaderTask(){}
 	@Override
	protected String doInBackground(String... urls) {
 	  String res="";
 	  String newurl=urls[0];
 	  Bitmap bitmap=SpaceActivity.getHttpBitmap(newurl);
				
 	  if(bitmap!=null){ 
  	    // A radius of half the width turns a square image into a circle; a 200x200 bitmap gets
  	    // radius 100.
  	    myheader=toRoundCorner(bitmap, bitmap.getWidth()/2);	 
   		//handler界面刷新
   		Message msg=handler.obtainMessage();
		msg.what=2;
		handler.sendMessage(msg);
 	  }

      return res;
   }
 	@Override
	protected void onPostExecute(String result) {
	    
	}
	  }
  
   
   /**
    * Draws an opaque rounded rectangle into a transparent ARGB_8888 bitmap of the same size. It
    * then draws the source with SRC_IN, which keeps source pixels only where the rectangle has
    * alpha, so the corners stay transparent. The paint colour matters only for its alpha.
    */
   public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
  	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
  	             Bitmap.Config.ARGB_8888);
  	    Canvas canvas = new Canvas(output);
 
  	    final Paint paint = new Paint();
  	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
  	    final RectF rectF = new RectF(rect);
  	    final float roundPx = pixels;
 
  	    paint.setAntiAlias(true);
  	    // Clearing to zero alpha makes everything outside the rectangle transparent, and SRC_IN
  	    // keeps it transparent.
  	    canvas.drawARGB(0, 0, 0, 0);
  	    paint.setColor(0xff424242);
  	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
 
  	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
  	    final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
  	    final Rect dst = src;
 
  	    canvas.drawBitmap(bitmap, src, dst, paint);
  	    System.out.println("pixels+++++++" + pixels);
  	    return output;
  	}
 
  	/**
  	 * Blocks on network I/O, so it must run off the main thread. It returns null when any
  	 * exception is thrown or when BitmapFactory cannot decode the stream.
  	 */
  	public static Bitmap getHttpBitmap(String url) {
  		URL myFileURL;
  		Bitmap bitmap=null;
  	    try{
  	      myFileURL = new URL(url);
  	      //获得连接
  	      HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
  	      //设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
  	      conn.setConnectTimeout(6000);
          //连接设置获得数据流
  	      conn.setDoInput(true);
          //不使用缓存
  	      conn.setUseCaches(false);
          //得到数据流
  	      InputStream is = conn.getInputStream();
          //解析得到图片
  	      bitmap = BitmapFactory.decodeStream(is);
          //关闭数据流
  	      is.close();
  	    }catch(Exception e){
         e.printStackTrace();

  	    }
  	    return bitmap;
  	}

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread.
     */
    public Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
     	
          switch(msg.what){

            case 1:{
              Intent intent = new Intent();
              intent.setClass(SpaceActivity.this, TaskActivity.class);
              // msg.obj must hold an Integer; any other object or null makes this unboxing cast
              // throw.
              int tid=(Integer)msg.obj;     
              // The task id sent on is offset, so tid 25 becomes 10000025.
              intent.putExtra("taskid", 10000000+tid);
              SpaceActivity.this.startActivity(intent);
            }
              break;
            case 2: 
        	  hiv.setImageBitmap(myheader);
 
              break;
          }
        }
    };
    
    
}
