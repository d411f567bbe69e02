/*
 * Lets the user fill in a reward task (title, description, unit price, count, optional cover
 * picture and topics) and hands the values back to the caller through setResult. onCreate prefills
 * the form from the launching intent's extras. Title, price and count are edited in separate input
 * activities started for result with request codes 10, 8 and 9, the picture comes from
 * SelectPhotoActivity under code 1 and topics from TopicSelectActivity under code 2.
 * onActivityResult routes each reply into the matching view. The visible TextViews hold the
 * current values: publish reads and validates them and strips the 元 and 张 unit suffixes, ignoring
 * the fields loaded from the intent.
 */
package com.obmevia.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.moments.TopicSelectActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so the title, price and count rows share one onClick, which
 * picks the target activity and request code by view id.
 */
public class PublishTaskContentActivity2 extends BaseActivity implements OnClickListener {

	private TextView titleText = null;
	private RelativeLayout titleLayout = null;
	private RelativeLayout priceLayout = null;
	private TextView priceText = null;
	private EditText contentEdit = null;
	private ImageView picImage = null;
	private ImageView picDelButton = null;
	private PopupWindow popupWindow = null;
	/**
	 * Chosen cover image; null means no picture, which publish rejects when taskFlag is 1 and
	 * otherwise leaves out of the result.
	 */
	private Uri imageUri = null;
	private RelativeLayout countLayout = null;
	private TextView countText = null;
	private String uploadPath;

	/**
	 * Raw extras from the launching intent, used by initData to prefill the views; later edits
	 * live in the views, not in these fields.
	 */
	String subject = null;
	String des = null;
	String price = null;
	String count = null;
	String image = null;
	
	private RulePopup ruleHelper;
	private ImageView ruleArrowImage;
	private PopupContent pc;
	
	private PhotoApplication app = null;
	/**
	 * Read from the taskflag extra with default 0; the value 1 makes a cover picture mandatory in
	 * publish.
	 */
	private int taskFlag = 0;
	
	private TaskPopupManager popupFactory = null;

	private Context mContext;
	
	/**
	 * loadIntentExtras substitutes an empty list when the extra is missing, so the list can be
	 * passed on and iterated from the start.
	 */
	private List<Topic> topics;
	
    private TextView topicButton;
	
	private FlowLayout topicLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish_task_content2);
		app = PhotoApplication.getInstance();
		mContext = this;
		// popupHandler is a field initializer, so it already exists when the manager is built
		// here.
		popupFactory = new TaskPopupManager(mContext, app, popupHandler);
		// Extras must be loaded before initViews, because initViews ends in initData, which copies
		// them into the views.
		loadIntentExtras();
		initViews();
	}

	private void loadIntentExtras(){
		subject = getIntent().getStringExtra("subject");
		des = getIntent().getStringExtra("des");
		price = getIntent().getStringExtra("price");
		count = getIntent().getStringExtra("count");
		image = getIntent().getStringExtra("imagepath");
		
		taskFlag = getIntent().getIntExtra("taskflag", 0);
		
		// ruleHandler is also assigned by a field initializer, so it is ready to hand to RulePopup
		// here.
		ruleHelper = new RulePopup(this, ruleHandler);
		pc = new PopupContent();
		pc.setWelcome("悬赏规则");
		pc.setButton1Text("1、发布者：发布你悬赏的内容<br/>2、参与者：通过悬赏内容描述进行完成任务，合格了即可得到相应的赏金");
		
		topics = getIntent().getParcelableArrayListExtra("types");
		if (topics == null) {
			topics = new ArrayList<Topic>();
		}
	}
	
	private void initViews(){
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.publish_task_return_btn);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView publishText = (TextView) findViewById(R.id.publish_task_publish);
		publishText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		
		contentEdit = (EditText) findViewById(R.id.publish_task_content);
		picImage = (ImageView) findViewById(R.id.publish_task_pic);		
		picImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The type "100" makes showPopup use getCapturePopup.
				showPopup("100");
			}
		});
		
		picDelButton = (ImageView) findViewById(R.id.publish_task_pic_del);
		picDelButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearPicture();				
			}
		});

		titleLayout = (RelativeLayout) findViewById(R.id.publish_task_title_layout);
		titleText = (TextView) findViewById(R.id.publish_task_title);
		// These three rows route to this class's onClick, which switches on the view id.
		titleLayout.setOnClickListener(this);
		priceLayout = (RelativeLayout) findViewById(R.id.publish_task_price_layout);
		priceText = (TextView) findViewById(R.id.publish_task_price);
		priceLayout.setOnClickListener(this);
		countLayout = (RelativeLayout) findViewById(R.id.publish_task_count_layout);
		countText = (TextView) findViewById(R.id.publish_task_count);
		countLayout.setOnClickListener(this);
		
		topicLayout = (FlowLayout) findViewById(R.id.topic_layout);
		// Spacing given in dp and converted to pixels: 10 dp horizontal, 5 dp vertical.
		topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(PublishTaskContentActivity2.this, 10));
		topicLayout.setVerticalSpacing(DisplayUtil.dip2px(PublishTaskContentActivity2.this, 5));
		topicButton = (TextView) findViewById(R.id.topic_btn);
		topicButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openTopicSelect();
			}
		});
		
		//规则
		LinearLayout ruleLayout = (LinearLayout) this.findViewById(R.id.qiushang_publish_task_rule);
		ruleArrowImage = (ImageView) this.findViewById(R.id.qiushang_publish_task_rule_img);
		ruleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow points up while the rules are showing; ruleHandler sets it back to
				// rule_down.
				ruleArrowImage.setImageResource(R.drawable.rule_up);
				showRuleDialog();
			}
		});
		initData();
	}
	
	private void openTopicSelect(){
		Intent intent = new Intent(this, TopicSelectActivity.class);
		// The current selection goes along so the picker can start from it; the cast relies on the
		// list being an ArrayList at runtime, which holds for both the extras list and the one
		// created in loadIntentExtras.
		intent.putParcelableArrayListExtra("types", (ArrayList<? extends Parcelable>) topics);
		// Request code 2 is handled in onActivityResult by refreshTopics.
		startActivityForResult(intent, 2);
	}
	
	private void showRuleDialog(){
		ruleHelper.showPlain(contentEdit, pc);
	}
	
	private Handler ruleHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any message from RulePopup resets the arrow; returning false lets the Handler's own
			// handleMessage run as well.
			ruleArrowImage.setImageResource(R.drawable.rule_down);
			return false;
		}
	});

	/**
	 * Null or empty extras leave the layout's default text. The image extra is parsed as a Uri and
	 * read from its path with decodeFile. If decoding fails, null is set and the ImageView shows
	 * nothing.
	 */
	private void initData(){
		if(!StringUtils.isEmpty(count)){
			countText.setText(count);
		}
		if(!StringUtils.isEmpty(price)){
			priceText.setText(price);
		}
		if(!StringUtils.isEmpty(subject)){
			titleText.setText(subject);
		}
		if(!StringUtils.isEmpty(des)){
			contentEdit.setText(des);
		}
		if(!StringUtils.isEmpty(image)){
			imageUri = Uri.parse(image);
			Bitmap bitmap = decodeFile(imageUri.getPath());
			picImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Builds one intent for the tapped row. The request code chosen here (10 title, 8 price, 9
	 * count) is the one onActivityResult switches on. A value still equal to "必填" is not sent, so
	 * the input screen opens empty.
	 */
	@Override
	public void onClick(View v) {
		int PopType = 0;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.publish_task_title_layout:
			intent.setClass(mContext, PublishTaskTitleActivity.class);
			String title = titleText.getText().toString();
			if (!title.equals("必填")) {
				intent.putExtra("subject", title);
			}
			PopType = 10;
			break;
		case R.id.publish_task_price_layout:
			intent.setClass(mContext, PublishTaskPriceActivity.class);
			// Strips the suffix that onActivityResult appends, so "2.5元" is sent as "2.5"; the
			// extra key here is "count".
			String price = priceText.getText().toString().replaceAll("元", "");
			if (!price.equals("必填")) {
				intent.putExtra("count", price);
			}
			PopType = 8;
			break;
		case R.id.publish_task_count_layout:
			intent.setClass(mContext, PublishTaskCountActivity.class);
			// Likewise "10张" is sent as "10".
			String count = countText.getText().toString().replaceAll("张", "");
			if (!count.equals("必填")) {
				intent.putExtra("count", count);
			}
			PopType = 9;
			break;
		default:
			break;
		}
		startActivityForResult(intent, PopType);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Receives the choice made in a TaskPopupManager popup: what 1 starts the camera picker, 2 the
	 * gallery picker, and 5 and 6 only close the popup. Each handled case dismisses popupWindow,
	 * which showPopup sets first.
	 */
	private Handler popupHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				openCameraSelect();
				popupWindow.dismiss();
				break;
			case 2:
				openGallerySelect();
				popupWindow.dismiss();
				break;
			case 5:
				if (msg.obj == null) {

				} else {

				}
				popupWindow.dismiss();
				break;
			case 6:
				if (msg.obj == null) {

				} else {

				}
				popupWindow.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Both pickers use SelectPhotoActivity under request code 1 and differ only in the type extra
	 * (1 here, 2 for the gallery); size is 400 in both.
	 */
	private void openCameraSelect() {
		Intent intent = new Intent(mContext, SelectPhotoActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("size", 400);
		startActivityForResult(intent, 1);
	}

	private void openGallerySelect() {
		Intent intent = new Intent(mContext, SelectPhotoActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("size", 400);
		startActivityForResult(intent, 1);
	}

	/**
	 * Maps a type code to one of the TaskPopupManager popups. An unknown code keeps whatever
	 * popupWindow held before, and a popup is shown only when one is non-null.
	 */
	private void showPopup(String type) {

		if (type.equals("100")) {
			popupWindow = popupFactory.getCapturePopup();
		} else if (type.equals("110")) {
			popupWindow = popupFactory.getCapturePopupMenu3();
		} else if (type.equals("111")) {
			popupWindow = popupFactory.getCapturePopupMenu2();
		}else if(type.equals("10")){
			popupWindow = popupFactory.getCapturePopupMenu4();
		}

		if (popupWindow != null) {
			popupWindow.showAtLocation(contentEdit, Gravity.NO_GRAVITY, 0, 0);
			popupWindow.update();
		}
	}
	
	
	private void clearPicture(){
		// Puts the add-picture drawable back and clears imageUri so publish sees no picture;
		// uploadPath keeps its value.
		picImage.setImageResource(R.drawable.add_pic_blod);
		imageUri = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the views keep their current text.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 1:
				Bitmap bitmap = null;
				// The picker returns the image as the result's data Uri, decoded through the
				// ContentResolver so content URIs work as well as file URIs.
				imageUri = data.getData();
				if(imageUri != null){
					bitmap = decodeUri(imageUri);
					picImage.setImageBitmap(bitmap);
				}
				uploadPath = data.getStringExtra("uPath");
				break;
			case 2:
				topics = data.getParcelableArrayListExtra("types");
				refreshTopics();
				break;
			case 10:
				String title = bundle.getString("subject");
				// An empty result leaves the current title in place.
				if (!title.equals("")) {
					titleText.setText(title);
				}
				break;
			case 8:
				String price = bundle.getString("price");
				if (!price.equals("")) {
					// The unit suffix is added for display only and stripped again in onClick and
					// publish, e.g. "3" shows as "3元".
					priceText.setText(price + "元");
				}
				break;
			case 9:
				String count = bundle.getString("count");
				if (!count.equals("")) {
					countText.setText(count + "张");
				}
				break;
			}
		}
	}
	
	/**
	 * Keeps the first child of topicLayout and removes all after it, then appends one label per
	 * topic, so the row matches the latest list; with one child or none there is nothing to
	 * remove.
	 */
	private void refreshTopics(){
		int count = topicLayout.getChildCount();
		if (count > 1) {
			topicLayout.removeViews(1, count - 1);
		}
		for (Topic topic : topics) {
			EPTextView tv = createTopicView(topic);
			topicLayout.addView(tv);
		}
	}
	
	/**
	 * Builds a wrap-content label with 10 by 5 dp padding and the title wrapped in # marks, e.g. a
	 * topic titled Cats reads "#Cats#". getDimension already returns pixels, which is why the text
	 * size is set in COMPLEX_UNIT_PX.
	 */
	private EPTextView createTopicView(Topic topic){
		EPTextView view = new EPTextView(mContext);
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		view.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5),
				DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_h3));
		view.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
		view.setBackgroundResource(R.drawable.bg_cornerrect_topic_label);
		view.setText("#" + topic.getTitle() + "#");
		return view;
	}

	 /**
	  * Returns null when the Uri cannot be opened; decodeStream also yields null for data it
	  * cannot decode.
	  */
	 private Bitmap decodeUri(Uri selectedImage) {  
		 Bitmap bm = null;
		 try {
	            bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
	        return bm;  
	    }  
	
	 /**
	  * Reads a plain file path; a missing file prints the stack trace and returns null.
	  */
	 public static Bitmap decodeFile(String path) {  
	        Bitmap bm = null;  
	        try {  
	            bm = BitmapFactory.decodeStream(new FileInputStream(path));  
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        }  
	        return bm;  
	   } 
		
	/**
	 * Checks the fields in order and shows only the first failing message, in a dialog: title,
	 * description, unit price of at least 0.1, a count above 0, then a cover picture when taskFlag
	 * is 1. The values are packed into the result and the screen finished only when every check
	 * passes.
	 */
	private void publish(){
		if (StringUtils.isEmpty(titleText.getText().toString()) || titleText.getText().toString().equals("必填")) {
			showToast2("请填写悬赏标题");
		} else if (StringUtils.isEmpty(contentEdit.getText().toString()) || contentEdit.getText().toString().equals("必填")) {
			showToast2("请填写悬赏内容");
		}  else if (StringUtils.isEmpty(priceText.getText().toString()) || priceText.getText().toString().equals("必填")
				|| Float.parseFloat(priceText.getText().toString().replace("元", "")) < 0.1 ) {
			showToast2("悬赏单价不得少于0.1元");
		} else if (StringUtils.isEmpty(countText.getText().toString()) || countText.getText().toString().equals("必填")
				|| Integer.parseInt(countText.getText().toString().replace("张", "")) <= 0) {
			showToast2("悬赏张数不能为0");
		} else if(taskFlag == 1 && imageUri==null){
			showToast2("请上传悬赏封面照片");
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("subject", titleText.getText().toString());
			bundle.putString("des", contentEdit.getText().toString());
			// The suffix is removed so the caller gets plain numbers, e.g. "2.5元" is returned as
			// "2.5".
			bundle.putString("price",
					priceText.getText().toString()
							.equals("必填") ? "" : priceText.getText()
							.toString().replace("元", ""));
			bundle.putString("count",
					countText.getText().toString()
							.equals("必填") ? "" : countText.getText()
							.toString().replace("张", ""));
			if (imageUri != null) {
				// Stores the Uri's path, the form initData reads back with decodeFile when this
				// screen is opened again with these extras.
				bundle.putString("imagepath", imageUri.getPath());
			}
			intent.putExtras(bundle);
			// Topics go out under "types", the same key loadIntentExtras reads.
			intent.putParcelableArrayListExtra("types", (ArrayList<? extends Parcelable>) topics);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void showToast2(String msgString) {
		// Shows the message in a dialog through DialogUtils.
		DialogUtils.showMessageDialog(mContext, msgString);
	}
	
}
