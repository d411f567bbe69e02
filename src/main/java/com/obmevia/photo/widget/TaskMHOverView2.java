/*
 * Builds pull-to-refresh photo lists for one task, either as rows of three square thumbnails or as
 * one full-width banner per photo. Each builder first fills the adapter from photos cached in the
 * local FinalDb table for mTaskid. It then installs a listener. Refresh deletes that task's cached
 * photos and stores the first page fetched from mUrl. Load-more fetches the page starting at
 * begin, upserts it and rebuilds the adapter from the database. The fields list, mAdapter, begin
 * and isBigBanner are shared by the builders, the adapter and the callbacks, so the most recent
 * builder call owns them; thumbnail taps are reported through mHandler.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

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

public class TaskMHOverView2 {
  private RefreshListView list;

  private PhotoApplication app;

  private Context         mContext;

  /**
   * Every database query and delete here filters on taskid equal to this value, and readphoto
   * passes it to each parsed photo.
   */
  private int             mTaskid;

  /**
   * Receives the message sent by showphotopage when a grid tile is tapped.
   */
  private Handler         mHandler;

  /**
   * Chooses the layout and binding for both getView and createHolder, and is read when rows are
   * inflated, so it must be set before the list shows rows. Only the banner builders set it,
   * always to true, and no method here clears it.
   */
  private boolean         isBigBanner=false;
  
  private int             dcount;
  
  /**
   * Base request URL. Refresh sends it as is, after app.changeurl; load-more first replaces its
   * literal "&b=0" with the current begin offset.
   */
  private String mUrl;
  
  /**
   * Paging offset: set to the cached photo count when a list is built, then overwritten by the
   * begin value of each parsed response.
   */
  private int begin;

  public TaskMHOverView2(Context c, PhotoApplication app, String url, int tid,
      Handler h) {
    mContext = c;
    mUrl=url;

    this.app = app;
    mTaskid = tid;
    mHandler = h;
  }

  /**
   * One adapter row: three photos for the grid layout, or only p1 for the banner layout; missing
   * grid slots stay null.
   */
  private class PSampleItem {

    public NewPic p1;

    public NewPic p2;

    public NewPic p3;

    public PSampleItem(NewPic pi1) {
      this.p1 = pi1;
    }

    public PSampleItem(NewPic pp1, NewPic pp2, NewPic pp3) {
      this.p1 = pp1;
      this.p2 = pp2;
      this.p3 = pp3;
    }

  }

  public class PSampleAdapter extends ArrayAdapter<PSampleItem> {

    public PSampleAdapter(Context context) {
      super(context, 0);
    }

    /**
     * Inflates the layout that matches isBigBanner only when no recycled view is offered, caching
     * the looked-up children in a ViewHolder stored as the view's tag. A recycled view is reused
     * as is, so one adapter must never mix the two modes.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
      	if (isBigBanner) {
          convertView = LayoutInflater.from(mContext).inflate(
              R.layout.photo_table_for_one, null);
			}else {
				 convertView = LayoutInflater.from(mContext).inflate(
		        R.layout.task_pic_infor_list_item2, null);
			}
        holder = createHolder(convertView,0);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      if (isBigBanner) {
      	setpicinfor(holder, getItem(position).p1);
			}else {
				setTaskForPhoto(holder, 
            getItem(position).p1,
            getItem(position).p2,
            getItem(position).p3);
			}
      
      return convertView;

    }

    /**
     * createHolder fills either the banner group or the grid group; the other group stays null, so
     * each binder may touch only its own fields.
     */
    class ViewHolder {
    	//大广告图View
    	RelativeLayout photoRow;

      ImageView       photoRowLogo;

      TextView      photoRowTitle;

      TextView      photoRowDateTime;

      ImageView       photoRowPic;

      TextView       photoRowPositionTxt;
      
      ImageView corner;
      
      //小图View
      RelativeLayout rlLeft;

      RelativeLayout rlMiddle;

      RelativeLayout rlRight;

      TextView       addressLeft;

      TextView       addressMiddle;

      TextView       addressRight;

      ImageView      imageLeft;

      ImageView      imageMiddle;

      ImageView      imageRight;

      ImageView      cornerLeft;

      ImageView      cornerMiddle;

      ImageView      cornerRight;
      
      ImageView      maskLeft;
      
      ImageView      maskMiddle;
      
      ImageView      maskRight;

    }

    private ViewHolder createHolder(View layout,int flag) {
      ViewHolder holder = new ViewHolder();
      if (isBigBanner) {
        holder.photoRowLogo = (ImageView) layout
            .findViewById(R.id.photo_row_logo);

        holder.photoRowTitle = (TextView) layout
            .findViewById(R.id.photo_row_title);

        holder.photoRowDateTime = (TextView) layout
            .findViewById(R.id.photo_row_date_time);

        holder.photoRowPic = (ImageView) layout.findViewById(R.id.photo_row_pic);

        holder.photoRowPositionTxt = (TextView) layout
        		        .findViewById(R.id.photo_row_position_txt);

        holder.photoRow=(RelativeLayout)layout.findViewById(R.id.photo_row_logo_layout);
        holder.corner=(ImageView) layout.findViewById(R.id.photo_row_corner);
		}else {
			//L
        holder.rlLeft = (RelativeLayout) layout
        		        .findViewById(R.id.task_pic_infor_item_l);
        //M
        holder.rlMiddle = (RelativeLayout) layout
        		        .findViewById(R.id.task_pic_infor_item_m);
        //R
        holder.rlRight = (RelativeLayout) layout
        		        .findViewById(R.id.task_pic_infor_item_r);
        
        holder.imageLeft = (ImageView) layout
        		        .findViewById(R.id.task_pic_infor_item_img_l);
        
        holder.imageMiddle = (ImageView) layout
        		        .findViewById(R.id.task_pic_infor_item_img_m);
        
        holder.imageRight = (ImageView) layout
        		        .findViewById(R.id.task_pic_infor_item_img_r);
        
        //corner
        holder.cornerLeft = (ImageView) layout
            .findViewById(R.id.task_pic_infor_item_corner_l);
	        //corner
        holder.cornerMiddle = (ImageView) layout
            .findViewById(R.id.task_pic_infor_item_corner_m);
	        //corner
        holder.cornerRight = (ImageView) layout
            .findViewById(R.id.task_pic_infor_item_corner_r);
        
        //mask
        holder.maskLeft = (ImageView) layout
            .findViewById(R.id.task_pic_infor_item_mask_l);
	        //mask
        holder.maskMiddle = (ImageView) layout
            .findViewById(R.id.task_pic_infor_item_mask_m);
	        //mask
        holder.maskRight = (ImageView) layout
            .findViewById(R.id.task_pic_infor_item_mask_r);
    
        holder.addressLeft = (TextView) layout
        		        .findViewById(R.id.task_pic_infor_item_text_l);
        holder.addressMiddle = (TextView) layout
        		        .findViewById(R.id.task_pic_infor_item_text_m);
        holder.addressRight = (TextView) layout
        		        .findViewById(R.id.task_pic_infor_item_text_r);
		}

      return holder;
    }

  }

  /**
   * Grid builder: creates a new list and adapter, replacing the shared fields that the callbacks
   * use. The rows come synchronously from the database before any network call.
   */
  public RefreshListView createListFor3() {

    list = new RefreshListView(mContext);
    
    list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );
    
    
    List<NewPic> plist=getTaskPic();
    begin=plist.size();
    // With no cached photos, an empty-state view carrying a fixed message is added as a list
    // header.
    if (plist.size() == 0) {
      FrameLayout kb = (FrameLayout) LayoutInflater.from(mContext)
              .inflate(R.layout.none_task_content, null);
      
      list.addHeaderView(kb);
      TextView kongbai = (TextView) kb
          .findViewById(R.id.none_content_title);
      kongbai.setText("这个任务还没有照片。");
    }

    mAdapter = new PSampleAdapter(mContext);

    list.setAdapter(mAdapter);

    list.setDivider(null);

    mAdapter.clear();
    if (plist.size() == 0) {
    	list.removeHeader();
    	list.finishFootView();
		}

    // Seven photos give ceil(7/3.0) = 3 rows; plain integer division would give 2 and drop the
    // seventh photo.
    int rows = (int) Math.ceil(plist.size() / 3.0);

    // Fewer than five rows means at most twelve photos.
    if (rows < 5) {

    	list.removeHeader();
    	list.finishFootView();
    	list.setSelection(0);
    }

    // Row i takes indices 3i, 3i+1 and 3i+2. With seven photos, row 2 gets index 6 in p1 and null
    // in p2 and p3, and setTaskForPhoto hides those tiles.
    for (int i = 0; i < rows; i++) {
      NewPic pp1=null;
      NewPic pp2=null;
      NewPic pp3=null;
      if (i * 3 < plist.size()) {
        pp1 = plist.get(i * 3);
      }
      if (i * 3 + 1 < plist.size()) {
        pp2 = plist.get(i * 3 + 1);
      }
      if (i * 3 + 2 < plist.size()) {
        pp3 = plist.get(i * 3 + 2);
      }
      mAdapter.add(new PSampleItem(pp1, pp2, pp3));
    }
    list.setOnRefreshListener(new RefreshListView.RefreshListener() {

      @Override
      public Object fetchData() {
        // The GET is asynchronous: fetchData returns null at once and all work happens in the
        // callbacks.
        String url = mUrl;
        url = app.changeurl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        // Each request carries the session cookie string held by the app object.
        fh.addHeader("Cookie", app.getCookiestr());

        fh.get(url, new AjaxCallBack<Object>() {

          @Override
          public void onLoading(long count, long current) {
          }

          @Override
          public void onSuccess(Object t) {
          	// The task's cached photos are deleted before the new page is saved, so photos absent
          	// from the fresh response leave the list. If the body does not parse, readphoto saves
          	// nothing and the cache stays empty.
          	FinalDb db=FinalDb.create(mContext);
          	db.deleteByWhere(NewPic.class, "taskid="+mTaskid);
            readphoto((String) t,0);
            
            list.refreshdone();
          }

          @Override
          public void onStart() {
          }

          @Override
          public void onFailure(Throwable t, int errorNo,
              String strMsg) {
            // On failure the cache is left as it was.
            list.refreshFailed();
          }
        });
        return null;
      }

      @Override
      public void onDataFetched(Object obj) {
        // Rebuilds every row from the database instead of appending, so the rows always reflect
        // all cached photos of the task after either a refresh or a load-more.
        mAdapter.clear();
        
        List<NewPic> plist=getTaskPic();
        int rows = (int) Math.ceil(plist.size() / 3.0);

        for (int i = 0; i < rows; i++) {
        	  NewPic pp1=null;
              NewPic pp2=null;
              NewPic pp3=null;
              if (i * 3 < plist.size()) {
                pp1 = plist.get(i * 3);
              }
              if (i * 3 + 1 < plist.size()) {
                pp2 = plist.get(i * 3 + 1);
              }
              if (i * 3 + 2 < plist.size()) {
                pp3 = plist.get(i * 3 + 2);
              }
          mAdapter.add(new PSampleItem(pp1, pp2, pp3));
        }

        mAdapter.notifyDataSetChanged();
        list.finishFootView();

        if (rows >= 5) {
          // The empty-state view added at build time counts as a header view, so while it is
          // attached this branch never calls addHeader.
          if (list.getHeaderViewsCount() == 0) {
        	  list.addHeader();
        	  list.setSelection(1);
          }
        } else {

        	list.removeHeader();
        	list.finishFootView();
        	list.setSelection(0);
        }

      }

      @Override
      public void onLoadMore() {

      
        String url = mUrl;
        
        // replaceAll takes a regex, but "&b=0" has no special characters and matches literally;
        // with begin 20, "...&b=0" becomes "...&b=20". If mUrl lacks that text, the URL is sent
        // unchanged.
        url=url.replaceAll("&b=0", "&b="+begin);

        url = app.changeurl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookiestr());

        fh.get(url, new AjaxCallBack<Object>() {

          @Override
          public void onLoading(long count, long current) {
          }

          @Override
          public void onSuccess(Object t) {
            // Nothing is deleted here. readphoto upserts by photoid, so a page that overlaps the
            // cache updates those rows instead of duplicating them, and the rebuild then shows old
            // and new photos together.
            readphoto((String) t,0);
            onDataFetched(null);
          }

          @Override
          public void onStart() {
          }

          @Override
          public void onFailure(Throwable t, int errorNo,
              String strMsg) {
            list.finishFootView();
          }
        });

      }
    });

    // This runs after the rows are added, and after any setSelection(0) above, in every case.
    list.setSelection(1);

    return list;

  }

  /**
   * Adapter of the list most recently built; the listener callbacks read this field rather than a
   * local, so building another list redirects them.
   */
  private PSampleAdapter mAdapter;
  
  /**
   * Same flow as createListFor3 but with one photo per row; the header threshold is two photos
   * instead of five rows.
   */
  public RefreshListView createListForBigBanner() {
    // Set before the adapter exists, so getView and createHolder pick the banner layout and banner
    // holder fields.
    isBigBanner=true;
	
    list = new RefreshListView(mContext);

    list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );

    List<NewPic> plist=getTaskPic();
    begin=plist.size();
    if (plist.size() == 0) {
      FrameLayout kb = (FrameLayout) LayoutInflater.from(mContext)
              .inflate(R.layout.none_task_content, null);
      
      list.addHeaderView(kb);
      TextView kongbai = (TextView) kb
          .findViewById(R.id.none_content_title);
      kongbai.setText("这个任务还没有照片。");
    }
    mAdapter = new PSampleAdapter(mContext);

    list.setAdapter(mAdapter);

    list.setDivider(null);

    mAdapter.clear();
    if (plist.size() == 0) {
			list.removeHeader();
    	list.finishFootView();
    	list.setSelection(0);
		}else {
      list.setSelection(1);
		}

    // In banner mode each photo is its own row, so the row count equals the photo count.
    int rows = plist.size();

    if (rows < 2) {

    	list.removeHeader();
    	list.finishFootView();
    	list.setSelection(0);
    }else {
    
        list.setSelection(1);
	}

    for (int i = 0; i < rows; i++) {
      NewPic pp1 = plist.get(i);
      mAdapter.add(new PSampleItem(pp1));
    }
    list.setOnRefreshListener(new RefreshListView.RefreshListener() {

      @Override
      public Object fetchData() {
        String url = mUrl;
        
        url = app.changeurl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookiestr());

        fh.get(url, new AjaxCallBack<Object>() {

          @Override
          public void onLoading(long count, long current) {
          }

          @Override
          public void onSuccess(Object t) {
        	  FinalDb db=FinalDb.create(mContext);
          	db.deleteByWhere(NewPic.class, "taskid="+mTaskid);
          	
            readphoto((String) t,0);
           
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
        mAdapter.clear();
        NewPic pp1 = null;
        List<NewPic> plist=getTaskPic();
        int rows = plist.size();
        for (int i = 0; i < rows; i++) {
        	pp1=plist.get(i);
          mAdapter.add(new PSampleItem(pp1));
        }

        mAdapter.notifyDataSetChanged();
        list.finishFootView();

        if (rows >= 2) {
          if (list.getHeaderViewsCount() == 0) {
        	  list.addHeader();
        	  list.setSelection(1);
          }
        } else {

        	list.removeHeader();
        	list.finishFootView();
        	list.setSelection(0);
        }

      }

      @Override
      public void onLoadMore() {

        String url = mUrl;

        url=url.replaceAll("&b=0", "&b="+begin);
        
        url = app.changeurl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookiestr());

        fh.get(url, new AjaxCallBack<Object>() {

          @Override
          public void onLoading(long count, long current) {
          }

          @Override
          public void onSuccess(Object t) {
            readphoto((String) t,0);
            onDataFetched(null);
          }

          @Override
          public void onStart() {
          }

          @Override
          public void onFailure(Throwable t, int errorNo,
              String strMsg) {
            list.finishFootView();
          }
        });

      }
    });

 return list;
  }
  
	/**
	 * Same as the no-argument banner builder, but first adds ad as a header when it is non-null.
	 * Because it is added before the empty-state view, it sits above that view.
	 */
	public RefreshListView createListForBigBanner(View ad) {
		isBigBanner = true;

		list = new RefreshListView(mContext);

		list.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		if (ad != null) {
			list.addHeaderView(ad);
		}

		List<NewPic> plist = getTaskPic();
		begin = plist.size();
		if (plist.size() == 0) {
			FrameLayout kb = (FrameLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.none_task_content, null);

			list.addHeaderView(kb);
			TextView kongbai = (TextView) kb
					.findViewById(R.id.none_content_title);
			kongbai.setText("这个任务还没有照片。");
		}
		mAdapter = new PSampleAdapter(mContext);

		list.setAdapter(mAdapter);

		list.setDivider(null);

		mAdapter.clear();
		if (plist.size() == 0) {
			list.removeHeader();
			list.finishFootView();
			list.setSelection(0);
		} else {
			list.setSelection(1);
		}

		int rows = plist.size();

		if (rows < 2) {

			list.removeHeader();
			list.finishFootView();
			list.setSelection(0);
		} else {

			list.setSelection(1);
		}

		for (int i = 0; i < rows; i++) {
			NewPic pp1 = plist.get(i);
			mAdapter.add(new PSampleItem(pp1));
		}
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public Object fetchData() {
				String url = mUrl;

				url = app.changeurl(url);

				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookiestr());

				fh.get(url, new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {

						FinalDb db = FinalDb.create(mContext);
						db.deleteByWhere(NewPic.class, "taskid=" + mTaskid);

						readphoto((String) t, 0);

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
				mAdapter.clear();
				NewPic pp1 = null;
				List<NewPic> plist = getTaskPic();
				int rows = plist.size();
				for (int i = 0; i < rows; i++) {
					pp1 = plist.get(i);
					mAdapter.add(new PSampleItem(pp1));
				}

				mAdapter.notifyDataSetChanged();
				list.finishFootView();

				if (rows >= 2) {
					// When ad was added, the header count is never 0, so this list never reaches
					// addHeader.
					if (list.getHeaderViewsCount() == 0) {
						list.addHeader();
						list.setSelection(1);
					}
				} else {

					list.removeHeader();
					list.finishFootView();
					list.setSelection(0);
				}

			}

			@Override
			public void onLoadMore() {

				String url = mUrl;

				url = url.replaceAll("&b=0", "&b=" + begin);

				url = app.changeurl(url);

				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookiestr());

				fh.get(url, new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {
						readphoto((String) t, 0);
						onDataFetched(null);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.finishFootView();
					}
				});

			}
		});

		return list;
	}
  
  /**
   * Opens FinalDb on each call and returns every NewPic row whose taskid matches. The builders and
   * onDataFetched read from here, so the database, not the adapter, holds the list contents.
   */
  public List<NewPic> getTaskPic() {
    FinalDb db=FinalDb.create(mContext);
    
    List<NewPic> picList=db.findAllByWhere(NewPic.class, "taskid="+mTaskid);
    
    return picList;
  }

  /**
   * Parses one page response, upserts its photos into FinalDb and returns how many photos the page
   * held. It returns 0 when StringUtils.isNumeric accepts the text, when tasklist is empty, or on
   * a JSONException or ClassCastException (the latter when a value is not an object). Photos saved
   * before an exception stay saved.
   */
  public int readphoto(String result,int start) {
    FinalDb db=FinalDb.create(mContext);

    if (!StringUtils.isNumeric(result)) {
      try {
        JSONTokener jsonParser = new JSONTokener(result);

        JSONObject infor = (JSONObject) jsonParser.nextValue();

        // begin and dcount are stored before the photo list is read, so a response whose photo
        // list fails to parse still moves the offset.
        begin = infor.getInt("begin");
        dcount=infor.getInt("dcount");
        List<NewPic> plist = new ArrayList<NewPic>();
        JSONArray tlist=infor.getJSONArray("tasklist");
        if (tlist.length() > 0) {
          // Only the first tasklist entry is read; its concernlist array holds the photos.
          JSONObject ttt=(JSONObject)tlist.get(0);
          
          JSONArray photolist=ttt.getJSONArray("concernlist");
          
          for (int i = 0; i < photolist.length(); i++) {
            JSONObject onephoto = (JSONObject) photolist.get(i);
            
            NewPic aNewPic=new NewPic();

            aNewPic.data(onephoto,mTaskid);
           
            // The upsert is keyed on photoid alone. A stored row with the same photoid is updated
            // with the new values instead of a second row being saved.
            if(db.findAllByWhere(NewPic.class, "photoid="+aNewPic.getPhotoid()).size()==0){
            	db.save(aNewPic);
			}else{
				db.update(aNewPic, "photoid="+aNewPic.getPhotoid());
			}
            
          }
          
          return photolist.length();
          
        }

      } catch (JSONException e) {

      }catch (ClassCastException ce) {

    }
    }

    
    return 0;
  }


  private void changeDcount() {
  }
  /**
   * Binds one photo to a banner row: black background, image sized to the screen width, a
   * sold-state corner badge, an owner avatar that opens a profile when tapped, the nickname, and
   * the location twice.
   */
  public  void setpicinfor(PSampleAdapter.ViewHolder holder,final NewPic pic) {
  	
		FinalBitmap fb = FinalBitmap.create(mContext);
		
		holder.photoRow.setBackgroundColor(0xFF000000);

		ViewGroup.LayoutParams lParams = holder.photoRowPic.getLayoutParams();
		// Keeps the photo's aspect ratio at full screen width. On a 1080-pixel-wide screen an
		// 800x600 photo gets 1080*600/800 = 810; multiplying before the integer division keeps the
		// precision.
		lParams.height = DisplayUtil.getDisplayWidthPixels(mContext)
				* pic.getHeight() / pic.getWidth();
		lParams.width = DisplayUtil.getDisplayWidthPixels(mContext);

		holder.photoRowPic.setLayoutParams(lParams);
		
		RelativeLayout.LayoutParams cornerLps = (RelativeLayout.LayoutParams) holder.corner.getLayoutParams();
		// Badge size scales from a 1080x1920 design. On a 720x1280 screen the badge becomes
		// 720*146/1080 = 97 wide and 1280*140/1920 = 93 high.
		cornerLps.width=DisplayUtil.getDisplayWidthPixels(mContext)*146/1080;
		cornerLps.height=DisplayUtil.getDisplayheightPixels(mContext)*140/1920;
		
		holder.corner.setLayoutParams(cornerLps);
		
		if(pic!=null){
			
			// The banner loads the photo's original image, prefixed with a fixed storage base; the
			// grid tiles use the landscape field instead.
			fb.display(holder.photoRowPic, "http://oss.aliyuncs.com/qie-zi-pic/"+pic.getOriginal());
			fb.display(holder.photoRowLogo, pic.getHeader());
			
			// A sold value of exactly 1 selects corner2; any other value selects corner1.
			if(pic.getSold()==1){
				holder.corner.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
		
				holder.corner.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			// The owner id rides on the view tag so the listener reads it at click time; there it
			// is cast back to Integer.
			holder.photoRowLogo.setTag(pic.getOwner());
			
			holder.photoRowLogo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyIntent intent = new MyIntent(mContext, "qzspace://"
									+ (Integer) v.getTag());
							// The intent is started only when MyIntent marks itself valid.
							if (intent.valid) {
								mContext.startActivity(intent);
							}
						}
					});
			
			holder.photoRowTitle.setText(pic.getNick());
			// The date-time view shows the full location, while the position view below shows the
			// shortened form.
			holder.photoRowDateTime.setText(pic.getLocation());
			
			holder.photoRowPositionTxt.setText(getShortLocation(pic.getLocation()));

			
			pic.getPhotoid();
			
			holder.photoRowPic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			
		}
		
	}

  /**
   * Binds one grid row of up to three tiles. Sizes scale from a 1080-wide design: on a 720-pixel
   * screen, tiles are 720*332/1080 = 221 square, with 8-pixel side margins and a 13-pixel top
   * margin.
   */
  private void setTaskForPhoto(PSampleAdapter.ViewHolder holder,final NewPic left,final NewPic middle,final NewPic right){
  	FinalBitmap fb = FinalBitmap.create(mContext);
  	
		// One LayoutParams instance is edited and assigned to all three tiles, so they always
		// share the same size and margins. The corner and mask params below are shared the same
		// way.
		LinearLayout.LayoutParams rlLps = (LinearLayout.LayoutParams) holder.rlLeft
				.getLayoutParams();
		rlLps.width = (DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080);
		rlLps.height = (DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080);
		rlLps.leftMargin = (DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080);
		rlLps.rightMargin = (DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080);
		rlLps.topMargin = (DisplayUtil.getDisplayWidthPixels(mContext) * 20 / 1080);
		//L
		holder.rlLeft.setLayoutParams(rlLps);
		//M
		holder.rlMiddle.setLayoutParams(rlLps);
		//R
		holder.rlRight.setLayoutParams(rlLps);
		

		
		RelativeLayout.LayoutParams cornerLps = (RelativeLayout.LayoutParams) holder.cornerLeft.getLayoutParams();
		cornerLps.width=DisplayUtil.getDisplayWidthPixels(mContext)*146/1080;
		cornerLps.height=DisplayUtil.getDisplayheightPixels(mContext)*140/1920;
		
		//corner
		holder.cornerLeft.setLayoutParams(cornerLps);
		//corner
		holder.cornerMiddle.setLayoutParams(cornerLps);
		//corner
		holder.cornerRight.setLayoutParams(cornerLps);
		
		RelativeLayout.LayoutParams maskLps = (RelativeLayout.LayoutParams) holder.maskLeft.getLayoutParams();
		// Only the mask height is set, from screen height: 50 pixels on a 1920-pixel-high screen.
		// The width keeps its layout value.
		maskLps.height=DisplayUtil.getDisplayheightPixels(mContext)*50/1920;
		
		//mask
		holder.maskLeft.setLayoutParams(maskLps);
		//mask
		holder.maskMiddle.setLayoutParams(maskLps);
		//mask
		holder.maskRight.setLayoutParams(maskLps);
		
		// A null slot is hidden with GONE. Because each slot is set to VISIBLE or GONE on every
		// bind, a recycled row never keeps a tile left over from its previous position.
		if (left != null) {

			fb.display(holder.imageLeft, "http://oss.aliyuncs.com/qie-zi-pic/"+left.getLandscape());

			holder.addressLeft.setText(getShortLocation(left.getLocation()));
			
			if(left.getSold()==1){
				holder.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
		
				holder.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			// The photo id is copied into a final local, so the listener keeps this photo's id
			// even after the holder is rebound.
			final int pid=left.getPhotoid();
			
			holder.rlLeft.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							showphotopage(pid);

						}
					});
			holder.rlLeft.setVisibility(View.VISIBLE);
		} else {
			holder.rlLeft.setVisibility(View.GONE);
		}

		if (middle != null) {

			fb.display(holder.imageMiddle, "http://oss.aliyuncs.com/qie-zi-pic/"+middle.getLandscape());

			holder.addressMiddle.setText(getShortLocation(middle.getLocation()));
			
			if(middle.getSold()==1){
				holder.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
		
				holder.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			final int pid=middle.getPhotoid();

			holder.rlMiddle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showphotopage(pid);

				}
			});
			holder.rlMiddle.setVisibility(View.VISIBLE);
		} else {
			holder.rlMiddle.setVisibility(View.GONE);
		}

		if (right != null) {

			fb.display(holder.imageRight, "http://oss.aliyuncs.com/qie-zi-pic/"+right.getLandscape());

			holder.addressRight.setText(getShortLocation(right.getLocation()));
			
			if(right.getSold()==1){
				holder.cornerRight.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
		
				holder.cornerRight.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			final int pid=right.getPhotoid();

			holder.rlRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showphotopage(pid);

				}
			});
			holder.rlRight.setVisibility(View.VISIBLE);
		} else {
			holder.rlRight.setVisibility(View.GONE);
		}
  }
  
  /**
   * Posts message what 2 to mHandler with arg1 set to the task id and arg2 set to the photo id;
   * the handler decides what to open.
   */
  public void showphotopage(int pid){
  	mHandler.obtainMessage(2, mTaskid, pid, null).sendToTarget();
  }
  
  
  /**
   * Keeps the text before the first '市' character, or the whole string if it has none, then limits
   * it to 16 GBK bytes. For example, "ABC市XYZ" becomes "ABC".
   */
  public String getShortLocation(String loc){
  	String loc1=loc.split("市")[0];
  	
  	return subString(loc1, 16);
  }
  
  /**
   * Returns str cut so its GBK encoding fits in subLength bytes; null gives "". Example with ten
   * two-byte characters and subLength 16: the first cut keeps all ten (20 bytes). The limit then
   * drops through 15, 14 and so on with the text unchanged until it falls below ten, and the loop
   * stops at eight characters (16 bytes).
   */
  private String subString(String str, int subLength) {
		try {
			if (str == null) {
				return ("");
			} else {
				// 根据字节长度截取字符串
				int tempSubLength = subLength;
				str = str.substring(
						0,
						str.length() < subLength ? str.length() : subLength);// 这里截取的只是前subLength个字符串（substring属性），并没有达到按字节截取的目的
				int subStrByetsL = str.getBytes("GBK").length;// 这里是计算包含subLength个字符串的字节数
				while (subStrByetsL > tempSubLength) {// 逐个减少字符，直到GBK字节数不超过限制
					subLength -= 1;
					str = str.substring(0, subLength > str.length() ? str
							.length() : subLength);
					subStrByetsL = str.getBytes("GBK").length;
				}
			}
		} catch (Exception ex) {
			// If GBK encoding is unavailable, getBytes throws; the stack trace is printed and an
			// empty string is returned.
			ex.printStackTrace();
			return "";
		}
		return str;
	}
  
}
