/*
 * Shows and edits the signed-in user's profile held in PhotoApplication (nickname, the remark
 * value shown in the mobile row, gender and avatar) and handles logout. Rows open other activities
 * or full-screen bottom popups. Gender is saved with a signed GET that carries the session cookie,
 * and app.sex changes only when the JSON reply has stat "ok". An avatar comes from the camera
 * (request 1) or the gallery (request 2). onActivityResult crops it to an upright square JPEG,
 * then posts message 1 to handler, which starts UploadAvatarTask. imagePath and simagePath are the
 * fields these steps share.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingActivity extends BaseActivity {
    /**
     * Shared application object. It supplies profile values, signed URLs, the cookie and the
     * avatar URL, and it receives the changes this screen makes.
     */
    private PhotoApplication app = null;
	private String nickname = "";
	private String mobile = "";
	private String avatar = "";
	
    private LinearLayout mainLayout = null;
    private LinearLayout headerLayout = null;
    private Button returnBtn = null;
    private TextView headerTitle = null;
    private ImageButton returnButton = null;
    /**
     * Progress dialog, created only by saveGender. The gender callbacks and UploadAvatarTask each
     * dismiss it when it is non-null.
     */
    private AlertDialog loadingDialog = null;
    
    private TextView nickshow =  null;
    private TextView mobileshow =  null;
    private TextView sexshow =  null;
	private int gender = 0;
	
	/**
	 * Each menu builds a new popup every time it opens, and that popup's button listeners dismiss
	 * the one stored here.
	 */
	private PopupWindow genderPopup = null;
    private PopupWindow capturePopup = null;

	
	/**
	 * MIME filter for the gallery pick intent.
	 */
	private final String IMAGE_TYPE = "image/*";
    /**
     * Full-size source image: the camera output file for a capture, or the path read from
     * MediaStore for a pick. scaleAndSaveImage reads it.
     */
    private String imagePath = "";
    /**
     * Square JPEG written by scaleAndSaveImage and uploaded by UploadAvatarTask. Capture and pick
     * both set it to "s" plus a timestamped name in the eggplant folder.
     */
    private String simagePath = "";
	/**
	 * Target side in pixels. It is used only to pick the decode sample size, so the saved square
	 * is usually not exactly 200 px.
	 */
	private int widthImage = 200;
	private int heightImage = 200;
    
    /**
     * Binds the rows to the current application values and wires each row. Sex 1 shows 女 and 2
     * shows 男, matching the codes the female and male buttons pass to saveGender; any other value
     * leaves the layout's default text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.setting_page);
        this.app = (PhotoApplication)this.getApplication();
        returnButton = (ImageButton)findViewById(R.id.setting_return_btn);
        RelativeLayout nickLayout = (RelativeLayout)findViewById(R.id.setting_nickname_area);
        RelativeLayout mobileLayout = (RelativeLayout)findViewById(R.id.setting_mobile_area);
        RelativeLayout resetLayout = (RelativeLayout)findViewById(R.id.setting_reset_area);
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.setting_header_area);
        RelativeLayout sexLayout = (RelativeLayout)findViewById(R.id.setting_sex_area);
        
        nickshow =  (TextView)findViewById(R.id.setting_nickname);
        mobileshow =  (TextView)findViewById(R.id.setting_mobile);
        sexshow =  (TextView)findViewById(R.id.setting_sex);
                
        mainLayout = (LinearLayout)findViewById(R.id.setting_main);
        
        nickshow.setText(app.nickname);
        mobileshow.setText(app.remark);

        if (app.sex == 1) {
            sexshow.setText("女");
        }
        if (app.sex == 2) {
            sexshow.setText("男");
        }

    	if (!app.appVersion.equals(app.versionName)) {
    		
    		
    	}
        
        Button closeBtn = (Button)findViewById(R.id.setting_logout_btn);

        mainLayout.setVisibility(View.VISIBLE);
        
		returnButton.setImageResource(R.drawable.v1returnbtn);
		// Finishes while mainLayout is visible; otherwise it shows mainLayout again and switches
		// the icon to the menu image instead of leaving.
		returnButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mainLayout.getVisibility() == View.VISIBLE) {
                	SettingActivity.this.finish();
				} else {
					mainLayout.setVisibility(View.VISIBLE);
					returnButton.setImageDrawable(getResources().getDrawable(R.drawable.v1menubtn));
				}
			}
		});
	    
	    
        // Passes the nickname as currently shown in extra "nick". onResume reloads app.nickname,
        // so an edit appears on return.
        nickLayout.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
            	Intent intent = new Intent();
                intent.setClass(SettingActivity.this, SettingNicknameActivity.class);
                intent.putExtra("nick", nickshow.getText().toString());
                SettingActivity.this.startActivity(intent);
        	}
        });
        // Passes the label text, which came from app.remark, in extra "mobile".
        mobileLayout.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
            	Intent intent = new Intent();
                intent.setClass(SettingActivity.this, SettingMobileActivity.class);
                intent.putExtra("mobile", mobileshow.getText().toString());
                SettingActivity.this.startActivity(intent);
            }
        });
        resetLayout.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
            	Intent intent = new Intent();
                intent.setClass(SettingActivity.this, SettingResetActivity.class);
                SettingActivity.this.startActivity(intent);
        	}
        });
        headerLayout.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		showCaptureMenu();
            }
        });
        sexLayout.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		showGenderMenu();
            }
        });
        // The logout GET is sent with the current cookie and its callbacks are empty. The local
        // sign-out below therefore runs at once, without waiting for the server reply. The header
        // is added before setCookieJson("") clears the cookie, so the request still carries the
        // old session.
        closeBtn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		String logoutUrl = "https://www.photo.example/api/uq.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        		String signedUrl = app.buildSignedUrl(logoutUrl);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(SettingActivity.this);
        		fh.addHeader("Cookie", app.getCookieJson());
                fh.get(signedUrl,new AjaxCallBack(){
                  @Override
                  public void onLoading(long count, long current){
                  }
                  @Override
                 public void onSuccess(Object t){
                  }
                  @Override
                  public void onStart(){
                  }
                  @Override
                  public void onFailure(Throwable t,int errorNo, String strMsg){
                   	
                  }
                });
               	app.setUserIndex(0);
               	app.resetCaches();
                app.setCookieJson("");
               	// Only the saved username and password are removed; other
               	// keys in "userInfo" stay.
               	SharedPreferences fp = SettingActivity.this.getSharedPreferences("userInfo", MODE_PRIVATE);
               	SharedPreferences.Editor editor = fp.edit();
                editor.remove("username");
                editor.remove("password");
            	editor.commit();
               	         	
            	SettingActivity.this.finish();
            }
        });
        // The avatar is loaded only when the application has a face value; an empty value leaves
        // the layout's image.
        ImageView headershow = (ImageView)findViewById(R.id.setting_headershow);
        if (!app.getFace().equals("")) {
		  ImageLoader.getInstance().displayImage(app.getFace(), headershow);
		}           
    }
      
    /**
     * Runs again after each child activity closes, refreshing nickname, remark and avatar so edits
     * made there show here.
     */
    @Override
    public void onResume() {
      	super.onResume();
     	nickshow.setText(app.nickname);
    	mobileshow.setText(app.remark);
      	ImageView headershow = (ImageView)findViewById(R.id.setting_headershow);      	
        if (!app.getFace().equals("")) {
		  ImageLoader.getInstance().displayImage(app.getFace(), headershow);
		}           
    } 

    /**
     * Plays the slide-in animation each time onStart runs, including when the activity comes back
     * into view.
     */
    @Override
    public void onStart() {
      	super.onStart();
      	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    
    /**
     * Every finish plays the exit animation, including the logout path and the back button.
     */
    @Override
    public void finish() {
      	super.finish();
      	overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }
     
    
  
    /**
     * Decodes the whole file at full size. Returns null when the file is missing or BitmapFactory
     * cannot decode it.
     */
    public static Bitmap loadBitmapFromFile(String filename){
            Bitmap bm = null;
            try {
            	FileInputStream fis = new FileInputStream(filename);
            	bm = BitmapFactory.decodeStream(fis);
            } catch (FileNotFoundException e) {
              	e.printStackTrace();
            }
            return bm;
    }   
    
    /**
     * Builds a new full-screen popup on each call. The background drawable lets outside touches
     * and the back key dismiss it. Male sends code 2 and female code 1 to saveGender; cancel only
     * closes the popup.
     */
    private void showGenderMenu() {
        LinearLayout genderLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.xinbie_menu, null);
        genderPopup = new PopupWindow(SettingActivity.this);
        genderPopup.setBackgroundDrawable(new BitmapDrawable());
        genderPopup.setFocusable(true);
        genderPopup.setTouchable(true);
        genderPopup.setOutsideTouchable(true);

        genderPopup.setContentView(genderLayout);
        genderPopup.setWidth(LayoutParams.MATCH_PARENT);
        genderPopup.setHeight(LayoutParams.MATCH_PARENT);
        genderPopup.setAnimationStyle(R.style.popuStyle);

        Button maleBtn = (Button)genderLayout.findViewById(R.id.xinbie_male_btn);
        maleBtn.setOnClickListener(new OnClickListener() {
          @Override
        	public void onClick(View v) {
            	genderPopup.dismiss();
            	saveGender(2);
            }
        });
        Button femaleBtn = (Button)genderLayout.findViewById(R.id.xinbie_female_btn);
        femaleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	genderPopup.dismiss();
            	saveGender(1);
            }
        });
        Button cancleBtn = (Button)genderLayout.findViewById(R.id.xinbie_cancle);
        cancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	genderPopup.dismiss();
            }
        });
        // The popup fills the screen and animates in from the bottom edge.
        genderPopup.showAtLocation((View) findViewById(R.id.setting_logout_btn), Gravity.BOTTOM, 0, 0);
        genderPopup.update();
    }

    /**
     * Sends gender code g to the server. The XINBIE placeholder is replaced before signing, so g =
     * 2 gives se=2. The loading dialog stays up until one of the callbacks dismisses it.
     */
    public void saveGender(int g) {
    	
    	loadingDialog = DialogUtils.showUploadDialog(this, "正在保存...");
    	String url = "https://www.photo.example/api/nud.php?u=USER_ID&se=XINBIE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    	url = url.replaceAll("XINBIE", g+"");
    	String signedUrl = this.app.buildSignedUrl(url);

    	FinalHttp fh = FinalHttpUtils.getFinalHttp(SettingActivity.this);
    	fh.addHeader("Cookie", this.app.getCookieJson());
        // Final copy so the callback can store the requested code once the server accepts it.
        final int retGender = g;
        fh.get(signedUrl,new AjaxCallBack(){
          	 @Override
             public void onSuccess(Object t){
          		 if (loadingDialog != null) {
         			loadingDialog.dismiss();
         		 }
          		 // The reply is cast to a string. A missing "stat" counts as "error", and a
          		 // missing "message" keeps the default error text.
          		 String response = (String) t;

          		 String message = "系统故障，修改信息失败。";
        		 String stat = "error";
        		 try {
        		 	JSONTokener tokener = new JSONTokener(response);
        			JSONObject person = (JSONObject) tokener.nextValue();
        			if (person.has("stat")) {
        				stat = person.getString("stat");
        			}
        			if (person.has("message")) {
        				message = person.getString("message");
        			} else {
        				message = "系统故障，修改信息失败。";
        			}
        			// On "ok" the change is silent: app.sex and the label update and no alert
        			// appears. Any other stat, unparsable JSON or a non-object reply shows an
        			// alert with the server's message or the default one.
        			if (stat.equals("ok")) {
        				app.sex = retGender;
    	                if (app.sex == 1) {
    	                	sexshow.setText("女");
    	        		}
    	                if (app.sex == 2) {
    	                	sexshow.setText("男");
    	        		}

        			} else {
        				showAlert(message);
        			}		
        		 } catch(JSONException e) {
        			showAlert(message);
        		 } catch(ClassCastException e) {
        			showAlert(message);
        		 }	 

          	 }
        	 
          	 @Override
          	 public void onFailure(Throwable t,int errorNo, String strMsg){      	    
                if (loadingDialog != null) {
             			loadingDialog.dismiss();
                }
                Toast.makeText(SettingActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();

          	 }
        });       	
        	
    }
    
    /**
     * Same popup setup as the gender menu. The camera button leads to captureImage and the local
     * button to pickLocalImage; both end in onActivityResult.
     */
    private void showCaptureMenu() {
        LinearLayout captureLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.capture_menu, null);
        capturePopup = new PopupWindow(SettingActivity.this);
        capturePopup.setBackgroundDrawable(new BitmapDrawable());
        capturePopup.setFocusable(true);
        capturePopup.setTouchable(true);
        capturePopup.setOutsideTouchable(true);

        capturePopup.setContentView(captureLayout);
        capturePopup.setWidth(LayoutParams.MATCH_PARENT);
        capturePopup.setHeight(LayoutParams.MATCH_PARENT);
        capturePopup.setAnimationStyle(R.style.popuStyle);

        Button captureBtn = (Button)captureLayout.findViewById(R.id.capturecapture);
        captureBtn.setOnClickListener(new OnClickListener() {
          @Override
        	public void onClick(View v) {
            	capturePopup.dismiss();
            	captureImage();
            }
        });
        Button localBtn = (Button)captureLayout.findViewById(R.id.capturelocal);
        localBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	capturePopup.dismiss();
            	pickLocalImage();
            }
        });
        Button cancelBtn = (Button)captureLayout.findViewById(R.id.capturecancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	capturePopup.dismiss();
            }
        });
        capturePopup.showAtLocation((View) findViewById(R.id.setting_logout_btn), Gravity.BOTTOM, 0, 0);
        capturePopup.update();
    }    
    
    /**
     * Sets only simagePath. imagePath is filled later from the MediaStore row when request code 2
     * returns.
     */
    public void pickLocalImage() {

        DateFormat text = new DateFormat();
        // Android DateFormat's hh gives the hour in 12-hour form.
        String timestamp = text.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA))+".jpg"; 

        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        File f1 = new File(folder);
    	f1.mkdirs(); 
        simagePath = folder+"s"+timestamp;

    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType(IMAGE_TYPE);
    	intent.setAction(Intent.ACTION_PICK);
    	intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);


    }
    
    /**
     * Shows the storage toast if external storage is not mounted. Otherwise both paths get the
     * same timestamped name, the square one with an "s" prefix. An empty file is created at
     * imagePath and passed as EXTRA_OUTPUT, so the camera writes the full photo there instead of
     * returning a thumbnail; request code 1.
     */
    public void captureImage() {
        DateFormat text = new DateFormat();
        String timestamp = text.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA))+".jpg"; 

    	String stext = Environment.getExternalStorageState();
    	if(!stext.equals(Environment.MEDIA_MOUNTED)) {
    	    showSdCardError();
    	} else {
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
            File f1 = new File(folder);
        	f1.mkdirs();       	
           
        	imagePath = folder + timestamp;
            simagePath = folder + "s"+timestamp;
    	    Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		
    	    try{
    	        File file = new File(imagePath);
    	        file.createNewFile();
		
    	        it.putExtra("return-data", false);
    	        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    	        it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                it.putExtra("noFaceDetection", true);
	    	    startActivityForResult(it, 1);	        
		
    	    } catch (IOException ex) {
    	        showSdCardError();
    	    }
    	}
    }
    
    /**
     * Centered toast shared by the storage check, a failed file creation, and a failed crop or
     * save after either capture or pick.
     */
    public void showSdCardError() {
        Toast toast = Toast.makeText(getApplicationContext(),  
                "SD卡故障，无法进行照相上传", Toast.LENGTH_LONG);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.show(); 
    }    

    /**
     * Maps the EXIF orientation tag to a rotation in degrees: 90, 180 or 270 for the matching
     * rotate values, else 0. An unreadable file, a missing tag or a mirrored orientation all give
     * 0.
     */
    public int getExifOrientation(String filepath) {

     	int degree = 0;
     	ExifInterface exif = null;
 	
     	try {
     	  	exif = new ExifInterface(filepath);
     	} catch (IOException ex) {
   	
     	}
  
     	if (exif != null) {
     	  	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
     	  	if (orientation != -1) {
     	    		switch(orientation) {
     	      			case ExifInterface.ORIENTATION_ROTATE_90:
       		   				degree =  90;
       		   				break;
     	      			case ExifInterface.ORIENTATION_ROTATE_180:
       		   				degree = 180;
       		   				break;
     	      			case ExifInterface.ORIENTATION_ROTATE_270:
       		   				degree = 270;
       		   				break;
     	    			}
     	  		}
        }
    		return degree;
    }
    
    /**
     * Reads imagePath and writes a square, upright JPEG to simagePath. Both paths must be set
     * first. Returns false when the image cannot be decoded or cropped, or when the output file
     * cannot be created, opened, written or closed.
     */
    public Boolean scaleAndSaveImage() {
    	
       //get the orientation of the picture
	    int degree = getExifOrientation(imagePath); 
        //first to set the picture to fixed size
        int maxWidth2 = widthImage;
        int maxHeight2 = heightImage;
     	//set bitmap options to scale the image decode
     	BitmapFactory.Options bfOptions = new BitmapFactory.Options();
     	//decode into bitmap options
     	bfOptions.inJustDecodeBounds = true; 
     	//get the original size
     	BitmapFactory.decodeFile(imagePath, bfOptions);
     	// dx2 comes from the height and dy2 from the width. Subsampling applies only when both
     	// sides are at least 400 px, and then the smaller ratio is used. Example: 3264x2448 gives
     	// dx2 = 12 and dy2 = 16, so inSampleSize is 12, which the decoder rounds down to 8, giving
     	// 408x306.
     	int dx2 = (int)Math.floor(bfOptions.outHeight / (float)maxHeight2);
     	int dy2 = (int)Math.floor(bfOptions.outWidth / (float)maxWidth2);
     	if (dx2 > 1 && dy2 > 1) {
 	        if (dx2 < dy2) {
  	    	    bfOptions.inSampleSize = dx2;
  	        } else {
        	    bfOptions.inSampleSize = dy2;
            }
        }
        bfOptions.inJustDecodeBounds = false;
        // Null means the file is missing or is not a decodable image; no output file has been
        // created at this point.
        Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath,bfOptions);
        if (bitmap1 == null) {
            return false;
        }
     	int bh = bfOptions.outHeight; 
     	int bw = bfOptions.outWidth;
        float sy = (float)heightImage / (float)bh;
        float sx = (float)widthImage / (float)bw;
        
        //save the picture to phone
        File localFile = new File(simagePath);
        // If a file already exists at simagePath, it is kept and overwritten by the stream opened
        // below.
        try {
            localFile.createNewFile();
        } catch (IOException ex) {
            return false;
        } 

		FileOutputStream bos = null;
		try {
			bos =new FileOutputStream(localFile);
		} catch (FileNotFoundException ex) {
			return false;
		}

        try {
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1); //长和宽放大缩小的比例
        // setRotate replaces the matrix contents, so the matrix is a pure rotation by degree,
        // which createBitmap applies while cropping.
        matrix.setRotate(degree);
        Bitmap scale = null;
        // After the full decode, outWidth and outHeight hold the sampled size. The crop is the
        // centered square whose side is the shorter edge. For 408x306 that is x = (408 - 306) / 2
        // = 51, y = 0, side 306; a portrait image is offset in y instead.
        if (degree != 90) {
           if (bfOptions.outWidth > bfOptions.outHeight) {
              scale = Bitmap.createBitmap(bitmap1, (bfOptions.outWidth -  bfOptions.outHeight)/2, 0, bfOptions.outHeight, bfOptions.outHeight, matrix, true);
           } else {
              scale = Bitmap.createBitmap(bitmap1, 0, (bfOptions.outHeight -  bfOptions.outWidth)/2, bfOptions.outWidth, bfOptions.outWidth, matrix, true);
           }
        } else {
           if (bfOptions.outWidth > bfOptions.outHeight) {
              scale = Bitmap.createBitmap(bitmap1, (bfOptions.outWidth -  bfOptions.outHeight)/2, 0, bfOptions.outHeight, bfOptions.outHeight, matrix, true);
           } else {
              scale = Bitmap.createBitmap(bitmap1, 0, (bfOptions.outHeight -  bfOptions.outWidth)/2, bfOptions.outWidth, bfOptions.outWidth, matrix, true);
           }
        }
        // Compressed as JPEG at quality 72. The finally block closes the stream, and a failure to
        // close also returns false.
        scale.compress(Bitmap.CompressFormat.JPEG, 72, bos);         
	        bos.flush();
     	} catch (IOException ex) {
    		return false;
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker does nothing and the empty file
     * from captureImage stays. Both request codes end the same way: a successful crop sends
     * message 1 to handler to start the upload, and a failure shows the storage toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1) {
                    if (scaleAndSaveImage()) {
                       Message msg = handler.obtainMessage();
                       msg.what = 1;
                       handler.sendMessage(msg);
                
                    } else {
                       showSdCardError();
                    }
                }
                if (requestCode == 2) {
                	
                	ContentResolver cr = getContentResolver();
                	Uri uriData = data.getData();
                	
                	// Queries the picked URI for its DATA column, the file path on disk; the audio
                	// constant names the same shared MediaStore column. The first row's path
                	// becomes imagePath.
                	String[] projection = new String[] { MediaStore.Audio.Media.DATA };  
	                   
                	Cursor cursor = managedQuery(uriData, projection, null, null, null); 
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);  
	                      
                    cursor.moveToFirst();

                    imagePath = cursor.getString(column_index);
                    if (scaleAndSaveImage()) {
                    	Message msg = handler.obtainMessage();
                    	msg.what = 1;
                    	handler.sendMessage(msg);
                
                     	} else {
                        	showSdCardError();
                    }
                }
                break;
        }
 
    }
    
    /**
     * Uploads filepath as the multipart part "file" with the session cookie and returns the body
     * read as UTF-8, or "" when the reply has no entity. Network errors propagate to the caller.
     * The call blocks, so it runs on UploadAvatarTask's background thread, and the client's
     * connection manager is shut down after each call.
     */
    public String post(String filepath, String posturl) throws ClientProtocolException, IOException { 
		HttpClient httpclient = HttpUtils.getCustomClient(this);
    	httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
    	String FILE_TAG = "file";
    	
        HttpPost httppost = new HttpPost(posturl); 
        httppost.addHeader("Cookie", this.app.getCookieJson());
		
		File file = new File(filepath);
		FileBody bin = new FileBody(file); 
        MultipartEntity reqEntity = new MultipartEntity(); 
        reqEntity.addPart(FILE_TAG, bin); 
		httppost.setEntity(reqEntity); 

        String charset = "utf-8"; 

    	System.out.println("executing request " + httppost.getRequestLine()); 
    	HttpResponse response = httpclient.execute(httppost); 				

    	HttpEntity resEntity = response.getEntity(); 
    	System.out.println(response.getStatusLine());
    	String result = "";
    	if (resEntity != null) {
        	result = EntityUtils.toString(resEntity, charset);
    	} 
 
    	if (resEntity != null) {
        	resEntity.consumeContent();
    	} 
 
    	httpclient.getConnectionManager().shutdown();  
    	return result;
	} 

    
    /**
     * Runs post off the UI thread and handles the reply on it. doInBackground returns "" when
     * simagePath is empty or the upload throws; onPostExecute then fails to parse "" and shows the
     * default error.
     */
    private class UploadAvatarTask extends AsyncTask<String, Void, String> {
 	   public UploadAvatarTask() {
	   }
	   @Override
	   protected String doInBackground(String... strs) {  
	      	String message = "";
	      	// The URL received from handler goes through buildSignedUrl here before the file at
	      	// simagePath is posted.
	      	String posturl = strs[0];
	         if (!simagePath.equals("")) {
	             try {
	            	String signedUrl = app.buildSignedUrl(posturl);
	            	message = post(simagePath, signedUrl);
	                } catch (ClientProtocolException ex) {
	                  	ex.printStackTrace();
	                } catch (IOException ex) {
	                	ex.printStackTrace();
	                }
	            }
            return message;
         }
	       
         @Override
         protected void onPostExecute(String message) {
           	if (loadingDialog != null) {
        			loadingDialog.dismiss();
         	}
           	String stat = "error";
          	String answer = "";
          	JSONTokener tokener = null;
          	String mess = "系统故障，头像上传失败。";
           	try {
           		tokener = new JSONTokener(message);
       			JSONObject person = (JSONObject) tokener.nextValue();
       			if (person.has("stat")) {
       				stat = person.getString("stat");
       			}
       			if (person.has("message")) {
       				mess = person.getString("message");
       			}
       			// The "header" value is what setFace stores and what ImageLoader later displays; a
       			// missing key stores "".
       			if (person.has("header")) {
           			 answer = person.getString("header");
       			} else {
       				 answer = "";
       			}
       			// On "ok" the screen shows the local square file straight away rather than
       			// fetching the server image. The next onResume loads app.getFace() through
       			// ImageLoader.
       			if (stat.equals("ok")) {

				  app.setFace(answer);
          		  showAlert(mess);
       			  ImageView headershow = (ImageView)findViewById(R.id.setting_headershow);      	
       			  headershow.setImageBitmap(loadBitmapFromFile(simagePath));
       			} else {
           			  showAlert(mess);
       			}
           	} catch(JSONException e) {
          			  showAlert(mess);
           	} catch (ClassCastException e) {
          			  showAlert(mess);
            }
   
         }

    }

    /**
     * Creates and shows a one-button dialog, then swaps its window content for the alert_dialog
     * layout. The layout is set after show() so the dialog's own content does not replace it. The
     * button only dismisses the dialog.
     */
    public void showAlert(String s) {
          	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
          	alertDialog.show();
          	Window window = alertDialog.getWindow();
          	//set the content of alert dialog with xml layout
          	window.setContentView(R.layout.alert_dialog);
          	Button ok = (Button)window.findViewById(R.id.alertbtn);
          	ok.setOnClickListener(new OnClickListener(){
          	@Override
          	        public void onClick(View v){
          	          alertDialog.dismiss(); 
          	         }
          	});
            TextView mess = (TextView)window.findViewById(R.id.alert_text);
            mess.setText(s);            
    }

    /**
     * Main-thread handler. what 1, sent by onActivityResult after a successful crop, builds the
     * signed upload URL and starts a new UploadAvatarTask, so each message starts a separate task.
     * what 2 finishes the activity, and other codes are ignored.
     */
    public Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
           	switch (msg.what) {
           		   case 1:
           			   //upload the new avatar
           			   String posturl = app.buildSignedUrl("https://www.photo.example/api/nuf.php?f=FILENAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
           			   new UploadAvatarTask().execute(posturl);
           			   break;
           		   case 2:
           			   SettingActivity.this.finish();
           			   break;
           		   default:
                       break;
           	}
       	
       }
    };
    
  
}
