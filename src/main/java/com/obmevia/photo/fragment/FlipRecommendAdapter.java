/*
 * Binds a one-column list of recommendations to square cells a third of the screen wide, each with
 * an image and a title colored by the item's show value. getView binds through bindItem, which
 * hands the image to ImageLoader, while bindVisibleItems rebinds cells already on screen through
 * bindItemWithFlip. That path loads the bitmap without a view, then startFlip turns the image from
 * 0 to 90 degrees, swaps in BitmapUtils.reverseBitmap of it and posts a FlipBackTask. FlipBackTask
 * turns the image from 90 to 180 degrees and then shows the bitmap, title and color. The holder's
 * boundItem links binding to the load callback, and clicks reach the parent Handler as messages
 * with what set to 1.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.animation.Rotate3dAnimation;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.BitmapUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlipRecommendAdapter extends BaseAdapter
{

	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private List<HomeRecommend> mList;
	private int itemSize;
	private LinearLayout.LayoutParams itemLayoutParams;
	private Handler mHandler;
	/**
	 * Start delays in milliseconds for the first half of a flip; startFlip picks one at random per
	 * call, so cells rebound together begin turning 0, 1 or 2 seconds apart.
	 */
	private int [] startOffsets = {
		0,1000,2000
	};
	private Random random = new Random();
	
	/**
	 * A null list is replaced by an empty ArrayList so getCount returns 0; a non-null list is kept
	 * by reference, not copied.
	 */
	public FlipRecommendAdapter(Context context,
			List<HomeRecommend> wList, Handler parentHandler)
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		if(wList==null)
		{
			mList = new ArrayList<HomeRecommend>();
		}else
		{
			mList = wList;
		}
		mHandler = parentHandler;
		imageOptions = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(R.drawable.icon_qs)
										.showImageOnFail(R.drawable.icon_qs)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer()
										{
											@Override public void display(Bitmap bitmap,com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom)
											{
												imageAware.setImageBitmap(bitmap);
											}
										})
										.build();
		// Integer division: a 1080 px wide screen gives 360 px cells, and so does a 1081 px one.
		itemSize = DisplayUtil.getDisplayWidthPixels(context)/3;
		itemLayoutParams = new LinearLayout.LayoutParams(itemSize,itemSize);
	}
	
	@Override
	public int getCount()
	{
		return mList.size();
	}
	
	public HomeRecommend getRecommend(int pos)
	{
		return mList.get(pos);
	}

	@Override
	public Object getItem(int position)
	{
		return getRecommend(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Reuses a recycled row together with the holder stored in its tag, so child lookups run only
	 * when a row is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rootView = convertView;
		SingleItemHolder holder = null;
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.home_gg_list_item, null);
			holder = createHolder(rootView);
			rootView.setTag(holder);
		}else
		{
			holder = (SingleItemHolder) rootView.getTag();
		}
		bindItem(holder, mList.get(position), position);
		return rootView;
	}
	
	/**
	 * Sets boundItem before anything else, so a flip load still pending for this cell's previous
	 * item sees a different item and drops its bitmap. A null item hides the cell while keeping
	 * its space and swaps in a do-nothing click listener, so a recycled cell cannot post its old
	 * item.
	 */
	public void bindItem(SingleItemHolder holder,final HomeRecommend recommend,int position)
	{
		holder.itemContainer.setLayoutParams(itemLayoutParams);
		holder.boundItem = recommend;
		if(recommend != null)
		{
			holder.itemContainer.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(recommend.getPhoto()))
			{
				ImageLoader.getInstance().displayImage(recommend.getPhoto(), holder.itemImage, imageOptions);
			}else
			{
				holder.itemImage.setImageResource(R.drawable.icon_qs);
			}
			
			holder.priceText.setText(recommend.getTitle());
			// Show value 3 gives qiezi_blue, 2 gives qiezi_lightred and any other value, such as
			// 0, gives qiezi_white; bindItemWithFlip and FlipBackTask repeat this mapping.
			if(recommend.getShow()==3){
				holder.priceText.setTextColor(mContext.getResources().getColor(R.color.qiezi_blue));
			}else if(recommend.getShow()==2){
				holder.priceText.setTextColor(mContext.getResources().getColor(R.color.qiezi_lightred));
			}else{
				holder.priceText.setTextColor(mContext.getResources().getColor(R.color.qiezi_white));
			}
			holder.itemContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postItemClick(recommend);
				}
			});
		}else
		{
			holder.itemContainer.setVisibility(View.INVISIBLE);
			holder.itemContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}
	
	/**
	 * Unlike bindItem, a cell with a photo keeps its old image, title and color until the flip
	 * ends; if the load fails or is cancelled they stay, while boundItem and the click target
	 * already refer to the new item.
	 */
	public void bindItemWithFlip(final SingleItemHolder holder,final HomeRecommend recommend)
	{
		holder.itemContainer.setLayoutParams(itemLayoutParams);
		holder.boundItem = recommend;
		if(recommend != null)
		{
			holder.itemContainer.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(recommend.getPhoto()))
			{
				// load the bitmap without a target view and flip it in once it is ready
				ImageLoader.getInstance().loadImage(recommend.getPhoto(), imageOptions,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri,View view)
					{
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri,View view,com.nostra13.universalimageloader.core.assist.FailReason failReason)
					{
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage)
					{
						// The cell may have been rebound to another item while loading.
						if(holder.boundItem != recommend)
						{
							return;
						}
						startFlip(0, 90, holder.itemImage, loadedImage,holder.priceText,recommend.getTitle(),recommend.getShow());
					}
					
					@Override
					public void onLoadingCancelled(String imageUri,View view)
					{
						
					}
				});
			}else
			{
				holder.itemImage.setImageResource(R.drawable.icon_qs);
				holder.priceText.setText(recommend.getTitle());
				if(recommend.getShow()==3){
					holder.priceText.setTextColor(mContext.getResources().getColor(R.color.qiezi_blue));
				}else if(recommend.getShow()==2){
					holder.priceText.setTextColor(mContext.getResources().getColor(R.color.qiezi_lightred));
				}else{
					holder.priceText.setTextColor(mContext.getResources().getColor(R.color.qiezi_white));
				}
			}
			
			
			// Set right away, so a click during the flip already posts the new item.
			holder.itemContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postItemClick(recommend);
				}
			});
		}else
		{
			holder.itemContainer.setVisibility(View.INVISIBLE);
			holder.itemContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}
	
	private SingleItemHolder createHolder(View rootView)
	{
		SingleItemHolder holder = new SingleItemHolder();
		holder.itemContainer = (RelativeLayout) rootView.findViewById(R.id.item1);
		holder.itemImage = (ImageView) rootView.findViewById(R.id.item1_image);
		holder.priceText = (TextView) rootView.findViewById(R.id.item1_price);
		return holder;
	}
	
	/**
	 * The Handler from the constructor must be non-null; the message carries the item in obj and
	 * is handled later on that handler's thread.
	 */
	public void postItemClick(HomeRecommend rcmd)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = rcmd;
		mHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * Unlike the constructor, a null list is stored as is, so getCount would then throw; observers
	 * are not notified here.
	 */
	public void setList(List<HomeRecommend> list)
	{
		mList = list;
	}
	
	/**
	 * boundItem is the item most recently bound to this cell, compared by reference when a flip
	 * load completes.
	 */
	class SingleItemHolder
	{
		RelativeLayout itemContainer;
		ImageView itemImage;
		TextView priceText;
		HomeRecommend boundItem;
	}

	/**
	 * Pairs views and list by index, so list needs at least as many entries as views; null views
	 * are skipped, and every other view must carry the SingleItemHolder tag set by getView.
	 */
	public void bindVisibleItems(List<View> views, List<HomeRecommend> list)
	{
		for(int i=0;i<views.size();++i)
		{
			if(views.get(i)!=null)
			{
				SingleItemHolder h = (SingleItemHolder) views.get(i).getTag();
				bindItemWithFlip(h,list.get(i));
			}
		}
		
	}
	
	private void startFlip(
			float fromDegree,
			float toDegree,
			final ImageView imageView,
			final Bitmap bitmap,
			final TextView tv,
			final String s,
			final int type)
	{
		
		float centerX = imageView.getWidth()/2.0f;
		float centerY = imageView.getHeight()/2.0f;
		Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(fromDegree, toDegree, centerX, centerY, 310.0f, true);
		rotate3dAnimation.setDuration(500);
		// With the 500 ms duration and an offset of 0, 1000 or 2000 ms, the first half ends 500 to
		// 2500 ms after startFlip is called.
		int offsetIndex = random.nextInt(3);
		rotate3dAnimation.setStartOffset(startOffsets[offsetIndex]);
		// Keeps the end state applied after finishing, until the second half replaces the
		// animation.
		rotate3dAnimation.setFillAfter(true);
		rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
		rotate3dAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			// The view switches to BitmapUtils.reverseBitmap of the loaded bitmap, and the second
			// half is posted to the view's queue instead of being started inside this callback.
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setImageBitmap(BitmapUtils.reverseBitmap(bitmap, 0));
				imageView.post(new FlipBackTask(imageView,bitmap, tv, s,type));
			}
		});
		imageView.startAnimation(rotate3dAnimation);
	}
	
	/**
	 * Carries the view, loaded bitmap, title and show value from the first half of a flip to the
	 * second.
	 */
	private class FlipBackTask implements Runnable
	{
		private ImageView imageView;
		private TextView tv;
		private Bitmap bitmap;
		private String s;
		private int type;
		public FlipBackTask(ImageView v,Bitmap b,TextView t,String s1,int t1)
		{
			imageView = v;
			bitmap = b;
			tv = t;
			s = s1;
			type = t1;
		}
		
		@Override
		public void run()
		{
			float centerX = imageView.getWidth()/2.0f;
			float centerY = imageView.getHeight()/2.0f;
			// Runs 90 to 180 degrees with no start offset, decelerating where the first half
			// accelerated.
			Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
			rotate3dAnimation.setDuration(500);
			rotate3dAnimation.setFillAfter(true);
			rotate3dAnimation.setInterpolator(new DecelerateInterpolator());
			rotate3dAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				// The loaded bitmap replaces the reversed one before clearAnimation drops the
				// transform kept by setFillAfter; only then do the title and its color change.
				@Override
				public void onAnimationEnd(Animation animation) {
					imageView.setImageBitmap(bitmap);
					imageView.clearAnimation();
					tv.setText(s);
					if(type==3){
						tv.setTextColor(mContext.getResources().getColor(R.color.qiezi_blue));
					}else if(type==2){
						tv.setTextColor(mContext.getResources().getColor(R.color.qiezi_lightred));
					}else{
						tv.setTextColor(mContext.getResources().getColor(R.color.qiezi_white));
					}
				}
			});
			imageView.startAnimation(rotate3dAnimation);
		}
	}
}
