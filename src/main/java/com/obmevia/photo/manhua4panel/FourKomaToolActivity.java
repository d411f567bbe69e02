/*
 * Builds a four-panel comic in which each panel gets an emoji image, picked from an asset list
 * through a chooser activity, and an editable caption; the panels are then drawn into one
 * 600-pixel-wide JPEG. Chooser results arrive in onActivityResult under request codes 1 to 4,
 * which set the per-panel flags that both render methods read to hide empty panels. The rendered
 * file is then uploaded, saved, shared or previewed. Upload sends EXIF-derived query parameters
 * through PhotoPublisUtils, whose Handler messages close the progress dialog or finish with
 * RESULT_OK. Preview and share register a MediaStore entry that is deleted when request 300
 * returns. Rendering reads live view sizes, so it only gives sensible output once layout has run.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.PhotoPublisUtils;
import com.obmevia.photo.util.SYSFiled;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FourKomaToolActivity extends Activity {

	/**
	 * The JPEG and MediaStore entry last made by preview or share; hasTempFile tells
	 * onActivityResult that both still exist and must be deleted when request 300 returns.
	 */
	private File tempFile;
	private boolean hasTempFile;
	private Uri tempUri;

	private PhotoApplication app;
	private int taskid;
	/**
	 * Last "selection" value returned by the chooser, shared by all four panels and sent back on
	 * the next open.
	 */
	private int index;
	/**
	 * Asset paths from emoji.properties, stored in key order 1 to N and passed whole to the
	 * chooser.
	 */
	private List<String> emojiList = new ArrayList<String>();
	
	/**
	 * Panel containers indexed by the render loops; index 0 to 3 maps to top-left, top-right,
	 * bottom-left and bottom-right.
	 */
	private int[] frame_layouts_Id ={R.id.frameLayout1,R.id.frameLayout2,
			R.id.frameLayout3,R.id.frameLayout4};
	/**
	 * Becomes true after any RESULT_OK result; upload refuses to run while it is false.
	 */
	private boolean selectImage = false;// 未选择图片
	/**
	 * Holds whichever dialog was shown last, so the Handler and the dialog callbacks dismiss the
	 * current one.
	 */
	private AlertDialog progLable;
	/**
	 * Each flag turns true once its panel has an image; the render methods hide the image views of
	 * panels still false.
	 */
	private boolean koma1 = false;
	private boolean koma2 = false;
	private boolean koma3 = false;
	private boolean koma4 = false;
	
	/**
	 * Filled by readExifInfo just before upload and appended as the pinm, pind and pins query
	 * parameters; each falls back to "none".
	 */
	private String cameraModel;
	private String photoDateTime;
	private String photoSource;
	/**
	 * Created on the main thread, so messages from PhotoPublisUtils run here on the UI thread: 2
	 * finishes with RESULT_OK, 11 dismisses the progress dialog, and anything else is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				finishWithResult();
				break;
			case 11:
				if (progLable != null) {
					progLable.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mh4_tool_main_right);
		LinearLayout rightmenu1 = (LinearLayout)findViewById(R.id.linearLayout1);
		LinearLayout rightmenu2 = (LinearLayout)findViewById(R.id.linearLayout2);
		LinearLayout rightmenu3 = (LinearLayout)findViewById(R.id.linearLayout3);
		LinearLayout rightmenu4 = (LinearLayout)findViewById(R.id.linearLayout4);
		
		rightmenu1.setBackgroundColor(0xFF000000);
		rightmenu2.setBackgroundColor(0xFF000000);
		rightmenu3.setBackgroundColor(0xFF000000);
		rightmenu4.setBackgroundColor(0xFF000000);
		
		app = (PhotoApplication) getApplication();
		// Defaults to 0 when the extra is absent; it goes into the upload URL and the share link.
		taskid = getIntent().getIntExtra("taskid", 0);
		
		// 读取文件表情
		try {
			// Keys are looked up as the integers 1 to prop.size(), so the file must number its
			// entries consecutively from 1 with no gaps.
			Properties prop = new Properties();
			prop.load(getAssets().open("emoji.properties"));
			for (int i = 1; i <= prop.size(); i++) {
				String key;
				String imgPath;
				if (i < 10) {
					key = i + "";
					imgPath = prop.getProperty(key);
				} else {
					key = i + "";
					imgPath = prop.getProperty(key);
				}
				emojiList.add(imgPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageButton return_btn = (ImageButton) findViewById(R.id.return_btn);
		return_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout uploadButton = (LinearLayout)findViewById(R.id.uploadButton);
		uploadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!selectImage){
					DialogUtils.showFinishDialog(FourKomaToolActivity.this,"您还未添加任何蘑子表情！", new DialogUtils.DialogActions() {
						
						@Override
						public void share() {
						}
						
						@Override
						public void finish() {
						}
					});
					return;
				}
				// Upload uses the 600x400 version without the footer strip.
				File comicFile = renderComic();
				// Called only to fill the three EXIF fields; the returned rotation is ignored.
				FourKomaToolActivity.this.readExifInfo(comicFile.getPath());
				String url = "https://www.bounty-app.example/qz/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// Only TASK_ID is substituted here; the other uppercase tokens stay in the URL
				// passed to PhotoPublisUtils.
				url = url.replaceAll("TASK_ID", taskid+"");
				
				url+="&pinm="+URLEncoder.encode(cameraModel);
				url+="&pind="+URLEncoder.encode(photoDateTime);
				url+="&pins="+URLEncoder.encode(photoSource);
				
				// The handler lets the upload report back. The dialog is assigned after execute,
				// but message 11 cannot be handled before this click handler returns, so progLable
				// is already set when it is dismissed.
				PhotoPublisUtils putil = new PhotoPublisUtils(FourKomaToolActivity.this, comicFile.getPath(), handler,taskid);
				putil.execute(url);
				progLable = DialogUtils.showUploadDialog(FourKomaToolActivity.this,"");
			}
		});
		
		LinearLayout shareButton = (LinearLayout)findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareImage();
			}
		});
		
		LinearLayout saveButton = (LinearLayout)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rendering runs synchronously on the UI thread between this show and the dismiss
				// below.
				progLable = DialogUtils.showUploadDialog(FourKomaToolActivity.this,"");
				final File comicFile = renderComicWithFooter();
				progLable.dismiss();
				// Only a file that exists is handed to the media scanner, and only after the user
				// confirms the finish dialog.
				if(comicFile.exists()){
					progLable = DialogUtils.showFinishDialog(FourKomaToolActivity.this,"",new DialogUtils.DialogActions() {
						
						@Override
						public void share() {
							
						}
						
						@Override
						public void finish() {
							progLable.dismiss();
							SYSFiled.scanFileAsync(FourKomaToolActivity.this, comicFile.getPath());
						}
					});
				}else{
					progLable = DialogUtils.showFinishDialog(FourKomaToolActivity.this,"",new DialogUtils.DialogActions() {
						
						@Override
						public void share() {
							
						}
						
						@Override
						public void finish() {
							progLable.dismiss();
						}
					});
				}
			}
		});
		
		LinearLayout viewButton = (LinearLayout)findViewById(R.id.viewButton);
		viewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openPreview();
			}
		});
		
		final TextView output_autofit1 = (TextView)findViewById(R.id.output_autofit1);
		
		ImageButton inputKoma1TextBtn = (ImageButton)findViewById(R.id.inputKoma1Text);
		inputKoma1TextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each caption button opens the shared edit dialog on its own panel's caption
				// view.
				TextView output_autofit1 = (TextView)findViewById(R.id.output_autofit1);
				showTextEditDialog(output_autofit1);
				
			}
		});
		
		ImageButton inputKoma2TextBtn = (ImageButton)findViewById(R.id.inputKoma2Text);
		inputKoma2TextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView output_autofit2 = (TextView)findViewById(R.id.output_autofit2);
				showTextEditDialog(output_autofit2);
			}
		});
		
		ImageButton inputKoma3TextBtn = (ImageButton)findViewById(R.id.inputKoma3Text);
		inputKoma3TextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView output_autofit3 = (TextView)findViewById(R.id.output_autofit3);
				showTextEditDialog(output_autofit3);
			}
		});
		
		ImageButton inputKoma4TextBtn = (ImageButton)findViewById(R.id.inputKoma4Text);
		inputKoma4TextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView output_autofit4 = (TextView)findViewById(R.id.output_autofit4);
				showTextEditDialog(output_autofit4);
			}
		});
	
		// 表情选择
		ImageButton selectKoma1Image = (ImageButton)findViewById(R.id.selectKoma1Image);
		selectKoma1Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request code (1 to 4 across these listeners) tells onActivityResult which
				// panel the chosen emoji belongs to.
				Intent intent_img = new Intent(FourKomaToolActivity.this, ChoiceImageActivity.class);
				// The cast holds because emojiList is always created as an ArrayList.
				intent_img.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
				intent_img.putExtra("selection", index);
				startActivityForResult(intent_img, 1);
			}
		});
		
		// 表情选择
		ImageButton selectKoma2Image = (ImageButton)findViewById(R.id.selectKoma2Image);
		selectKoma2Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_img = new Intent(FourKomaToolActivity.this, ChoiceImageActivity.class);
				intent_img.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
				intent_img.putExtra("selection", index);
				startActivityForResult(intent_img, 2);
			}
		});
		
		// 表情选择
		ImageButton selectKoma3Image = (ImageButton)findViewById(R.id.selectKoma3Image);
		selectKoma3Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_img = new Intent(FourKomaToolActivity.this, ChoiceImageActivity.class);
				intent_img.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
				intent_img.putExtra("selection", index);
				startActivityForResult(intent_img, 3);
			}
		});
		
		// 表情选择
		ImageButton selectKoma4Image = (ImageButton)findViewById(R.id.selectKoma4Image);
		selectKoma4Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_img = new Intent(FourKomaToolActivity.this, ChoiceImageActivity.class);
				intent_img.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
				intent_img.putExtra("selection", index);
				startActivityForResult(intent_img, 4);
			}
		});
	}

	/**
	 * Renders the footer version, registers it in MediaStore and records it as temporary, then
	 * opens PreviewActivity under request 300 so the result deletes both file and entry.
	 */
	private void openPreview() {
		File comicFile = renderComicWithFooter();
		Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), comicFile);
		hasTempFile = true;
		tempFile = comicFile;
		tempUri = uri;
		Intent intent = new Intent();
		intent.putExtra("imgPath", comicFile.getPath());
		intent.setClass(this, PreviewActivity.class);
		startActivityForResult(intent, 300);
	}

	private void shareImage() {
		File comicFile = renderComicWithFooter();
		Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), comicFile);
		hasTempFile = true;
		tempFile = comicFile;
		tempUri = uri;
		new DeepLinkIntent(FourKomaToolActivity.this,"shareImage://"+taskid+"&/&"+comicFile.getPath());
	}

	/**
	 * Scale factors map two panel widths plus gaps onto 600 pixels and two heights onto 400.
	 * Example: a 296x196 panel gives scaleX = 600/300 = 2 and scaleY = 400/200 = 2; halved at the
	 * postScale, that is 1:1, so the second column starts at 300 and the second row at 200.
	 */
	private File renderComicWithFooter() {
		float scaleX = 600f / (findViewById(R.id.frameLayout1).getWidth()+4);
		float scaleY = 400f / (findViewById(R.id.frameLayout1).getHeight()+4);

		// The extra 40 pixels below the 400-pixel comic hold the footer text; the black background
		// keeps the white text readable.
		Bitmap c = Bitmap.createBitmap(600, 440, Bitmap.Config.ARGB_8888);
		c.eraseColor(0xFF000000);

		Canvas canvas_c = new Canvas(c);

		ImageView img1 = (ImageView) findViewById(R.id.koma1);
		ImageView img2 = (ImageView) findViewById(R.id.koma2);
		ImageView img3 = (ImageView) findViewById(R.id.koma3);
		ImageView img4 = (ImageView) findViewById(R.id.koma4);

		// Hiding empty panels' image views before drawing works because View.draw skips children
		// that are not visible.
		for (int i = 0; i < 4; i++) {
			RelativeLayout layout = (RelativeLayout) findViewById(frame_layouts_Id[i]);
			Matrix matrix = new Matrix();
			if (i == 0) {
				// 隐藏无用的图片
				if (!koma1) {
					img1.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(0, 0);
			}
			if (i == 1) {
				// 隐藏无用的图片
				if (!koma2) {
					img2.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(layout.getWidth()+4,0);
			}
			if (i == 2) {
				// 隐藏无用的图片
				if (!koma3) {
					img3.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(0,layout.getHeight()+4 );
			}
			if (i == 3) {
				// 隐藏无用的图片
				if (!koma4) {
					img4.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(layout.getWidth()+4, layout.getHeight()+4);
			}
			// postScale comes after the translate, so the w+4 and h+4 offsets are scaled too and
			// land at 300 and 200 in the example above.
			matrix.postScale(scaleX / 2, scaleY / 2);
			// setMatrix replaces the previous panel's matrix instead of adding to it.
			canvas_c.setMatrix(matrix);
			layout.draw(canvas_c);
		}
		
		// Restores every image view so the on-screen editor keeps showing them after rendering.
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		img4.setVisibility(View.VISIBLE);
		
		// Identity matrix so the lines and text below use output pixel coordinates.
		canvas_c.setMatrix(new Matrix());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		// Divider and border lines use fixed coordinates in the 600x400 output, whatever the
		// on-screen panel size.
		canvas_c.drawLine(0, 198, 600, 198, paint);
		canvas_c.drawLine(298, 0, 298, 400, paint);
		canvas_c.drawLine(0,0, 600, 0, paint);
		canvas_c.drawLine(0, 0, 0, 400, paint);
		canvas_c.drawLine(600,0, 600, 400, paint);
		canvas_c.drawLine(0, 400, 600, 400, paint);
		paint.setTextSize(34);
		paint.setColor(Color.WHITE);
		// Baseline 432 puts the text inside the 40-pixel strip below the panels.
		canvas_c.drawText("来自APP “蘑子悬赏”", 300, 432, paint);
		
		return BitmapExporter.saveJpegUnique(c, "");
	}

	/**
	 * Same panel layout and lines as renderComicWithFooter, but on a 600x400 white canvas with no
	 * footer.
	 */
	private File renderComic() {
		float scaleX = 600f / (findViewById(R.id.frameLayout1).getWidth()+4);
		float scaleY = 400f / (findViewById(R.id.frameLayout1).getHeight()+4);

		Bitmap c = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		c.eraseColor(0xFFFFFFFF);

		Canvas canvas_c = new Canvas(c);

		ImageView img1 = (ImageView) findViewById(R.id.koma1);
		ImageView img2 = (ImageView) findViewById(R.id.koma2);
		ImageView img3 = (ImageView) findViewById(R.id.koma3);
		ImageView img4 = (ImageView) findViewById(R.id.koma4);

		for (int i = 0; i < 4; i++) {
			RelativeLayout layout = (RelativeLayout) findViewById(frame_layouts_Id[i]);
			Matrix matrix = new Matrix();
			if (i == 0) {
				// 隐藏无用的图片
				if (!koma1) {
					img1.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(0, 0);
			}
			if (i == 1) {
				// 隐藏无用的图片
				if (!koma2) {
					img2.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(layout.getWidth()+4,0);
			}
			if (i == 2) {
				// 隐藏无用的图片
				if (!koma3) {
					img3.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(0,layout.getHeight()+4 );
			}
			if (i == 3) {
				// 隐藏无用的图片
				if (!koma4) {
					img4.setVisibility(View.GONE);
				}
				matrix.reset();
				matrix.postTranslate(layout.getWidth()+4, layout.getHeight()+4);
			}
			matrix.postScale(scaleX / 2, scaleY / 2);
			canvas_c.setMatrix(matrix);
			layout.draw(canvas_c);
		}
		
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		img4.setVisibility(View.VISIBLE);
		
		canvas_c.setMatrix(new Matrix());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		canvas_c.drawLine(0, 198, 600, 198, paint);
		canvas_c.drawLine(298, 0, 298, 400, paint);
		canvas_c.drawLine(0,0, 600, 0, paint);
		canvas_c.drawLine(0, 0, 0, 400, paint);
		canvas_c.drawLine(600,0, 600, 400, paint);
		canvas_c.drawLine(0, 400, 600, 400, paint);
				
		return BitmapExporter.saveJpegUnique(c, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Temporary output is cleaned up first, whatever result the preview returns.
		if (requestCode == 300 && hasTempFile) {
			tempFile.delete();
			tempFile = null;
			BitmapExporter.deleteImageFromMediaStore(getContentResolver(), tempUri);
			hasTempFile = false;
		}
		switch (resultCode) {
		// Any RESULT_OK sets selectImage and index whichever request it answers; only codes 1 to 4
		// then update a panel.
		case RESULT_OK:
			selectImage = true;
			index = data.getIntExtra("selection", 0);
			if (requestCode == 1) {
				// 选中图片
				koma1 = true;
				// Image and caption layout both scale from frameLayout1's current size.
				setKomaImage(R.id.koma1, data);
				setupTextView(R.id.output_autofit1, data);
			} else if (requestCode == 2) {
				koma2 = true;
				setKomaImage(R.id.koma2, data);
				setupTextView(R.id.output_autofit2, data);
			} else if (requestCode == 3) {
				koma3 = true;
				setKomaImage(R.id.koma3, data);
				setupTextView(R.id.output_autofit3, data);
			} else if (requestCode == 4){
				koma4 = true;
				setKomaImage(R.id.koma4, data);
				setupTextView(R.id.output_autofit4, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null if the asset cannot be opened or decoded, which leaves the ImageView empty.
	 */
	private Bitmap loadAssetBitmap(String comicPath) {
		AssetManager ass = getResources().getAssets();
		InputStream bmp = null;
		Bitmap bm = null;
		try {
			bmp = ass.open(comicPath);
			bm = BitmapFactory.decodeStream(bmp);

			bmp.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	private void setKomaImage(int img, Intent data) {
		ImageView newimg1 = (ImageView) findViewById(img);
		// The "" + concatenation turns a missing extra into the text "null", which then fails to
		// open and yields a null bitmap.
		String comicpath = "" + data.getExtras().getString("imgPath");
		
		int frontWidth = findViewById(R.id.frameLayout1).getWidth();
		// Panels keep a 300:198 aspect ratio; multiplying before dividing keeps integer precision,
		// for example width 450 gives 450*198/300 = 297.
		int frontHeight = frontWidth * 198/300;
		
		// The cast requires the image view's parent to be a RelativeLayout.
		LayoutParams layoutParam = (LayoutParams) newimg1.getLayoutParams();		
		layoutParam.width = frontWidth;
		layoutParam.height = frontHeight;		
		// 将修改后的LayoutParams对象设置进该ImageView
		newimg1.setLayoutParams(layoutParam);		
		newimg1.setImageBitmap(loadAssetBitmap(comicpath));
	}
	
	private void setupTextView(int txt, Intent data) {
		// The chooser describes the caption box in a 300x198 reference panel; these sizes rescale
		// it to the real panel.
		final int front_width = findViewById(R.id.frameLayout1).getWidth();
		final int front_height = findViewById(R.id.frameLayout1).getHeight();
		final TextView textView = (TextView) findViewById(txt);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextEditDialog(textView);
			}
		});
		LayoutParams layoutParam = (LayoutParams) textView.getLayoutParams();
		// Example: tvMarginLeft 30 on a 600-pixel-wide panel gives 600*30/300 = 60.
		layoutParam.leftMargin = front_width * data.getExtras().getInt("tvMarginLeft") / 300;
		layoutParam.topMargin = front_height * data.getExtras().getInt("tvMarginTop") / 198;
		layoutParam.width = front_width * data.getExtras().getInt("tvWidth") / 300;
		layoutParam.height = front_height * data.getExtras().getInt("tvHeight") / 198;
		textView.setLayoutParams(layoutParam);
		int textColor = data.getExtras().getInt("textColor");
		// A textColor of 0 gives black text; any other value gives white.
		if (textColor == 0) {
			textView.setTextColor(0xFF000000);
		} else {
			textView.setTextColor(0xFFFFFFFF);
		}
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Prefills the editor with the caption's current text; OK sizes the text by length before
	 * setting it.
	 */
	private void showTextEditDialog(final TextView textView) {
		final View dialogView = LayoutInflater.from(FourKomaToolActivity.this).inflate(R.layout.mh4_input_text_dialog, null);
		String tmp = textView.getText().toString();
		if (tmp != null && !tmp.equals("")) {
			EditText et_text = (EditText) dialogView.findViewById(R.id.text);
			et_text.setText(tmp);
		}
		final AlertDialog textDialog = new AlertDialog.Builder(FourKomaToolActivity.this)
				.setView(dialogView)
				.setInverseBackgroundForced(true).create();
		ImageView ok = (ImageView) dialogView.findViewById(R.id.mh_dialog_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmp = ((EditText) dialogView.findViewById(R.id.text)).getText().toString();
				int len = tmp.length();
				// Bands by character count: up to 7 gives 22, 8 to 14 gives 19, 15 to 20 gives 17,
				// more than 20 gives 15; for example 10 characters gives 19.
				if(len <= 7){
					textView.setTextSize(22);
				}
				if(7 < len && len <= 14){
					textView.setTextSize(19);
				}
				if(14 < len && len <= 20){
					textView.setTextSize(17);
				}
				if(20 < len){
					textView.setTextSize(15);
				}
				textView.setText(((EditText) dialogView.findViewById(R.id.text)).getText().toString());
				textDialog.dismiss();
			}
		});
		ImageView cansel = (ImageView) dialogView.findViewById(R.id.mh_dialog_cancel);
		cansel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textDialog.dismiss();
			}
		});
		textDialog.show();
	}

	/**
	 * 获得照片的旋转角度、机型、拍摄时间和来源
	 **/
	public float readExifInfo(String photopath) {
		// Stays 0 when the file cannot be read, the tag is absent or the orientation is not one of
		// the three rotations.
		float rotate = 0;
		ExifInterface exif = null;
        try {
            exif = new ExifInterface(photopath);
        } catch (IOException ex) {
            // A file that cannot be read sets all three upload fields to "none" so the URL
            // encoding always gets a non-null string.
            cameraModel = photoDateTime = photoSource = "none";
        }
        
        if (exif != null) {
            // read exif information
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                         rotate= 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    	rotate= 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    	rotate= 270;
                        break;
                }
            }
            
            // read Model
            cameraModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            if(cameraModel == null){
            	cameraModel = "none";
            }
            // read DateTime
            photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if(photoDateTime == null){
            	photoDateTime = "none";
            }
            
            // read source
            photoSource = "none";
            // The match must start after index 0, so any path containing "creenshot_" past its
            // first character, such as ".../Screenshot_1.jpg", counts as "screen".
            if(photopath.indexOf("creenshot_")>0){
            	photoSource = "screen";
            }
		}
		return rotate;
	}
	/**
	 * Triggered by Handler message 2; RESULT_OK reports to the launching activity that the upload
	 * finished.
	 */
	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
