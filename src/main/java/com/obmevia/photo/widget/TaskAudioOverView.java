/*
 * Shows one task's audio entries in a pull-to-refresh list, backed by a local FinalDb table of
 * NewPic rows. The constructor fills the task id and a sold filter into a request URL template.
 * createListForBigBanner loads the stored rows into an adapter and wires refresh and load-more
 * callbacks: each callback fetches JSON, saves it through readphoto, then reloads the list from
 * the database. Each row's play button drives one shared MediaPlayer, and curPlayPhotoId records
 * which row shows the pause label.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.FinalHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskAudioOverView {
	private RefreshListView list;
	/**
	 * thecontext and app are static, so creating another instance replaces them for every earlier
	 * instance and its adapter too.
	 */
	private static Context thecontext;

	private static PhotoApplication app=null;	
	private static int wvheight=0;
	private FinalBitmap fb;
	private int taskid=0;
	private int sold=0;
	/**
	 * Offset of the next load-more page: the local row count after the first load, then the
	 * server's "begin" value as set by readphoto.
	 */
	private int begin=21;
	/**
	 * The constructor fills TASK_ID and PHOTO_FILTER, onLoadMore rewrites the b=0 offset, and
	 * every request passes the result through app.changeurl first.
	 */
	private String picurl="https://www.photo-app.example/api/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	private PSampleAdapter adapter;
	private int netflag=0;
	private MediaPlayer mPlayer;
	/**
	 * Photo id of the row that is playing, or 0 when none; getView reads it so a recycled row gets
	 * the right label.
	 */
	private int curPlayPhotoId;
	private View noneContentView;
	/**
	 * True when the first load had fewer than 8 rows and the pull-down header was removed, so
	 * onDataFetched knows to add it back.
	 */
	private boolean headRemoved=false;

	public TaskAudioOverView(Context c, PhotoApplication app0,int wh,int tid,int tsold,int netf) {
		thecontext=c;
		app=app0;
		wvheight=wh;
		fb = FinalBitmap.create(thecontext);//初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.defaultpng);
		fb.configLoadfailImage(R.drawable.defaultpng);	
		taskid=tid;
		// For example, tid 42 turns "&t=TASK_ID" into "&t=42".
		picurl=picurl.replaceAll("&t=TASK_ID", "&t="+taskid);
		sold=tsold;
		// The same sold flag later chooses getTaskSoldPic over getTaskPic, so the server filter
		// and the local query match.
		if(sold==0)
			picurl=picurl.replaceAll("PHOTO_FILTER", "0");
		else
			picurl=picurl.replaceAll("PHOTO_FILTER", "2");

		// A netflag of 0 makes the empty-list message report a poor network instead of "no
		// photos".
		netflag=netf;

	}
	


	/**
	 * Builds the list, with top as an optional header, and fills it from the database. Network
	 * loads only run when the user refreshes or scrolls to the end.
	 */
	public RefreshListView  createListForBigBanner(View top) {	

		list =new RefreshListView(thecontext);
		if(top!=null)
		list.addHeaderView(top);

		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(pm);

		List<NewPic> plist;
		if(sold==0)
			plist=getTaskPic();
		else
			plist=getTaskSoldPic();
		// With 12 stored rows, the first load-more asks for "&b=12".
		begin=plist.size();
		// With nothing stored, a placeholder header shows the empty message; onDataFetched removes
		// it once rows arrive.
		if(plist.size()==0){
			FrameLayout fl=(FrameLayout)LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(fl);
			noneContentView=fl;
			TextView tt=(TextView)fl.findViewById(R.id.none_content_title);
			if(netflag==0)
				tt.setText("网络不给力。");
			else{
				if(sold==0)
					tt.setText("这个任务还没有照片。");	
				else
					tt.setText("这个任务还没有成交的照片。");}
		}
		adapter=new PSampleAdapter(thecontext);
		list.setAdapter(adapter); 
		list.setDivider(null);	
		adapter.clear();
		if(plist.size()==0){
			list.removeFooter();
		
		}
		int rows=plist.size();
		// With only 5 rows, pulling and paging are switched off by removing the header and
		// finishing the footer.
		headRemoved=rows<8;
		if(rows<8){
			list.removeHeader();
			list.finishFootView();
		
		}	
		
		for (int i=0;i<rows;i++)
		{				
			NewPic photo=plist.get(i);
			adapter.add(new PSampleItem(photo)); 						
		}
		// fetchData returns null before the reply arrives. The reply is written to the database by
		// readphoto before refreshdone is called.
		list.setOnRefreshListener(new RefreshListView.RefreshListener(){
			@Override
			public Object fetchData() {

				String nurl=picurl;
				nurl=app.changeurl(nurl);
				FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(nurl, new AjaxCallBack<Object>() {

					@Override                    
					public void onLoading(long count, long current) {

					}            

					@Override                                    
					public void onSuccess(Object t) {
						readphoto( (String) t,0);
						list.refreshdone();	
					}            
					@Override                    
					public void onStart() {                        
					}            
					@Override                    
					public void onFailure(Throwable t, int errorNo,                            
							String strMsg) {
						list.refreshFailed();
					}
				});

				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				// The adapter is rebuilt from the database, not from the reply, so it shows every
				// row saved so far, ordered by id.
				adapter.clear();
				List<NewPic> plist;
				if(sold==0)
					plist=getTaskPic();
				else
					plist=getTaskSoldPic();
				int rows=plist.size();

				for (int i=0;i<rows;i++)
				{				
					NewPic photo=plist.get(i);
					adapter.add(new PSampleItem(photo)); 						
				}			
				adapter.notifyDataSetChanged();
				list.finishFootView();
				if(rows>0&&noneContentView!=null){
					list.removeHeaderView(noneContentView);
					noneContentView=null;
				}
				// The headRemoved flag keeps the head view from being added twice.
				if(rows>=8&&headRemoved){
					// addHeader adds only to a list without headers, so top comes off first and
					// goes back after it.
					list.removeHeaderView(top);
					list.addHeader();
					if(top!=null)
						list.addHeaderView(top);
					headRemoved=false;
					list.setSelection(1);
				}


			}
			@Override
			public void onLoadMore() {

				String nurl=picurl;			
				// With begin 21 the request carries "&b=21".
				nurl=nurl.replaceAll("&b=0", "&b="+begin);

				nurl=app.changeurl(nurl);
				FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(nurl, new AjaxCallBack<Object>() {

					@Override                    
					public void onLoading(long count, long current) {

					}            

					@Override                                    
					public void onSuccess(Object t) {
						readphoto( (String) t,0);
						// After the new page is saved, onDataFetched is called directly to redraw
						// the whole list.
						onDataFetched(null);
					}            
					@Override                    
					public void onStart() {                        
					}            
					@Override                    
					public void onFailure(Throwable t, int errorNo,                            
							String strMsg) {
						// On failure only the footer is closed. begin is unchanged, so the next
						// load-more asks for the same offset.
						list.finishFootView();
					}                
				});			

			}
		});	

		list.setSelection(1);
		return list;
	}	



	/**
	 * Binds one row and runs on every getView, recycled views included, so both click listeners
	 * are replaced each time.
	 */
	public void setpicinfor(final PSampleAdapter.ViewHolder holder,final NewPic pic){

		if(pic!=null){  

			fb.display(holder.photoRowHeader, "http://www.photo-site.example/"+pic.getHeader());

			// The click handler casts this tag back to Integer, which becomes the "uid" extra for
			// SpaceActivity.
			holder.photoRowHeader.setTag(pic.getOwner());
			holder.photoRowHeader.setOnClickListener(new View.OnClickListener() 
			{                            
				@Override                            
				public void onClick(View v)  { 
					Intent intent=new Intent();
					intent.setClass(thecontext, SpaceActivity.class);
					intent.putExtra("uid", (Integer)v.getTag());
					intent.putExtra("flag", 1);
					thecontext.startActivity(intent);
				}                        
			});
			holder.photoRowLocation.setText(pic.getLocation());

			// The width field holds the clip length in milliseconds, shown as whole seconds.
			holder.photoRowDuration.setText(durationFormat(pic.getWidth()));

			// The landscape field holds the audio file name, which startPlaying appends to the
			// storage base URL.
			final String path = pic.getLandscape();

			// A recycled view may still carry another row's label, so the label is set from
			// curPlayPhotoId every time.
			if(curPlayPhotoId != pic.getPhotoid()){
				holder.photoRowPlay.setText("播放");
			}else{
				holder.photoRowPlay.setText("暂停");
			}
			
			holder.photoRowPlay.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// The button text doubles as the row's play state.
					if(holder.photoRowPlay.getText().equals("播放")){
						curPlayPhotoId = pic.getPhotoid();
						// Every visible label is reset to play before this row switches to pause,
						// so at most one visible row shows pause.
						updateProgressPartly();
						holder.photoRowPlay.setText("暂停");
						playAudio(holder, path, true);
					}else{
						curPlayPhotoId = 0;
						holder.photoRowPlay.setText("播放");
						playAudio(holder, path, false);
					}
				}
			});

		}
	}
	
	// Resets the play button label of every visible row
	private void updateProgressPartly(){
		int firstVisiblePosition = list.getFirstVisiblePosition();
		int lastVisiblePosition = list.getLastVisiblePosition();
		
		// The loop covers last minus first plus one children: first 3 and last 9 give children 0
		// to 6. Header views carry no ViewHolder tag and are skipped.
		for(int i=0;i<=lastVisiblePosition-firstVisiblePosition;i++){
			View view = list.getChildAt(i);
			if(view != null){
				if((view.getTag() instanceof PSampleAdapter.ViewHolder)){
					PSampleAdapter.ViewHolder vh = (PSampleAdapter.ViewHolder)view.getTag();
					vh.photoRowPlay.setText("播放");
				}
				
			}
		}
	}
	
	private void onPlay(final PSampleAdapter.ViewHolder holder, boolean start,String fileName) {
		if (start) {
			startPlaying(holder,fileName);
		} else {
			stopPlaying();
		}
}
	
	private void startPlaying(final PSampleAdapter.ViewHolder holder, String fileName) {
		// A single player serves every row, so starting one row's clip replaces whatever was
		// playing.
		if(mPlayer==null){
			mPlayer = new MediaPlayer();	
		}
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mPlayer) {
				curPlayPhotoId = 0;
				holder.photoRowPlay.setText("播放");
				releasePlayer();
			}
		});
		try {
			
			// reset returns the player to idle, which setDataSource needs even while an earlier
			// clip is playing.
			mPlayer.reset();
			mPlayer.setDataSource("http://oss.aliyuncs.com/photo-bucket/"+fileName);
			// prepareAsync() returns at once; playback starts when the stream is ready.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so the completion listener is not
					// called as well.
					curPlayPhotoId = 0;
					holder.photoRowPlay.setText("播放");
					releasePlayer();
					return true;
				}
			});
			mPlayer.prepareAsync();
			
		} catch (IOException e) {
			// Reached when setDataSource fails. The row goes back to the play state, just as it
			// does on completion or a playback error.
			Log.e("LOG_TAG", "Play prepare() failed");
			curPlayPhotoId = 0;
			holder.photoRowPlay.setText("播放");
			releasePlayer();
		}
	}
	
	private void stopPlaying() {
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

		}
	}

	/**
	 * Unlike stopPlaying, this releases without calling stop. The completion, error and
	 * failed-setup paths use it.
	 */
	public void releasePlayer() {
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	private void playAudio(final PSampleAdapter.ViewHolder holder,String audiopath,
			boolean isPreview) {
		onPlay(holder,isPreview,audiopath);
	}

	
	
	private String durationFormat(int millsecond){
		// Rounds up to whole seconds: 1500 gives 2, 2000 gives 2, 0 gives 0.
		int d = (millsecond % 1000 == 0 ? millsecond / 1000 : millsecond / 1000 + 1);
		return "" + d;
	}
	
	/**
	 * Reads the server's next offset into begin, then stores each photo in the concernlist of the
	 * first tasklist entry, tagged with this task's id.
	 */
	public void readphoto(String result,int log){


		FinalDb db = FinalDb.create(thecontext);

		JSONTokener jsonParser;
		try {		

			jsonParser = new JSONTokener(result);

			JSONObject infor=(JSONObject)jsonParser.nextValue();
			begin=infor.getInt("begin");
			List<String> topinf = new ArrayList<String>();	

			JSONArray tlist=infor.getJSONArray("tasklist");
			if(tlist.length()>0){	
				JSONArray photolist=((JSONObject)tlist.get(0)).getJSONArray("concernlist");

				for(int i=0;i<photolist.length();i++){

					JSONObject onephoto=(JSONObject)photolist.get(i);

					NewPic aphoto=new NewPic();
					aphoto.data(onephoto,taskid);

					// Insert-or-update keyed on photoid, so a refresh over the same range does not
					// duplicate rows.
					if(db.findAllByWhere(NewPic.class,"photoid="+aphoto.getPhotoid()).size()==0)
						db.save(aphoto);
					else
						db.update(aphoto,"photoid="+aphoto.getPhotoid());				


				}

			}
		} catch (JSONException | ClassCastException e) {
		}		
	}

	public List<NewPic> getTaskPic(){

		FinalDb db = FinalDb.create(thecontext);
		// Ordered by the id column, so rows appear in the order they were first saved.
		List<NewPic> pminlist =db.findAllByWhere(NewPic.class, "taskid="+taskid,"id");
		return pminlist;

	}
	
	public List<NewPic> getTaskSoldPic(){

		FinalDb db = FinalDb.create(thecontext);
		// Only rows with sold above zero, for the sold view.
		List<NewPic> pminlist =db.findAllByWhere(NewPic.class, "sold>0 and taskid="+taskid,"id");
		return pminlist;

	}

	// Cuts the string so that its GBK encoding is at most subLength bytes
	private String subString(String str, int subLength) {
		try {
			String s;
			if (str == null) {
				s = ""; 
			} else {
				// tempSubLength keeps the byte limit while subLength drops one character per pass.
				// With a limit of 16 and ten 2-byte GBK characters, the cut goes from 20 bytes
				// down to 8 characters, which is 16 bytes.
				int tempSubLength = subLength; 
				s = str.substring(0, str.length() < subLength ? str.length()
						: subLength);
				int subByetsLength = s.getBytes("GBK").length;
				while (subByetsLength > tempSubLength) {
					--subLength;
					s = str.substring(0, subLength > str.length() ? str
							.length() : subLength);
					subByetsLength = s.getBytes("GBK").length;
				}

			}
			return s;

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Keeps the text before the first "市" and trims it to 16 GBK bytes.
	 */
	public String getShortLocation(String loc){

		String[] para=loc.split("市");
		loc=subString(para[0],16);
		return loc;

	}





	public class PSampleAdapter extends ArrayAdapter<PSampleItem>{	
		public int clickPosition=-1;
		public PSampleAdapter(Context context) {
			super(context, 0);		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;		
			// A new row is inflated only when there is no view to recycle. Its holder is stored as
			// the tag, which lets updateProgressPartly find the play button.
			if (convertView == null) {
				convertView = LayoutInflater.from(thecontext)
						.inflate(R.layout.audio_table, null);
				holder = createHolder(convertView,app.menuindex);            
				convertView.setTag(holder);            
			} else {
				holder=(ViewHolder)convertView.getTag();           
			}
			NewPic pic=getItem(position).pic;

			setpicinfor(holder,pic);

			return convertView;
		}

		private ViewHolder createHolder(View layout,int menuIndex) {
			ViewHolder holder = new ViewHolder();
			holder.photoRowHeader = (ImageView)layout.findViewById(R.id.photo_row_header);
			holder.photoRowLocation = (TextView)layout.findViewById(R.id.photo_row_location);
			holder.photoRowDuration = (TextView)layout.findViewById(R.id.photo_row_duration);
			holder.photoRowPlay = (Button)layout.findViewById(R.id.photo_row_play);
			holder.photoRow = (LinearLayout)layout.findViewById(R.id.photo_row);
			return holder;
		}

	

		class ViewHolder {
			ImageView photoRowHeader;
			TextView photoRowLocation;
			TextView photoRowDuration;		
			Button photoRowPlay;
			LinearLayout photoRow;
		}
	}
	

	/**
	 * Wraps a NewPic as the adapter's item type.
	 */
	private class PSampleItem {
		public NewPic pic;
		public PSampleItem(NewPic photo) {
			this.pic = photo;
		}
	}
	


	
	
	

	public int px2dip(float pxValue) {
		// Rounds to the nearest whole number: at density 2, 45px gives 22.5 plus 0.5, so 23.
		final float scale = thecontext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public int dip2px(float dpValue) {
		// At density 1.5, 10dp gives 15 plus 0.5, which truncates to 15.
		final float scale = thecontext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	



}
