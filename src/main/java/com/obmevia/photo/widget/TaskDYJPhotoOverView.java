/*
 * Shows a task's photos two per row in a pull-to-refresh list, and lets the user vote on a photo
 * or open it. The rows are always rebuilt from the local FinalDb table of DYJPic rows. Network
 * pages are first written into that table by readphoto. A refresh fetches the first page. Loading
 * more asks for the page that starts at the field begin, and readphoto can move that offset to the
 * server's "begin" value. Opening a photo and asking the screen to update are done by posting
 * Messages to the handler of the hosting TaskDYJActivity, so the context passed in must be that
 * activity.
 */
package com.obmevia.photo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskDYJActivity;
import com.obmevia.photo.model.DYJPic;
import com.obmevia.photo.util.FinalHttpUtils;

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

/**
 * Builds a two-column photo list for one task from the FinalDb cache. The bitmap loader and width
 * are static, so each new instance replaces them for every existing one.
 */
public class TaskDYJPhotoOverView {

	private Context thecontext;
	private static FinalBitmap fb;
	/**
	 * Task id used in every request URL and every cache query. It is fixed by the constructor.
	 */
	private int taskid = 0;
	/**
	 * Row position of the row whose image was last tapped. showphotopage sends it in its Bundle.
	 */
	private int curPosition;
	/**
	 * Offset substituted for b= when more photos are requested. It starts as the number of photos
	 * shown from the cache, and readphoto overwrites it when the response carries "begin".
	 */
	private int begin = 0;
	/**
	 * When this is 1, the first cached photo (lowest id) is left out of every rebuild of the list.
	 */
	private int needRemoveFirst = 0;
	private PhotoApplication app =null;
	/**
	 * Photo cell size in pixels, from which setpicinfor derives the cell's width and height. It is
	 * static, so it is shared by every instance.
	 */
	private static int wvheight = 0;
	private String picurl;
	public PSampleAdapter adapter;
	public TaskDYJPhotoOverView(Context context,PhotoApplication ap,int wvh,int tid,int pNeedRemoveFirst){
		thecontext =context;
		app=ap;
		wvheight= wvh;
		//初始化图像创建模块
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		fb.configLoadfailImage(R.drawable.defaultpng);
		taskid=tid;
		// onLoadMore rebuilds this URL from the template before each request, so the value set
		// here is replaced before it is sent.
		picurl ="https://www.photoapp.example/app/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The pattern holds no regex metacharacters, so it matches literally. With taskid 42 the
		// URL gets "t=42".
		picurl= picurl.replaceAll("t=TASK_ID", "t="+taskid);
		needRemoveFirst =pNeedRemoveFirst;
	}
	
	/**
	 * 创建双拼照片显示列表
	 */
	public RefreshListView createListForTwoPhoto(RefreshListView mlist){
		final RefreshListView list =mlist;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
				ViewGroup.LayoutParams.MATCH_PARENT);// 高度
		list.setLayoutParams(linearParams); 
		// Cached photos of this task, in ascending id order.
		List<DYJPic> plist = this.getTaskSoldPic();
		
		if(needRemoveFirst==1&&plist.size()>0){
			plist.remove(0);
		}
		
		// Counts only what will be shown. Five cached photos with needRemoveFirst 1 give begin 4.
		begin = plist.size();
		adapter = new PSampleAdapter(thecontext);
		list.setAdapter(adapter);
		list.setDivider(null);
		adapter.clear();
		if(plist.size()==0){
		}
		// Rows are filled left then right. For 5 photos, ceil(2.5) gives 3 rows, and the third row
		// has a null p2, which setpicinfor hides.
		int rows = (int) Math.ceil(plist.size()/2.0);
		for(int i = 0;i<rows;i++){
			DYJPic pp1 =null,pp2 =null;
			if(i*2<plist.size()){pp1=plist.get(i*2);}
			if(i*2+1<plist.size()){pp2=plist.get(i*2+1);}
			adapter.add(new PSampleItem(pp1,pp2));
		}
		
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object fetchData() {
				// The first page is built from a fresh template, whatever offset more() has
				// reached, and changeurl runs on it once.
				String url ="https://www.photoapp.example/app/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				url= url.replaceAll("t=TASK_ID", "t="+taskid);
				url = app.changeurl(url);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(url, new AjaxCallBack<Object>() {
					public void onStart(){}
					public void onLoading(long count,long current){}
					@Override
					public void onSuccess(Object t){
						// Start 0 gives the first page ranks 1, 2, 3 and so on.
						readphoto((String)t,0);
						list.refreshdone();
						// Asks the activity to update through message 8. This runs after
						// refreshdone.
						updateAllList();
					}
					@Override
					public void onFailure(Throwable t,int errorNo, String strMsg) {	
						list.refreshFailed();
					}
				});
				return null;
			}
			/**
			 *刷新完成
			 */
			@Override
			public void onDataFetched(Object obj) {
				// The whole adapter is rebuilt from the cache, not appended to, so rows from
				// earlier pages stay in order by id.
				adapter.clear();
				List<DYJPic> plist = getTaskSoldPic();;
				if(needRemoveFirst==1&&plist.size()>0){
					plist.remove(0);
				}
				int rows = (int) Math.ceil(plist.size()/2.0);
				for(int i = 0;i<rows;i++){
					DYJPic pp1 =null,pp2 =null;
					if(i*2<plist.size()){pp1=plist.get(i*2);}
					if(i*2+1<plist.size()){pp2=plist.get(i*2+1);}
					adapter.add(new PSampleItem(pp1,pp2));
				}
				adapter.notifyDataSetChanged();

				list.finishFootView();
				// The header is added only once, and only when there are at least two rows.
				// Selecting position 1 then scrolls just past it.
				if(rows>=2&&list.getHeaderViewsCount()==0){
					list.addHeader();
					list.setSelection(1);
				}
			}			
			@Override
			public void onLoadMore() {
				picurl ="https://www.photoapp.example/app/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				picurl= picurl.replaceAll("t=TASK_ID", "t="+taskid);
				// With begin 16 the request asks from b=16. Only the literal "b=0" of the template
				// is replaced.
				picurl= picurl.replaceAll("b=0","b="+begin);
				picurl = app.changeurl(picurl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(picurl, new AjaxCallBack<Object>() {
					public void onStart() {}
					public void onLoading(long count,long current){}
					@Override
					public void onSuccess(Object t){
						// begin is read when the response arrives, so ranks continue from the
						// requested offset. readphoto may then move begin on to the server's
						// value.
						readphoto((String)t,begin);
						// Called directly to rebuild the rows and close the footer, the same path
						// a refresh takes.
						onDataFetched(null);
					}
					@Override
					public void onFailure(Throwable t,int errorNo, String strMsg) {
						// On failure only the footer is closed. The rows and begin stay unchanged.
						list.finishFootView();
					}
				});
			}
		});
		list.setSelection(1);
		return list;
	}	
	
	public void setpicinfor(final PSampleAdapter.ViewHolder holder,DYJPic p1,DYJPic p2){
		ViewGroup.LayoutParams linearParams = holder.rl1.getLayoutParams(); 
		// With wvheight 500 and density 2, the width is 500 - 18 = 482, the height is 570 and the
		// mask height is 70 (500*7/50).
		linearParams.width = wvheight-dip2px(9);// 宽度
		linearParams.height = (wvheight*57)/50;
		holder.rl1.setLayoutParams(linearParams); 
		// Both cells share one LayoutParams object, so the left and right cells always get the
		// same size.
		holder.rl2.setLayoutParams(linearParams); 
		linearParams = holder.ll1.getLayoutParams(); 
		linearParams.height = wvheight*7/50;
		holder.ll1.setLayoutParams(linearParams);
		holder.ll2.setLayoutParams(linearParams); 
		//设置图像
		if(p1!=null){
			holder.miv1.setVisibility(View.VISIBLE);
			fb.display(holder.miv1,"http://oss.aliyuncs.com/photo-pics/"+p1.getThumbnail());
			// Only ranks 1 to 3 get a badge. Any other rank hides it, which clears a badge left on
			// a recycled row.
			if(p1.getRankid()==1){
				holder.rank1.setVisibility(View.VISIBLE);
				holder.rank1.setImageResource(R.drawable.rank_no1);
			}else if(p1.getRankid()==2){
				holder.rank1.setVisibility(View.VISIBLE);
				holder.rank1.setImageResource(R.drawable.rank_no2);
			}else if(p1.getRankid()==3){
				holder.rank1.setVisibility(View.VISIBLE);
				holder.rank1.setImageResource(R.drawable.rank_no3);
			}else{
				holder.rank1.setVisibility(View.GONE);
			}
			
			
			holder.ll1.setVisibility(View.VISIBLE);
			holder.ID1.setText("ID: "+p1.getPhotoid());
			holder.num1.setText(""+p1.getTicket());
			// Held in a final local so the listeners below vote on or open this photo, not
			// whatever the recycled holder shows later.
			final int photoid = p1.getPhotoid();
			//投票动作添加
			holder.vote1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					int userid=app.getuserid();
					new UserMan(thecontext,app);
					// A user id of 0 opens the login screen instead of voting. The cast needs the
					// context to be an Activity.
					if(userid==0){
						Intent loginIntent = new Intent(thecontext,LoginActivity.class);
						thecontext.startActivity(loginIntent);
						((Activity) thecontext).overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
					}else{
						// Flag 1 makes vote update the left count.
						vote(holder,photoid,1);
					}
				}
			});
			//图像点击动作添加
			holder.miv1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// holder.id is the position set by the last getView that bound this recycled
					// row.
					curPosition = holder.id;
					showphotopage(photoid,1);
				}
			});
			holder.ID1.setVisibility(View.VISIBLE);
		}else{
			// An empty left cell hides its image, mask and id.
			holder.ID1.setVisibility(View.GONE);
			holder.miv1.setVisibility(View.GONE);
			holder.ll1.setVisibility(View.GONE);
		}
		//判断两个图片
		if(p2!=null){
			holder.miv2.setVisibility(View.VISIBLE);
			fb.display(holder.miv2,"http://oss.aliyuncs.com/photo-pics/"+p2.getThumbnail());
			if(p2.getRankid()==1){
				holder.rank2.setVisibility(View.VISIBLE);
				holder.rank2.setImageResource(R.drawable.rank_no1);
			}else if(p2.getRankid()==2){
				holder.rank2.setVisibility(View.VISIBLE);
				holder.rank2.setImageResource(R.drawable.rank_no2);
			}else if(p2.getRankid()==3){
				holder.rank2.setVisibility(View.VISIBLE);
				holder.rank2.setImageResource(R.drawable.rank_no3);
			}else{
				holder.rank2.setVisibility(View.GONE);
			}
			holder.ll2.setVisibility(View.VISIBLE);
			holder.ID2.setText("ID: "+p2.getPhotoid());
			holder.num2.setText(""+p2.getTicket());
			final int photoid = p2.getPhotoid();
			holder.vote2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					int userid=app.getuserid();
					new UserMan(thecontext,app);
					if(userid==0){
						Intent loginIntent = new Intent(thecontext,LoginActivity.class);
						thecontext.startActivity(loginIntent);
						((Activity) thecontext).overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
					}else{
						// Flag 2 makes vote update the right count.
						vote(holder,photoid,2);
					}

				}
			});	
			holder.miv2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					curPosition = holder.id;
					showphotopage(photoid,2);
				}
			});
			holder.ID2.setVisibility(View.VISIBLE);
		}else{
			holder.ID2.setVisibility(View.GONE);
			holder.miv2.setVisibility(View.GONE);
			holder.ll2.setVisibility(View.GONE);
		}
	}	
	
	public void updateAllList(){
		// The context must be a TaskDYJActivity, or the cast throws.
		Handler handler =((TaskDYJActivity)thecontext).handler;
		Message msg = ((TaskDYJActivity)thecontext).handler.obtainMessage();
		msg.what =8;
		handler.sendMessage(msg);
	}
	public void showphotopage(int pid,int flag){
		Handler handler =((TaskDYJActivity)thecontext).handler;
		Message msg = ((TaskDYJActivity)thecontext).handler.obtainMessage();
		// Message 3 carries the task id in obj and the photo id in arg1. Its Bundle holds the row
		// position, the side (1 left, 2 right) and single 1.
		msg.what =3;
		msg.obj = taskid;
		msg.arg1 = pid;
		msg.arg2 = 1;
		Bundle data = new Bundle();
		data.putInt("position", curPosition);
		data.putInt("flag",flag);
		data.putInt("single", 1);
		msg.setData(data);
		handler.sendMessage(msg);
	}	
	
	/**
	 * Saves or updates each photo by photoid, so a photo already cached is overwritten rather than
	 * duplicated. Its rank number is i+1+start, where start is the offset of the page: with start
	 * 16, the third item gets 19. A JSON or cast error ends the loop silently, and rows already
	 * saved stay.
	 */
	public void readphoto(String result,int start){
		FinalDb db = FinalDb.create(thecontext);
		try{
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject infor = (JSONObject) jsonParser.nextValue();
			ArrayList<DYJPic> photolist=new ArrayList<DYJPic>();
			JSONArray jsonitem = infor.getJSONArray("photolist");
			for (int i = 0; i < jsonitem.length(); i++) {
				JSONObject onephoto=(JSONObject)jsonitem.get(i);
			  	DYJPic aphoto =new DYJPic();
			  	aphoto.data(onephoto,taskid,i+1+start);
			  	if(db.findAllByWhere(DYJPic.class, "photoid="+aphoto.getPhotoid()).size()==0){
			  		db.save(aphoto);
			  	}else{
			  		db.update(aphoto, "photoid="+aphoto.getPhotoid());
			  	}
			}
			if(infor.has("begin")){
				// The server can set the next offset itself, and its value replaces whatever start
				// was passed in.
				begin = infor.getInt("begin");
			}
		}catch(JSONException e){}catch(ClassCastException ce){}
	}
	/**
	 * Unlike getTaskSoldPic, this keeps only rows whose stat is 1. Both sort by id.
	 */
	public List<DYJPic> getTaskPic(){
		FinalDb db = FinalDb.create(thecontext);
		List<DYJPic> picList=db.findAllByWhere(DYJPic.class, "stat = 1 and taskid="+taskid,"id");
		return picList;
	}
	public List<DYJPic> getTaskSoldPic(){
		FinalDb db = FinalDb.create(thecontext);
		List<DYJPic> picList=db.findAllByWhere(DYJPic.class, "taskid="+taskid,"id");
		return picList;
	}		
	
	
	
	/**
	 * Shortens str to at most subLength GBK-encoded bytes by removing characters from the end. A
	 * character that GBK encodes as two bytes counts twice, so a limit of 16 keeps at most 8 such
	 * characters. A null str gives "", and so does any exception.
	 */
	private static String subString(String str,int subLength){
		try{
			// Holds the byte limit, because subLength itself is counted down as a character count
			// in the loop.
			int tempSubLength = subLength;//截取字节数
			String subStr = str == null ?"":
				str.substring(0 ,str.length() < subLength? str.length(): subLength);//截取的子串
			int subStrByetsL = subStr.getBytes( "GBK" ).length;//截取子串的字节长度
			while (subStrByetsL > tempSubLength) {
				subLength--;
				// Keeps the end index within the string while the loop cuts it down.
				if(subLength>str.length()){subLength = str.length();}
				subStr = str.substring(0 ,subLength);
				subStrByetsL = subStr.getBytes( "GBK" ).length;
			}
			return subStr;
		}catch(Exception e){
			e.printStackTrace();
			try{
				return "";
			}catch(Exception e1){
			}
		}
		return "";
	}	
	public static String getShortLocation(String loc){
		// Keeps the text before the first "市". "A市B区" gives "A", and text with no "市" is kept
		// whole.
		String[] splocs=loc.split("市");
		loc =splocs[0];
		loc = subString(loc,16);
		return loc;
	}
	
	public int px2dip(float pxValue) {
        float scale = thecontext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dip. 30 px at density 2 gives 15.
        return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * create a SampleAdapter
	 *
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {

		public PSampleAdapter(Context context) {
			// The resource id is 0 because getView inflates each row itself and never uses the
			// ArrayAdapter's default view.
			super(context, 0);		
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new holder is made only for a fresh view, and the tag holds it
			// for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(thecontext).inflate(R.layout.photo_page_dyj_list, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Stored so the image click handlers can report which row was tapped.
			holder.id = position;
			setpicinfor(holder,(getItem(position)).p1,(getItem(position)).p2);
			return convertView;
		}
		public ViewHolder createHolder(View layout) {
			ViewHolder holder = new ViewHolder();
			holder.miv1=(ImageView) layout.findViewById(R.id.photo_list_iv_l);
			holder.miv2=(ImageView) layout.findViewById(R.id.photo_list_iv_r);
			holder.rank1=(ImageView) layout.findViewById(R.id.photo_list_rank_l);
			holder.rank2=(ImageView) layout.findViewById(R.id.photo_list_rank_r);
			holder.vote1=(ImageView) layout.findViewById(R.id.photo_list_vote_l);
			holder.vote2=(ImageView) layout.findViewById(R.id.photo_list_vote_r);
			holder.ID1=(TextView) layout.findViewById(R.id.photo_list_id_l);
			holder.ID2=(TextView) layout.findViewById(R.id.photo_list_id_r);
			holder.num1=(TextView) layout.findViewById(R.id.photo_list_num_l);
			holder.num2=(TextView) layout.findViewById(R.id.photo_list_num_r);
			holder.ll1 = (RelativeLayout)layout.findViewById(R.id.photo_list_mask_l);
			holder.ll2 = (RelativeLayout)layout.findViewById(R.id.photo_list_mask_r);
			holder.rl1 = (RelativeLayout)layout.findViewById(R.id.photo_list_l);
			holder.rl2 = (RelativeLayout)layout.findViewById(R.id.photo_list_r);
			return holder;
		}
		/**
		 * Fields ending in 1 or l are for the left cell, and fields ending in 2 or r for the
		 * right. rl is the cell, ll its mask.
		 */
		class ViewHolder {
			ImageView miv1;
			ImageView miv2;
			ImageView rank1;
			ImageView rank2;
			ImageView vote1;
			ImageView vote2;
			TextView ID1;
			TextView ID2;
			TextView num1;
			TextView num2;
			int id;
			RelativeLayout ll1;
			RelativeLayout ll2;
			RelativeLayout rl1;
			RelativeLayout rl2;
		}				
	}		
    /**
     * One list row. p2 is null when an odd count leaves the last row with one photo.
     */
    private class PSampleItem {
        public DYJPic p1;
        public DYJPic p2;
        public PSampleItem(DYJPic pi1,DYJPic pi2) {
            p1 = pi1;
            p2 = pi2;
        }
    }		
	public void vote(final PSampleAdapter.ViewHolder holder,final int photoid,final int flag){
		String url ="https://www.photoapp.example/app/dyjvote.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The template's t= and s= placeholders take the task id and the photo id.
		url = url.replaceAll("TASK_ID", ""+taskid);
		url = url.replaceAll("PHOTO_ID", ""+photoid);
		url = app.changeurl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t){
				try{
					String restr = (String) t;
					JSONTokener jsonParser = new JSONTokener(restr);
					JSONObject result = (JSONObject) jsonParser.nextValue();
					int stat = -1;
					String vote="0";
					String info="";
					if(result.has("stat")){stat = result.getInt("stat");}
					// stat 0 and 2 only show the server's infor text. stat 1 also records the new
					// count. A missing stat stays -1 and matches no case, so nothing is shown.
					switch(stat){
					case 0:
						if(result.has("infor")){info = result.getString("infor");}
						alert(info);
						break;
					case 1:
						if(result.has("votes")){vote = result.getString("votes");}
						FinalDb db = FinalDb.create(thecontext);
						// The new count is written back to the cache too, so the next rebuild of
						// the list keeps it.
						DYJPic photo = db.findAllByWhere(DYJPic.class,"taskid = "+taskid+" and photoid = "+ photoid).get(0);
						photo.setTicket(Integer.parseInt(vote));
						db.update(photo, "taskid = "+taskid+" and photoid = "+ photoid);
						// The flag from the click handler chooses which side's count label is
						// updated.
						if(flag==1){
							holder.num1.setText(vote);
						}else{
							holder.num2.setText(vote);
						}
						if(result.has("infor")){info = result.getString("infor");}
						alert(info);
						break;
					case 2:
						if(result.has("infor")){info = result.getString("infor");}
						alert(info);
						break;
					}	
				}catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			@Override
			public void onFailure(Throwable t,int errorNo, String strMsg) {
			}
		});
	}	
	
	public void alert(String info){
		AlertDialog.Builder builder = new AlertDialog.Builder(thecontext);
		// The dialog is shown before its window's content is replaced, and the custom layout's
		// button and text are then looked up on that window.
		final AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button ok = (Button)window.findViewById(R.id.alertbtn);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView infor = (TextView) window.findViewById(R.id.alert_text);
		infor.setText(info);
	}	
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public int dip2px(float dpValue) {  
		// Rounds to the nearest pixel. 9 dp at density 1.5 gives 13.5 + 0.5, which is 14.
		final float scale = thecontext.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}
	
	
}
