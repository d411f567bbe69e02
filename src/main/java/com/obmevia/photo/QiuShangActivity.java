/*
 * Lets the user pick a picture by tapping an image view. The tap shows a popup built by
 * TaskPopupManager, which is given this activity's handler; messages 1 and 2 on that handler start
 * SelectPhotoActivity with "type" 1 or 2. The chosen picture's URI comes back through
 * onActivityResult under request code 1 and is decoded into a bitmap shown in the same image view.
 * popupWindow is shared between showPopup and the handler, so a popup must have been shown before
 * message 1 or 2 is handled.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obmevia.photo.widget.TaskPopupManager;

import java.io.FileNotFoundException;

public class QiuShangActivity extends Activity {

    private static final String TAG = SelectPhotoActivity.class.getSimpleName();

    private Context mContext;
    private PhotoApplication photoApp;
    private TaskPopupManager popupFactory; //PopupWindow生成器
    private PopupWindow popupWindow; //弹出提示对话框
    private ImageView selectedImage; //选图按钮
    private Uri selectedUri;//所选图片的url
    /**
     * Both menu messages use request code 1, so onActivityResult treats either choice the same
     * way; any other what value is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
	            case 1: {
	            	Intent intent = new Intent(mContext,SelectPhotoActivity.class);
	            	intent.putExtra("type", 1);
	    			startActivityForResult(intent, 1);
	                popupWindow.dismiss();
	                break;
	            }
	            case 2: {
	            	Intent intent = new Intent(mContext,SelectPhotoActivity.class);
	            	intent.putExtra("type", 2);
	    			startActivityForResult(intent, 1);	
	                popupWindow.dismiss();
	                break;
	            }
                default: {
                    break;
                }
            }
            return false;
        }
    });
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiu_shang);
		mContext = this;
        photoApp = PhotoApplication.getInstance();
        popupFactory = new TaskPopupManager(mContext, photoApp, handler);
        selectedImage = (ImageView) findViewById(R.id.pic_selected);
        selectedImage.setOnClickListener(new View.OnClickListener(){ 

			@Override
			public void onClick(View v) {
				// Always passes "111", which selects getCapturePopupMenu2.
				showPopup("111");
			}
		
        });
        
	}

	/**
	 * Maps a code string to one of the factory's popups. An unknown code leaves popupWindow as it
	 * was, so a popup built earlier is shown again, and nothing shows if none was built.
	 */
	private void showPopup(String code) {
        if (code.equals("100")) {
            popupWindow = popupFactory.getCapturePopup();
        } else if (code.equals("110")) {
            popupWindow = popupFactory.getCapturePopupMenu3();
        } else if (code.equals("111")) {
            popupWindow = popupFactory.getCapturePopupMenu2();
        } else if (code.equals("10")) {
            popupWindow = popupFactory.getCapturePopupMenu4();
        }
        if (popupWindow != null) {
            // NO_GRAVITY with offset 0,0 places the popup at the window's top-left corner;
            // selectedImage supplies only the window to attach to.
            popupWindow.showAtLocation(selectedImage, Gravity.NO_GRAVITY, 0, 0);
            popupWindow.update();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick returns here before data is read.
		if (resultCode != Activity.RESULT_OK)
			return ;

		switch (requestCode) {
			case 1: { //截取图片回调
				//获得所选图片url
				Log.d(TAG, "CROP_BIG_PICTURE: data = " + data);
				selectedUri = data.getData();
	            if (selectedUri != null) {
	            	Bitmap bmap = loadBitmap(selectedUri);//获得bitmap对象
	            	selectedImage.setImageBitmap(bmap);
	            }
	            break;
			}

			default :
				break;
		}

	}
	/**
	 * Decodes the whole stream with no sampling. A missing file is logged and yields null, which
	 * setImageBitmap then shows as an empty image.
	 */
	private Bitmap loadBitmap(Uri uri) {
        Bitmap bmap = null;
        try {
            bmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bmap;
    }
}
