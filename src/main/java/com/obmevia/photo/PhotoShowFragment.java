/*
 * Shows a swipeable gallery of the pictures passed in the fragment arguments, starting at a given
 * photo id. Selecting an item fills overlay panels with price, age in days, location and praise
 * count, and loads the full image into that item through FinalBitmap; tapping an item toggles the
 * panels. Tapping the praise count sends a praise request; on success the local count goes up and
 * the new value is posted back through a handler. The return button routes back through the host
 * MainActivity's handler according to source, and the share button opens a OnekeyShare dialog for
 * the selected picture.
 */
package com.obmevia.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.ImageFileCache;
import com.obmevia.photo.util.ImageMemoryCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 图片查看
 */
public class PhotoShowFragment extends Fragment {
	private int photoid;
	private ImageButton showphotopagebtn = null;
	private Button sharebtn = null;
	private FinalBitmap fb;
	private RelativeLayout pinfor = null;
	private RelativeLayout ptitle = null;
	private List<Pic> plist = new ArrayList<Pic>();
	private Gallery gallery = null;
	/**
	 * Chooses where the return button goes back to; it is read from argument index 2, and only 0,
	 * 1 and 3 have an effect.
	 */
	public int source = 0;
	public int tagid = 0;
	/**
	 * Index of the current item: first set by the photo id search in showgallery, then updated on
	 * every selection.
	 */
	private int num = 0;
	private int imagwight;
	private int imagheight;
	private PhotoApplication app = null;
	private ImageFileCache fileCache;
	private ImageMemoryCache memoryCache;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_show, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();   
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
		imagwight = dm.widthPixels;   
		imagheight = dm.heightPixels;   
		app = (PhotoApplication)getActivity().getApplication();
		fb = FinalBitmap.create(getActivity());
		memoryCache = new ImageMemoryCache(getActivity());
		fileCache = new ImageFileCache();
		// The arguments hold one list in fixed order: index 0 the picture list, 1 the starting
		// photo id, 2 the source, 3 the tag id. Any other order fails here with a
		// ClassCastException.
		ArrayList list = this.getArguments().getParcelableArrayList("list");
		plist = (List) list.get(0);
		photoid = (Integer) list.get(1);
		source = (Integer) list.get(2);
		tagid = (Integer) list.get(3);
		// Views are looked up on the activity rather than on the inflated view, so this must run
		// after the layout is attached.
		showphotopagebtn = (ImageButton) this.getActivity().findViewById(R.id.return_btn1);
		showphotopagebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
				// Source 0 goes back with the tag id. Source 1 looks the tag id up as a task and
				// sends that task with arg1 set to 2. Source 3 goes back with no payload. For any
				// other source the obtained message is never sent, so the button does nothing.
				if(source == 0){
					msg.what = MainActivity.SHOWPHOTOPAGE;
					msg.obj = tagid;
					((MainActivity)getActivity()).handler.sendMessage(msg);
				}
				if(source == 1){
					msg.what = 9;
					NewTask tt = app.getTaskDb().getTaskByTaskid(tagid);
					msg.obj = tt;
					msg.arg1 = 2;
					((MainActivity)getActivity()).handler.sendMessage(msg);
				}
				if(source == 3){
					msg.what = MainActivity.RETURNMYPHOTO;
					((MainActivity)getActivity()).handler.sendMessage(msg);
				}
			}
			
		});
		sharebtn = (Button) this.getActivity().findViewById(R.id.photo_share_btn);
		sharebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sharepic();
			}
			
		});
		pinfor = (RelativeLayout) this.getActivity().findViewById(R.id.gallery_photo_infor);
		ptitle = (RelativeLayout) this.getActivity().findViewById(R.id.gallery_photo_title);
		// The gallery is built and its starting item selected before the footer progress bar is
		// hidden.
		showgallery();
		progressBar(false);
	}
	
	public void showgallery(){
		gallery = (Gallery)this.getActivity().findViewById(R.id.gallery1);
		gallery.setAdapter(new ImageAdapter(this.getActivity()));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				pinfor.setVisibility(View.VISIBLE);
				ptitle.setVisibility(View.VISIBLE);
				TextView priceView = (TextView) getActivity().findViewById(R.id.photo_price);
				priceView.setText("￥"+plist.get(position).getPrice());
				TextView timeView = (TextView) getActivity().findViewById(R.id.photo_show_time);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				Date d1;
				Date d2;
				// Stays 0 when the time string cannot be parsed, so the label then reads zero
				// days.
				long days = 0;
				try {
					d1 = df.parse(plist.get(position).getTime());
					d2 = new Date();
					// Whole days by integer division: a picture taken 36 hours ago gives 129600000
					// / 86400000 = 1.
					days = (d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				timeView.setText(days + "天前");
				TextView locationView = (TextView) getActivity().findViewById(R.id.photo_show_location);
				String str = plist.get(position).getLocation();
				// these full addresses are shown as the city only
				if(str.equals("示例市示例区甲路"))
					str = "北京市";
				if(str.equals("示例市示例区乙路"))
					str = "北京市";
				locationView.setText(str);
				TextView praiseView = (TextView) getActivity().findViewById(R.id.photo_show_praise);
				praiseView.setText(plist.get(position).getPraise()+"");
				TextView ptv = (TextView) getActivity().findViewById(R.id.photo_show_praise);
				// The photo id is stored on the view so the click handler sends the id of
				// whichever item was last selected.
				ptv.setTag(plist.get(position).getPhotoid());
				ptv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int pid = (Integer) v.getTag();
						zanPic(pid);
					}					
				});
				num = position;
				// Only the selected item gets its full image, fetched from the site base plus the
				// picture's original path; other items stay as the adapter made them.
				fb.display(v,"http://www.photo-bounty.example/"+plist.get(position).getOriginal());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each tap flips both panels together between shown and gone.
				if(pinfor.getVisibility() == View.GONE){
					pinfor.setVisibility(View.VISIBLE);
					ptitle.setVisibility(View.VISIBLE);
				}else{
					pinfor.setVisibility(View.GONE);
					ptitle.setVisibility(View.GONE);
				}
			}
			
		});
		// Finds the index of the requested photo. If none matches, num keeps its earlier value,
		// which is 0 on first show.
		for(int i=0; i<plist.size(); i++){
			if(photoid == plist.get(i).getPhotoid()){
				num = i;
				break;
			}
		}
		// Selecting the item triggers onItemSelected, which fills the panels and loads the image
		// for the starting picture.
		gallery.setSelection(num);
	}
	/**
	 * Supplies one view per picture and uses the position itself as both item and id; no image is
	 * ever set here.
	 */
	public class ImageAdapter extends BaseAdapter {
		   private Context mContext;
           public ImageAdapter(Context context) {
		      mContext = context;
		   }
           @Override
		   public int getCount() {
		      return plist.size();
		   }
           @Override
		   public Object getItem(int position) {
		      return position;
		   }
           @Override
		   public long getItemId(int position) {
		      return position;
		   }
           @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
			   View view;
			   // New views are empty full-size ImageViews fitted to the center and tagged with a
			   // Bundle holding the position they were first made for. Recycled views come back
			   // unchanged, tag included.
			   if (convertView == null) {
				   ImageView imageView = new ImageView(mContext);
				   view = imageView;
				   imageView.setAdjustViewBounds(true);
				   imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				   Bundle bundle = new Bundle();
				   bundle.putInt("id", position);
				   imageView.setTag(bundle);
				   imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			   } else {
				   view = convertView;
			   }
			   return view;
		   }
	}
	/**
	 * Returns a filtered copy scaled four times in each direction, so a 100 x 50 bitmap becomes
	 * 400 x 200.
	 */
	private static Bitmap bigBp(Bitmap bitmap) {
    	Matrix matrix = new Matrix(); 
    	matrix.postScale(4, 4);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
	
	/**
	 * Shows the footer progress bar for true and hides it for false.
	 */
	private void progressBar(Boolean flag){
    	ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.refresh_list_footer_progressbar);
    	if(flag){
    		bar.setVisibility(View.VISIBLE);
    	}else{
    		bar.setVisibility(View.GONE);
    	}
    }
	
    /**
     * Handler bound to the thread that creates the fragment. Message 1 sets the praise label to
     * msg.obj, so praise results from the request callback reach the view through this thread.
     */
    private Handler mHandler = new Handler() {  
		  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                 case 1:
                	 TextView ptv = (TextView) getActivity().findViewById(R.id.photo_show_praise);
     				 ptv.setText(""+msg.obj);
                     break;
            }  
        }
    };
    
    private void zanPic(int pid){
    	// Only PHOTO_ID is filled in here; the other placeholders pass unchanged into
    	// app.changeurl.
    	String url= "http://www.photo-bounty.example/fr.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("PHOTO_ID", pid+"");
		url = app.changeurl(url);
		final int thepid = pid;
		FinalHttp fh = new FinalHttp();
		// The request carries the application's cookie string so the server sees the current
		// session.
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack(){
			@Override
			public void onSuccess(Object t) {
				// A body of exactly "0" counts as success: the matching picture's praise rises by
				// one, e.g. 5 to 6. The label is refreshed only if that picture is still the
				// selected one. Any other body changes nothing.
				if(((String)t).equals("0")){
					for(int i=0; i<plist.size(); i++){
						if(thepid == plist.get(i).getPhotoid()){
							int praise = plist.get(i).getPraise();
							plist.get(i).setPraise(praise+1);
							if(gallery != null){
								int pos = gallery.getSelectedItemPosition();
								if(pos == i){
									Message msg = mHandler.obtainMessage();  
									msg.what = 1;  
									msg.obj = praise+1;  
									mHandler.sendMessage(msg);
									break;
								}
							}
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
    }
    
    public void sharepic(){
    	
    	// getSelectedItemPosition is negative when nothing is selected, which leaves currentpic
    	// null, so no dialog opens.
    	Pic currentpic = null;
    	if(gallery.getSelectedItemPosition()>=0)
    		currentpic = plist.get(gallery.getSelectedItemPosition());
		if(currentpic!=null){
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.applogo9, getString(R.string.app_name));
			oks.setAddress("");
			// An empty price chooses a title and text without an amount.
			if(!currentpic.getPrice().equals("")){
				oks.setTitle("拍了张照片，在 '茄子悬赏' 获得"+currentpic.getPrice()+"元");
			}else{
				oks.setTitle("在 '茄子悬赏'拍了张照片");
			}
			oks.setTitleUrl("http://www.photo-bounty.example");
			if(!currentpic.getPrice().equals("")){
				oks.setText("拍了张照片, ，在 '茄子悬赏' 获得"+currentpic.getPrice()+"元, 来自茄子悬赏 www.photo-bounty.example");
			}else{
				oks.setText("在 '茄子悬赏'拍了张照片, 来自茄子悬赏 www.photo-bounty.example");
			}
			// The shared image is the picture's original on the site; the venue and coordinates
			// below are fixed values.
			oks.setImageUrl("http://www.photo-bounty.example/"+currentpic.getOriginal());
			oks.setUrl("http://www.photo-bounty.example");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.photo-bounty.example");
			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122620f);
			oks.setLongitude(113.372340f);
			oks.setSilent(false);
			oks.show(getActivity());
		}
    }
}
