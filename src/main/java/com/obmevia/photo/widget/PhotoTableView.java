/*
 * Builds a pull-to-refresh list of photos laid out three per row, read from the local photo
 * database, and lets the user pick photos for deletion. createListView fills a PhotoRowAdapter
 * with PhotoRow triples from photoDb. Its refresh and load-more callbacks fetch pages from the
 * server, store them through photoDb.readphoto, and then rebuild the rows from the database.
 * bindRow draws each row and wires its taps: in browsing mode a tap opens a photo through the
 * activity handler, and in edit mode it toggles the photo's id in selectedIds. The edit button
 * switches edit mode on and later sends the chosen ids to the server through deleteSelected, while
 * the cancel button switches edit mode off.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.OssConfig;
import com.obmevia.photo.MyphotoActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.util.FinalHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Expects the context to be a MyphotoActivity, because deleteSelected and openPhoto cast it to
 * reach its handler.
 */
public class PhotoTableView {

	/**
	 * Called when edit mode is switched on by the edit button or off by the cancel button.
	 */
	public interface EditListener{
		void onEditStarted();
		void onEditCancelled();
	}

	private PhotoDb photoDb;
	private Context context;
	private PhotoApplication app = null;
	private int photoWidth = 0;
	/**
	 * 0 for browsing and 1 for edit mode; bindRow and the click listeners read it to show check
	 * buttons and to choose between opening a photo and selecting it.
	 */
	private int editMode=0;
	/**
	 * Photo ids picked in edit mode; deselect removes every copy of an id, and deleteSelected
	 * joins the ids for the request.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	private TextView editButton=null;
	private TextView cancelButton=null;
	/**
	 * 1, 2 or 3; it picks the database list getUPic(3 + photoType), the empty-list message, the
	 * server template and the arg2 value sent by openPhoto.
	 */
	private int photoType=1;
	private EditListener editListener=null;
	/**
	 * Set by createListView, which must run before the edit button is tapped, since that click
	 * calls listView.refresh().
	 */
	private RefreshListView listView=null;
	
	
	/**
	 * The edit button's current label decides what a click does, so a label matching neither the
	 * edit nor the delete text makes its clicks do nothing.
	 */
	public PhotoTableView(Context context,PhotoApplication app,int photoWidth,TextView sender,TextView cancelButton,int photoType,EditListener editListener){
		this.context=context;
		this.app = app;
		this.photoWidth = photoWidth;
		this.photoDb= this.app.getPhotoDb();
		this.editButton = sender;
		this.cancelButton = cancelButton;
		this.photoType = photoType;
		this.editListener =editListener;
		
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// First tap enters edit mode, changes the label to the delete text and shows the
				// cancel button; a tap while the label reads delete sends the selection.
				if (((TextView) v).getText().equals("编辑"))
				{
					listView.refresh();
					editMode = 1;
					((TextView) v).setText("删除");
					cancelButton.setVisibility(View.VISIBLE);
					editListener.onEditStarted();
				}
				else if (((TextView) v).getText().equals("删除"))
				{
					deleteSelected();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only the mode, label and cancel button are reset here; rows show or hide their
				// check buttons the next time bindRow runs for them.
				editMode = 0;
				editButton.setText("编辑");
				cancelButton.setVisibility(View.GONE);
				editListener.onEditCancelled();
			}
		});
	}
	
	/**
	 * Joins the selected ids with underscores, e.g. [12, 40, 7] gives "12_40_7", puts them into
	 * the PHOTO_ID slot, signs the URL and sends a GET with the cookie header; nothing is sent
	 * when the selection is empty.
	 */
	public void deleteSelected() {
		String par_id = "";
		for (int i = 0; i < selectedIds.size(); i++) {
			if (i == 0) {
				par_id += String.valueOf(selectedIds.get(i));
			} else {
				par_id += "_" + String.valueOf(selectedIds.get(i));
			}
		}
		
		if (selectedIds.size() > 0) {
			String urlTemplate = "https://www.photoapp.example/app/fc.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			String url = urlTemplate.replace("PHOTO_ID", par_id);
			url = app.buildSignedUrl(url);

			FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(url,new AjaxCallBack(){
				@Override
				public void onSuccess(Object response) {
					// On success the local store is updated through delUPic and the activity
					// handler is sent a message with what=3.
					photoDb.delUPic();
					Message msg = ((MyphotoActivity) context).handler
							.obtainMessage();
					msg.what = 3;
					((MyphotoActivity) context).handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

				}

			});
		}
	}
	
	/**
	 * Rows come from the local database first, and photoDb.begin is set to the number of pictures
	 * loaded so that load-more asks the server for data from that offset.
	 */
	public RefreshListView createListView(int readType){
		final RefreshListView lvplist = new RefreshListView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		lvplist.setLayoutParams(params);						
		List<NewPic> data=null;
		if(photoType==1){
			// Photo types 1, 2 and 3 map to lists 4, 5 and 6, the same value 3 + photoType that
			// the network callbacks pass to readphoto.
			data=photoDb.getUPic(4);
		}
		if(photoType==2){
			data=photoDb.getUPic(5);
		}
		if(photoType==3){
			data=photoDb.getUPic(6);
		}
		photoDb.begin = data.size();
		// With no pictures, a header carrying a type-specific message is added and the footer is
		// removed.
		if(data.size()==0){
			FrameLayout itemLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.none_task_content, null);
			lvplist.addHeaderView(itemLayout);
			TextView ntext=(TextView)itemLayout.findViewById(R.id.none_content_title);
			if (photoType == 1) {
				ntext.setText("你还没有拍过照片");
			}
			if (photoType == 2) {
				ntext.setText("你还没有购买过照片");
			}
			if (photoType == 3) {
				ntext.setText("你还没有成交过的照片");
			}				
		}
		final PhotoRowAdapter adapter = new PhotoRowAdapter(context);
		lvplist.setAdapter(adapter);
		lvplist.setDividerHeight(0);
		if(data.size()==0){
			lvplist.removeFooter();
		}
		// three pictures per row
		int dataCount = (int)Math.ceil(data.size()/3.0);
		// Rounded up, so 7 pictures make 3 rows; fewer than 5 rows means at most 12 pictures, and
		// in that case the header is removed and the footer reset.
		if (dataCount < 5) {
			lvplist.removeHeader();
			lvplist.resetFooter();
		}
		
		adapter.clear();
		for (int i = 0; i < dataCount; i++) 
		{
			// Row i takes indexes 3i, 3i+1 and 3i+2, and slots past the end get null; with 7
			// pictures row 2 holds only index 6, and bindRow blanks its null slots.
			NewPic picLeft = (i * 3 < data.size() ? data.get(i * 3) : null);
			NewPic picMiddle = (i * 3 + 1 < data.size() ? data.get(i * 3 + 1) : null);
			NewPic picRight = (i * 3 + 2 < data.size() ? data.get(i * 3 + 2): null);
			adapter.add(new PhotoRow(picLeft, picMiddle, picRight));
		}
		
		lvplist.setOnRefreshListener(new RefreshListView.RefreshListener()
		{
			@Override
			public Object fetchData() 
			{
				// Photo types 1 and 2 share the f=2 template and type 3 uses f=3; a refresh always
				// asks with b=0.
				String urlTemplate = photoType == 3
						? "https://www.photoapp.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						: "https://www.photoapp.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				String url ;

				url = app.buildSignedUrl(urlTemplate);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
				
				fh.addHeader("Cookie", app.getCookieJson());
				// The request is asynchronous, so fetchData returns null at once; the reply is
				// stored with readphoto and the list is told refreshDone, or refreshFailed on
				// error.
				fh.get(url, new AjaxCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {

						photoDb.readphoto((String) t, 0, 3 + photoType);
						lvplist.refreshDone();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						lvplist.refreshFailed();
					}
				});
				
				return null;
			}
			
			@Override
			public void onDataFetched(Object data)
			{
				// Rebuilds every row from the database rather than from the reply, so what
				// readphoto stored is what is shown.
				adapter.clear();
			
				List<NewPic> list=null;
				if(photoType==1){
					list=photoDb.getUPic(4);
				}
				if(photoType==2){
					list=photoDb.getUPic(5);
				}
				if(photoType==3){
					list=photoDb.getUPic(6);
				}
				int dataCount = (int)Math.ceil(list.size()/3.0);
				
				for(int i = 0; i < dataCount ; i++)
				{
					NewPic picLeft =  (i*3<list.size() ? list.get(i*3) : null);
					NewPic picMiddle = (i*3+1 <  list.size() ? list.get(i*3+1) : null);
					NewPic picRight = (i*3+2 <  list.size() ? list.get(i*3+2) : null );

					adapter.add(new PhotoRow(picLeft, picMiddle, picRight));
				}
				
				adapter.notifyDataSetChanged();
				lvplist.resetFooter();
				
				// Adds the header back once there are 5 or more rows and none is present, the
				// reverse of the fewer-than-5 case in createListView, then moves the selection to
				// position 1.
				if (dataCount >= 5 && lvplist.getHeaderViewsCount() == 0) 
				{
					lvplist.addHeader();
					lvplist.setSelection(1);
				}

			}
			
			@Override
			public void onLoadMore() 
			{
				String urlTemplate = photoType == 3
						? "https://www.photoapp.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						: "https://www.photoapp.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// Replaces b=0 with the offset held in photoDb.begin, e.g. begin 42 gives &b=42;
				// replaceAll reads its first argument as a regex, which here has no special
				// characters.
				String url = urlTemplate.replaceAll("&b=0", "&b=" + photoDb.begin);
				url = app.buildSignedUrl(url);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
				fh.addHeader("Cookie", app.getCookieJson());
				fh.get(url, new AjaxCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {

						photoDb.readphoto((String) t, 0, 3 + photoType);
						// After the page is stored, the rows are rebuilt directly through
						// onDataFetched.
						onDataFetched(null);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
					}
				});
			}
		});
		lvplist.setSelection(1);
		listView = lvplist;
		return lvplist;
	}
	
	// Cuts text so that its GBK encoding is at most limitBytes bytes long
	private String truncateGbk(String text, int limitBytes) {
		try {
			// A null input yields an empty string.
			if(text == null) 
			{
				text = "";
				return text;
			}
			// Starts from at most limitBytes characters, since each character takes at least one
			// byte, then drops one character at a time until the GBK length fits; ten two-byte
			// Chinese characters with limit 16 go from 10 to 9 to 8 characters, which is 16 bytes.
			int index = text.length() < limitBytes ? text.length() : limitBytes;
			text = text.substring(0, index);
			int len = text.getBytes("GBK").length;
			while (len > limitBytes) {
				index--;
				if (index > text.length()) {
					index = text.length();
				}
				text = text.substring(0, index);
				len = text.getBytes("GBK").length;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the GBK encoding fails, the result is an empty string.
			text = "";
		}
		return text;
	}
	
	/**
	 * Keeps the text before the first 市 character and limits it to 16 GBK bytes, which is eight
	 * two-byte characters.
	 */
	public String shortLocation(String str){
		String loc = str.split("市")[0];
		loc = truncateGbk(loc, 4*4);
		return loc;
	}
	
	/**
	 * Linear scan; each Integer element is unboxed for the == comparison, so ids match by value.
	 */
	public Boolean isSelected(int id){
		for (int i = 0; i < selectedIds.size(); i++){
			if(selectedIds.get(i) == id){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes every copy of id; stepping i back after a removal re-checks the element that shifted
	 * into that slot.
	 */
	public void deselect(int id)
	{	
		for (int i = 0; i < selectedIds.size(); i++){
			if(selectedIds.get(i) == id){				
				selectedIds.remove(i);
				i--;
			}
		}
	}

	/**
	 * Binds the three pictures of a row to the given row view.
	 * 
	 * @param convertView row view of the ListView
	 * @param itemLeft NewPic, associated with left picture
	 * @param itemMiddle NewPic associated with middle picture
	 * @param itemRight NewPic for right picture
	 */
	public void bindRow(View convertView, final NewPic itemLeft, final NewPic itemMiddle, final NewPic itemRight) {

		
		final ImageView leftImageView = (ImageView) convertView.findViewById(R.id.photo_row_1);
		final ImageView middleImageView = (ImageView) convertView.findViewById(R.id.photo_row_2);
		final ImageView rightImageView = (ImageView) convertView.findViewById(R.id.photo_row_3);

		TextView title_1 = (TextView) convertView.findViewById(R.id.photo_row_title_1);
		TextView title_2 = (TextView) convertView.findViewById(R.id.photo_row_title_2);
		TextView title_3 = (TextView) convertView.findViewById(R.id.photo_row_title_3);
		
		final ImageButton deleteButton1 = (ImageButton) convertView.findViewById(R.id.deletebtn1);
		final ImageButton deleteButton2 = (ImageButton) convertView.findViewById(R.id.deletebtn2);
		final ImageButton deleteButton3 = (ImageButton) convertView.findViewById(R.id.deletebtn3);

		ImageView leftMask = (ImageView) convertView.findViewById(R.id.photo_row_mask_1);
		ImageView middleMask = (ImageView) convertView.findViewById(R.id.photo_row_mask_2);
		ImageView rightMask = (ImageView) convertView.findViewById(R.id.photo_row_mask_3);

		// Each image and its mask get width photoWidth and height photoWidth * 278 / 344 in
		// integer math, e.g. 200 gives 161; the mask reuses the same params object.
		RelativeLayout.LayoutParams leftImgParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
		leftImgParams.height = photoWidth * 278 / 344;
		leftImgParams.width = photoWidth;
		leftImageView.setLayoutParams(leftImgParams);
		leftImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		leftMask.setLayoutParams(leftImgParams);

		RelativeLayout.LayoutParams  middleImgParams = (RelativeLayout.LayoutParams) middleImageView.getLayoutParams();
		middleImgParams.height = photoWidth * 278 / 344;
		middleImgParams.width = photoWidth;
		middleImageView.setLayoutParams(middleImgParams);
		middleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		middleMask.setLayoutParams(middleImgParams);

		RelativeLayout.LayoutParams  rightImgParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
		rightImgParams.height = photoWidth * 278 / 344;
		rightImgParams.width = photoWidth;
		rightImageView.setLayoutParams(rightImgParams);
		rightImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		rightMask.setLayoutParams(rightImgParams);


		// A filled slot loads its image from the bucket host plus getLandscape(), shows the short
		// location, and tags the image and check button with the photo id; check3 marks a selected
		// id and check2 an unselected one.
		if (itemLeft != null) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + itemLeft.getLandscape(),
					leftImageView);
			title_1.setText(shortLocation(itemLeft.getLocation()));
			leftImageView.setTag(itemLeft.getPhotoid());
			deleteButton1.setTag(itemLeft.getPhotoid());
			if (editMode == 1) {
				deleteButton1.setVisibility(View.VISIBLE);
			} 
			else {
				deleteButton1.setVisibility(View.GONE);
			}
			if (isSelected(itemLeft.getPhotoid())) {
				deleteButton1.setBackgroundResource(R.drawable.check3);
			} 
			else {
				deleteButton1.setBackgroundResource(R.drawable.check2);
			}
		} else {
			// An empty slot is tagged 0, which the click listeners treat as no photo, and its
			// image, title and check button are cleared because the row view may be reused.
			leftImageView.setTag(0);
			deleteButton1.setTag(0);
			leftImageView.setImageDrawable(null);
			title_1.setText("");
			deleteButton1.setVisibility(View.GONE);
		}

		if (itemMiddle != null) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
					+ itemMiddle.getLandscape(), middleImageView);
			title_2.setText(shortLocation(itemMiddle.getLocation()));
			middleImageView.setTag(itemMiddle.getPhotoid());
			deleteButton2.setTag(itemMiddle.getPhotoid());	
			if (editMode == 1) {
				deleteButton2.setVisibility(View.VISIBLE);
			} else {
				deleteButton2.setVisibility(View.GONE);
			}
			if (isSelected(itemMiddle.getPhotoid())) {
				deleteButton2.setBackgroundResource(R.drawable.check3);
			} else {
				deleteButton2.setBackgroundResource(R.drawable.check2);
			}
		} else {
			middleImageView.setTag(0);
			deleteButton2.setTag(0);
			middleImageView.setImageDrawable(null);
			title_2.setText("");
			deleteButton2.setVisibility(View.GONE);
		}

		if (itemRight != null) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
					+ itemRight.getLandscape(), rightImageView);
			title_3.setText(shortLocation(itemRight.getLocation()));
			rightImageView.setTag(itemRight.getPhotoid());
			deleteButton3.setTag(itemRight.getPhotoid());
			if (editMode == 1) {
				deleteButton3.setVisibility(View.VISIBLE);
			} else {
				deleteButton3.setVisibility(View.GONE);
			}
			if (isSelected(itemRight.getPhotoid())) {
				deleteButton3.setBackgroundResource(R.drawable.check3);
			} else {
				deleteButton3.setBackgroundResource(R.drawable.check2);
			}
		} else {
			rightImageView.setTag(0);
			deleteButton3.setTag(0);
			rightImageView.setImageDrawable(null);
			title_3.setText("");
			deleteButton3.setVisibility(View.GONE);
		}

		// action on click -----------------------------------------------------------------------

		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In browsing mode the tap opens the photo; in edit mode openPhoto does nothing,
				// and the tap instead toggles the id in selectedIds and flips the check image.
				int id = (Integer) v.getTag();
				if (id != 0) {
					openPhoto(id);
					if (editMode == 1) {
						deleteButton1.setVisibility(View.VISIBLE);
						if (isSelected(id)) {
							deleteButton1.setBackgroundResource(R.drawable.check2);
							deselect(id);
						} else {
							deleteButton1.setBackgroundResource(R.drawable.check3);
							selectedIds.add(id);
						}
					} else {
						deleteButton1.setVisibility(View.GONE);
					}
				}
			}
		});

		middleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the left image, for the middle slot.
				int id = (Integer) v.getTag();
				if (id != 0) {
					openPhoto(id);
					if (editMode == 1) {
						deleteButton2.setVisibility(View.VISIBLE);
						if (isSelected(id)){
							deleteButton2.setBackgroundResource(R.drawable.check2);
							deselect(id);
						} else {
							deleteButton2.setBackgroundResource(R.drawable.check3);
							selectedIds.add(id);
						}
					} else {
						deleteButton2.setVisibility(View.GONE);
					}
				}
			}
		});

		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the left image, for the right slot.
				int id = (Integer) v.getTag();
				if (id != 0) {
					openPhoto(id);
					if (editMode == 1) {
						deleteButton3.setVisibility(View.VISIBLE);
						if (isSelected(id)){
							deleteButton3.setBackgroundResource(R.drawable.check2);
							deselect(id);
						} else {
							deleteButton3.setBackgroundResource(R.drawable.check3);
							selectedIds.add(id);
						}
					} else {
						deleteButton3.setVisibility(View.GONE);
					}
				}
			}
		});

		deleteButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check button toggles the selection only in edit mode and never opens the
				// photo.
				int id = (Integer) v.getTag();
				if (id != 0 && editMode == 1) {
					if (isSelected(id)){
						deleteButton1.setBackgroundResource(R.drawable.check2);
						deselect(id);
					} else {
						deleteButton1.setBackgroundResource(R.drawable.check3);
						selectedIds.add(id);
					}
				}
			}
		});

		deleteButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				if (id != 0 && editMode == 1) {
					if (isSelected(id)){
						deleteButton2.setBackgroundResource(R.drawable.check2);
						deselect(id);
					} else {
						deleteButton2.setBackgroundResource(R.drawable.check3);
						selectedIds.add(id);
					}
				}
			}
		});

		deleteButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				if (id != 0 && editMode == 1) {
					if (isSelected(id)){
						deleteButton3.setBackgroundResource(R.drawable.check2);
						deselect(id);
					} else {
						deleteButton3.setBackgroundResource(R.drawable.check3);
						selectedIds.add(id);
					}
				}
			}
		});
	}

	public void openPhoto(int id) {
		// Works only in browsing mode: sends message what=2 to the activity handler with the id in
		// arg1, obj set to 0, and arg2 set to 0 for photo type 1 or 1 for the other types.
		if (editMode == 0) {
			Message msg = ((MyphotoActivity) context).handler
					.obtainMessage();
			msg.what = 2;
			msg.obj = 0;
			msg.arg1 = id;
			if (photoType == 1) {
				msg.arg2 = 0;
			} else {
				msg.arg2 = 1;
			}
			((MyphotoActivity) context).handler.sendMessage(msg);
		}
	}

	// Holder for the three pictures of one row
	private class PhotoRow {
		public NewPic leftPic;
		public NewPic middlePic;
		public NewPic rightPic;

		public PhotoRow(NewPic leftPic, NewPic middlePic, NewPic rightPic) {
			this.leftPic = leftPic;
			this.middlePic = middlePic;
			this.rightPic = rightPic;
		}
	}

	public class PhotoRowAdapter extends ArrayAdapter<PhotoRow> {
		public PhotoRowAdapter(Context context) {
			// Resource id 0 is passed to the parent because getView inflates photo_table itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given, so bindRow has to reset everything it may have
			// set for an earlier row, which is why empty slots are cleared.
			View view = null;
			if (convertView == null)
				view = LayoutInflater.from(context).inflate(
						R.layout.photo_table, null);
			else
				view = convertView;
			bindRow(view, getItem(position).leftPic, getItem(position).middlePic, getItem(position).rightPic);
			return view;
		}
	}
}
