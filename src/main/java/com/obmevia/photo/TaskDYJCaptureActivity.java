/*
 * Lets the user photograph or pick an image for one task, shrinks and rotates it into a second
 * JPEG, uploads that file and reacts to the server's reply. onCreate chooses camera or gallery
 * from the intent extras. onActivityResult then calls saveScaledPhoto, which reads EXIF data
 * through getExifRotation and fills the deviceModel, captureTime and sourceTag fields that are
 * appended to the upload URL. UploadTask posts the scaled file off the main thread, then shows a
 * dialog whose actions post messages to handler, which closes the activity, offers sharing or
 * repeats the upload as a replacement. imagePath and simagePath are shared across these steps and
 * must be set before saveScaledPhoto runs.
 */
package com.obmevia.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskDYJCaptureActivity extends BaseActivity {
    private PhotoApplication app = null;
    /**
     * Path of the full-size source image: the file the camera writes into, or the gallery file
     * resolved through MediaStore.
     */
    private String imagePath = "";
    /**
     * Path of the scaled JPEG that saveScaledPhoto writes and UploadTask uploads; both
     * pickFromGallery and captureFromCamera set it to the timestamp name with an "s" prefix.
     */
    private String simagePath = "";
    private final String IMAGE_TYPE = "image/*";

    private final int REQUEST_PICK_IMAGE = 2;
    private final int REQUEST_RETRY = 3;
	
    private AlertDialog uploadDialog = null;
    private int taskid = 0;
	private Bitmap thumbnail = null;
	/**
	 * Only the value 1 selects the camera in onCreate; any other value opens the gallery.
	 */
	private int photoSource = 1; // 1 : take a photo  2 : browser gallery
	/**
	 * These defaults hold only until onCreate overwrites them with the display's pixel size;
	 * saveScaledPhoto uses them as the target box.
	 */
	private int screenWidth = 1080;
	private int screenHeight = 1920;
	
	private NewTask task = null;
	/**
	 * The placeholder "un" reaches the upload URL only if getExifRotation could not open the EXIF
	 * data; otherwise each field becomes the EXIF value or "none".
	 */
	public String deviceModel = "un";
	public String captureTime = "un";
	public String sourceTag = "un";
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (PhotoApplication)getApplication();
        
    	Bundle bundle=this.getIntent().getExtras();
    	// The task id is also substituted into the upload URL and used as the key when the
    	// server's result is saved.
    	this.taskid=bundle.getInt("taskid");
    	task = app.getTaskManager().findTaskById(this.taskid);
    	
    	this.photoSource = bundle.getInt("photosource");
     	// The picker is launched before the display size is read below. This still works because
     	// the result, and so saveScaledPhoto, only arrives in onActivityResult after onCreate
     	// returns.
     	if(this.photoSource == 1)
     		captureFromCamera();
     	else
            pickFromGallery();
     	
        //get screen dimensions
    	DisplayMetrics dm = new DisplayMetrics();   	
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	this.screenWidth = dm.widthPixels;
    	this.screenHeight = dm.heightPixels;
    }
    
    @SuppressLint("SimpleDateFormat")
    public void pickFromGallery() {
        DateFormat formatter = new DateFormat(); 
        String sName = formatter.format("yyyyMMddhhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg"; 	
    	// No storage check is made here; if the directory can't be written, saveScaledPhoto
    	// returns false and onActivityResult shows the storage error.
    	String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        new File(savePath).mkdirs();
        this.simagePath = savePath + "s" + sName;
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_TYPE);
        // ACTION_PICK replaces the GET_CONTENT action set above, so the intent opens the
        // MediaStore image list; its result comes back with request code 2.
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }
    
    @SuppressLint("SimpleDateFormat")
	public void captureFromCamera() {
           
        DateFormat formatter = new DateFormat();
        String sName = formatter.format("yyyyMMddhhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
        
        Boolean hasSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage neither the full-size nor the scaled file can be
        // written, so the user sees the error toast and the activity closes.
        if (!hasSdCard) {
        	showSdCardError();
        	return;
        }
	
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";

        new File(savePath).mkdirs();
        this.imagePath = savePath + sName;
        this.simagePath = savePath + "s" + sName;
        
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);	
                     
        File file = new File(this.imagePath);
        // The empty file is created first so its Uri can be handed to the camera app as the output
        // target, and the camera writes the full-size image there.
        try {
			file.createNewFile();
		} catch (IOException e) {
			showSdCardError();
			return;
		}

        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Request code 1 marks a camera result in onActivityResult.
        startActivityForResult(intent, 1);	

    }
    
    /**
     * Writes the image at imagePath to simagePath and returns false if the output file cannot be
     * created, opened or closed. Reading EXIF first also refreshes the metadata fields used in the
     * upload URL.
     */
    public Boolean saveScaledPhoto() {
    	float screen_rotate = 0;
    	screen_rotate=getExifRotation(this.imagePath);
    	
    	int w=this.screenWidth, h=this.screenHeight;
    	Bitmap bm = null;
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	// The first decode only reads dimensions, so the subsampling factor can be chosen without
    	// loading pixels.
    	opts.inJustDecodeBounds = true;
    	
    	BitmapFactory.decodeFile(this.imagePath, opts);  
    	     	
    		    	
        // heith and width say how many times the image's height and width exceed the screen's,
        // rounded up. Subsampling is applied only when both exceed 1, and it uses the larger
        // factor; for example, 4000x3000 on a 1080x1920 screen gives width 4 and heith 2, so
        // inSampleSize is 4.
        int heith = (int) Math.ceil(opts.outHeight/(float)h);
        int width = (int) Math.ceil(opts.outWidth/(float)w);
        Log.i("cap", "heith:" + heith);
        Log.i("cap", "width:" + width);
        if (heith>1&&width>1)
        {
         if (heith>width)
         {
          opts.inSampleSize = heith;
         }else
         {
          opts.inSampleSize = width;
         }
        }
        opts.inJustDecodeBounds = false;
        
        // After this real decode, outWidth and outHeight hold the decoded bitmap's size, which the
        // lines below and createBitmap use.
        bm = BitmapFactory.decodeFile(this.imagePath, opts);
        // _w ends up as the longer side and _h as the shorter one, whatever the orientation.
        int _w=opts.outHeight,_h=opts.outWidth;
        if(opts.outHeight<opts.outWidth){
        	_w = opts.outWidth;
        	_h = opts.outHeight;
        }
        // The scale only ever shrinks: it stays 1 unless a side exceeds its limit, and then the
        // smaller ratio wins. For a 3000x1500 image on 1080x1920, subsampling is skipped because
        // heith is 1, and scale is min(1920/3000, 1080/1500) = 0.64, giving 1920x960.
        float scaleHeight = ((float)h/_w);
        float scaleWight = ((float)w/_h);
        float scale = 1f;
        if(scaleHeight<1||scaleWight<1)
        	scale = scaleHeight<scaleWight?scaleHeight:scaleWight;
 		  		
		File saveFile = new File(this.simagePath);

		try {
			saveFile.createNewFile();
		} catch (IOException e) {
			return false;
		}
	
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(saveFile);
		} catch (FileNotFoundException e) {
			return false;
		}
		// Scaling is applied before rotation, so the EXIF orientation is baked into the pixels of
		// the saved copy.
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if(screen_rotate!=0)
			matrix.postRotate(screen_rotate);
		Bitmap resultBitmap = Bitmap.createBitmap(bm, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
		
		resultBitmap.compress(Bitmap.CompressFormat.JPEG, 72, output);
		try {
			output.flush();
			output.close();
		} catch (IOException e) {
			return false;
		}
		return true;
    }
    
    /**
     * Shows the storage error toast and closes the activity; it is also used for any failure while
     * saving the scaled copy or reading the gallery result.
     */
    public void showSdCardError() {
        Toast toast= Toast.makeText(getApplicationContext(), "SD卡故障，无法进行照相上传", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case Activity.RESULT_OK:
        	if (requestCode == 1){
        		if(saveScaledPhoto()) {
        			// Only the camera path sends the scaled file to the media scanner so that it
        			// appears in the gallery.
        			scanMediaFile(this.simagePath,this);
                    String taskURL = "https://www.photo-tasks.example/app/dyjtap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                    // Only TASK_ID is replaced here. The other uppercase placeholders are passed
                    // unchanged to buildSignedUrl inside UploadTask, and the EXIF fields filled by
                    // saveScaledPhoto are appended URL-encoded.
                    taskURL = taskURL.replaceAll("TASK_ID", (new StringBuilder()).append(this.taskid).toString());
        			taskURL = taskURL +"&pinm=" + URLEncoder.encode(this.deviceModel)+"&pind=" + URLEncoder.encode(this.captureTime) + "&pins="+URLEncoder.encode(this.sourceTag);
	        		// The dialog is shown after the task starts and is dismissed in onPostExecute.
	        		new UploadTask().execute(taskURL);
		            this.uploadDialog = DialogUtils.showUploadDialog(this, "正在上传照片...");
	       		}
	       		else
	       			showSdCardError();
        	}
        	if (requestCode == 2){
        		getContentResolver();
        		try {
        			String[] proj = { MediaStore.Images.Media.DATA };
        			// Looks up the file-system path of the picked content Uri through its DATA
        			// column; a null result intent or a missing column throws and lands in the
        			// catch below.
        			Cursor actualimagecursor = managedQuery(data.getData(), proj,null, null, null);
        			int actual_image_column_index = actualimagecursor
        			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        			actualimagecursor.moveToFirst();
        			this.imagePath = actualimagecursor.getString(actual_image_column_index);
			         		
    	       		if(saveScaledPhoto()) {
	                    String taskURL = "https://www.photo-tasks.example/app/dyjtap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	                    taskURL = taskURL.replaceAll("TASK_ID", (new StringBuilder()).append(this.taskid).toString());
	        			taskURL = taskURL +"&pinm=" + URLEncoder.encode(this.deviceModel)+"&pind=" + URLEncoder.encode(this.captureTime) + "&pins="+URLEncoder.encode(this.sourceTag);
		        		new UploadTask().execute(taskURL);
			            this.uploadDialog = DialogUtils.showUploadDialog(this, "正在上传照片...");
		       		}
		       		else
		       			showSdCardError();
        		} catch (Exception e) {
					showSdCardError();
				}
        	}
            break;
        case Activity.RESULT_CANCELED:
            finish();
            break;
        default:
            break;
        }
    }
    

    /**
     * Uploads the file at imagePath as a multipart part named "file", with the application's
     * cookie string as the Cookie header. It returns the response body decoded as UTF-8, or ""
     * when the response has no entity. Network failures propagate to the caller, and the client's
     * connection manager is shut down at the end of each call.
     */
    public String post(String imagePath, String url) throws ClientProtocolException, IOException
	 {
	 	    HttpClient httpclient = HttpUtils.getCustomClient(this);
	 	    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	 	    HttpPost httppost = new HttpPost(url);
	 	    httppost.addHeader("Cookie",app.getCookieJson());
	 	    
	 	    File file = new File(imagePath);
	 	    FileBody bin = new FileBody(file);
	 	    MultipartEntity reqEntity = new MultipartEntity();
	 	    reqEntity.addPart("file", bin);
	 	    httppost.setEntity(reqEntity);
	 	    
	 	    System.out.println("executing request " + httppost.getRequestLine());
	 	    String reg="";
	 	    HttpResponse response = httpclient.execute(httppost);
	 	    HttpEntity resEntity = response.getEntity();
	 	    System.out.println(response.getStatusLine());
	 	    if (resEntity != null)
	 	    	reg = EntityUtils.toString(resEntity, HTTP.UTF_8);
	 	    if (resEntity != null)
	 	    	resEntity.consumeContent(); 	    
	 	    httpclient.getConnectionManager().shutdown();

	 	    return reg;
	 }
    
    /**
     * Builds a one-key share of the current task, with title and text from its price, subject and
     * description and links built from its id; any outcome closes the activity through
     * ShareCallback.
     */
    public void shareTask() {
        final OnekeyShare onekeyShare = new OnekeyShare();
        onekeyShare.setAddress("");
        onekeyShare.setTitle("悬赏" + this.task.getPrice() + "元：" + this.task.getSubject());
        
        onekeyShare.setTitleUrl("http://www.share-page.example");
        onekeyShare.setText("悬赏" + this.task.getPrice() + "元：" + this.task.getDescription()+" 来自拍照任务 www.share-page.example/app/wxpage/"+this.task.getTaskid());
        onekeyShare.setImageUrl("http://www.photo-tasks.example/" + this.task.getLogo());

        onekeyShare.setUrl("http://www.share-page.example/wap/index.html?tid="+this.task.getTaskid());
        onekeyShare.setSite(getString(R.string.app_name));
        onekeyShare.setSiteUrl("http://www.share-page.example");

        // The venue and coordinates are fixed values, not taken from the task.
        onekeyShare.setVenueName("Southeast in China");
        onekeyShare.setVenueDescription("This is a beautiful place!");

        onekeyShare.setLatitude(23.122619f);
        onekeyShare.setLongitude(113.372338f);

        onekeyShare.setSilent(false);

        onekeyShare.setCallback(new ShareCallback());
        
        onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizer() ); 

        onekeyShare.show(this);
    }
 
	 /**
	  * Returns true for any string made only of ASCII digits, including the empty string.
	  * UploadTask gets an empty string when post fails, so a failed upload takes the error branch.
	  */
	 public static boolean isNumeric(String str){
		 Pattern pattern = Pattern.compile("[0-9]*"); 
		 Matcher isNum = pattern.matcher(str);
		 if( !isNum.matches() ){
		 return false; 
		 } 
		 return true; 
	 }
	 
	 /**
	  * Reports success to the calling activity before closing.
	  */
	 public void finishWithResult(){
		 setResult(RESULT_OK);
		 finish();
	 }
	 
	 /**
	  * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; a missing tag, any other value
	  * or an unreadable file gives 0. As a side effect it stores the camera model, the EXIF
	  * date-time and a source tag for the upload URL.
	  */
	 public float getExifRotation(String path)
	 {
	 	float rotation=0;
	 	ExifInterface exif=null;
	 	try {
	 	 exif = new ExifInterface(path);
	 	} catch (IOException e) {
	 	}
	 	if (exif != null)
	 	{
	 	 // read exif information
	 	 int degree=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
	 	 if(degree!=-1) {
		 	 switch (degree)
		 	 {
		 	  case ExifInterface.ORIENTATION_ROTATE_90:
		 	   rotation=90;
		 	   break;
		 	  case ExifInterface.ORIENTATION_ROTATE_180:
		 	   rotation=180;
		 	   break;
		 	  case ExifInterface.ORIENTATION_ROTATE_270:
		 	   rotation=270;
		 	   break;
		 	  default:
		 	   break;
		 	 }
	 	 }
	 	
	 	 // This is reached only when EXIF could be read, and each missing attribute becomes
	 	 // "none".
	 	 this.deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
	 	 if(this.deviceModel==null) {
	 		 this.deviceModel = "none";
	 	 }
	 	 this.captureTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
	 	 if(this.captureTime==null) {
	 		 this.captureTime = "none";
	 	 }
	 	 this.sourceTag = "none";
	 	 // Matching from the second letter covers both "Screenshot_" and "screenshot_" in the
	 	 // path, which marks the image source as "screen".
	 	 if(path.indexOf("creenshot_")>0) {
	 		 this.sourceTag = "screen";
	 	 }
	 	 
	 	}
	 	return rotation;
	 }

 	/**
 	 * Asks the media scanner to index the file so it shows up in gallery apps.
 	 */
 	public static void scanMediaFile(String path,Context context){
 	    	Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);      
 	    	Uri uri = Uri.fromFile(new File(path));      
 	    	scanIntent.setData(uri);      
 	    	context.sendBroadcast(scanIntent);      
 	    }   

    /**
     * Runs post on a background thread with the URL signed by the application, then interprets the
     * reply on the main thread; any post failure yields an empty string.
     */
    private class UploadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
        	String returnString = "";
            try {
                returnString = post(simagePath,app.buildSignedUrl(params[0]));
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            // A non-numeric reply counts as success, while a reply of digits is an error code.
            if(TaskDYJCaptureActivity.isNumeric(result)==false) {
            	try {
	           		{		      
	    				// If the reply is a JSON object holding "landscape", that value is stored
	    				// for the task. Malformed JSON or a non-object reply is ignored, and the
	    				// success dialog is still shown.
	    				JSONTokener jsonParser=new JSONTokener(result);
	    				JSONObject tmpObj = (JSONObject) jsonParser.nextValue();
	    				if(tmpObj.has("landscape")) {
	    					String strLandscape = tmpObj.getString("landscape");
	            			// save capurte to local data base
		            		{
		                		app.getTaskManager().savecapture(taskid, strLandscape);
		                	}
	    				}	    				
	           		}
				}
				catch (JSONException ex) {
			
				}
            	catch (ClassCastException ex) {
				
				}
            	
		    	// The dialog's finish action posts message 2, which returns RESULT_OK and closes
		    	// the activity.
		    	DialogUtils.showFinishDialog(TaskDYJCaptureActivity.this, "照片上传成功", new DialogUtils.DialogActions() {
	        		public void finish(){
	    				Message msg = handler.obtainMessage();
	    				msg.what=2;
	    				handler.sendMessage(msg);   		    						    				
	    			}
	    			public void share(){
	    			}
	    		});  
            } else {
            	String msg="照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
            	
            	// Codes 1001, 2010 and 2001 get their own handling; any other digits, or an empty
            	// reply, keep the default upload-failure text.
            	if(result.equals("1001"))
            		msg="感谢您的参与，此悬赏的照片已征集完成。";
            	else if(result.equals("2010"))
            		msg="同一个手机，同一个任务，不能上传多张照片。";
            	else if(result.equals("2001")) {
            		// For 2001 the user is asked about replacing the earlier photo. The dialog's
            		// finish action posts message 3, which repeats the upload with re=1, and its
            		// share action posts 2 to close. The return skips the generic dialog below.
            		DialogUtils.showHadPicDialog(TaskDYJCaptureActivity.this, "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions() {
		        		public void finish(){
		    				Message msg = handler.obtainMessage();
		    				msg.what=3;
		    				handler.sendMessage(msg);   		    						    				
		    			}
		    			public void share(){
		    				Message msg = handler.obtainMessage();
		    				msg.what=2;
		    				handler.sendMessage(msg);
		    			}
		    		});  
            		return;
            	}
            		
		      
		    	DialogUtils.showFinishDialog(TaskDYJCaptureActivity.this, msg, new DialogUtils.DialogActions() {
	        		public void finish(){
	    				Message msg = handler.obtainMessage();
	    				msg.what=2;
	    				handler.sendMessage(msg);   		    						    				
	    			}
	    			public void share(){
	    			}
	    		});  
            }
        }
    }
    
    /**
     * Closes the activity once sharing has completed, failed or been cancelled.
     */
    public class ShareCallback implements PlatformActionListener {
    	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    		finish();
    	}
    	
    	public void onError(Platform platform, int action, Throwable t) {
    		finish();
    	}
    	
    	public void onCancel(Platform platform, int action) {
    		finish();
    	}
    }
    /**
     * Appends the link to the shared text for Sina Weibo and short messages.
     */
    public class ShareContentCustomizer implements ShareContentCustomizeCallback {
    	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
    		if(SinaWeibo.NAME.equals(platform.getName())){
    			paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
    		}
    		if(platform.getName().equals("ShortMessage")){
    			paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
    		}
    		
    	}
    }
    
    /**
     * Runs dialog outcomes on the main thread: message 1 offers to share the task, 2 closes with
     * RESULT_OK, and 3 re-scales and uploads the photo again.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	DialogUtils.showFinishDialog(TaskDYJCaptureActivity.this, "将这个悬赏分享给朋友。", new DialogUtils.DialogActions() {
	        		public void finish(){
	    				shareTask();
	    			}
	    			public void share(){
	    				
	    			}
	    		});    
                break;
            case 2:
            	finishWithResult();
            	break;
            case 3:
	       		// saveScaledPhoto runs again from imagePath, overwriting simagePath and refreshing
	       		// the EXIF fields. The appended re=1 is sent only on this path, which follows the
	       		// replace prompt.
	       		if(saveScaledPhoto()) {
	       			scanMediaFile(simagePath,TaskDYJCaptureActivity.this);
	                String taskURL = "https://www.photo-tasks.example/app/dyjtap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	                taskURL = taskURL.replaceAll("TASK_ID", (new StringBuilder()).append(taskid).toString());
	                taskURL = taskURL +"&pinm=" + URLEncoder.encode(deviceModel)+"&pind=" + URLEncoder.encode(captureTime) + "&pins="+URLEncoder.encode(sourceTag) + "&re=1";
		        	new UploadTask().execute(taskURL);
		            uploadDialog = DialogUtils.showUploadDialog(TaskDYJCaptureActivity.this, "正在上传照片...");
	  		}
	  		else
	  			showSdCardError();
            }
        }
    };
}
