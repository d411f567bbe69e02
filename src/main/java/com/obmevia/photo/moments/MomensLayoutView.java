/*
 * Shows a moments photo wall: an optional row of up to nine round avatars above a three-column
 * grid of up to nine pictures, where a filled picture can carry a price tag in its bottom-right
 * corner. The constructor looks up nine avatar, nine picture and nine price-tag views and sizes
 * them from the screen width. Callers set the header count and the photo list, then call update,
 * which binds images, visibility and click callbacks slot by slot. onMeasure and onLayout read the
 * same header count to size and place the slots, and clicks are reported through
 * OnLayoutItemClickListener.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙视图
 */
public class MomensLayoutView extends ViewGroup {
	private Context mContext;
	private OnLayoutItemClickListener itemClickListener;
	//used for picture mask
	private DisplayImageOptions displayOptions;
	
	//data
	private int headerCount;
	/**
	 * When false, onMeasure and onLayout skip the avatar row and the grid starts at the top
	 * padding.
	 */
	private boolean drawHeader = true;
	/**
	 * Indexed in step with the view lists: update reads entry i for slot i, so the list must hold
	 * at least min(headerCount + 1, 9) entries.
	 */
	private List<MomentPhoto> photoList;
	
	//view components
	private List<CircleImageView> headerViews;
	/**
	 * Slot i of headerViews, pictureViews and priceTagViews belong together and to photoList entry
	 * i; each list holds its nine views in id order.
	 */
	private List<ImageView> pictureViews;
	private List<TextView> priceTagViews;
	private CircleImageView headerView1, headerView2, headerView3, headerView4, headerView5, 
	headerView6, headerView7, headerView8, headerView9;
	private ImageView pictureView1, pictureView2, pictureView3, pictureView4, pictureView5, 
	pictureView6, pictureView7, pictureView8, pictureView9;
	private TextView priceTag1, priceTag2, priceTag3, priceTag4, priceTag5, 
	priceTag6, priceTag7, priceTag8, priceTag9;
	
	/**
	 * Pixel sizes computed once from the display width, not from the width this view is later
	 * measured with.
	 */
	private int headerSpacing, pictureSpacing, headerBottomMargin, headerSize, pictureSize;

	public MomensLayoutView(Context context) {
		this(context, null);
	}

	public MomensLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MomensLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		// Loading shows the mask drawable, an empty or failed URI falls back to the add-picture
		// drawable, and RGB_565 keeps no alpha to save bitmap memory.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moments_pic_mask)
		.showImageForEmptyUri(R.drawable.add_pic)
		.showImageOnFail(R.drawable.add_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		
		headerViews = new ArrayList<CircleImageView>();
		pictureViews = new ArrayList<ImageView>();
		priceTagViews = new ArrayList<TextView>();
		// Attaching to this view makes the inflated children its direct children, so the
		// findViewById calls below resolve them and they receive MarginLayoutParams.
		LayoutInflater.from(context).inflate(R.layout.moments_layout_view,
				this, true);
		headerView1 = (CircleImageView) findViewById(R.id.header1);
		headerView2 = (CircleImageView) findViewById(R.id.header2);
		headerView3 = (CircleImageView) findViewById(R.id.header3);
		headerView4 = (CircleImageView) findViewById(R.id.header4);
		headerView5 = (CircleImageView) findViewById(R.id.header5);
		headerView6 = (CircleImageView) findViewById(R.id.header6);
		headerView7 = (CircleImageView) findViewById(R.id.header7);
		headerView8 = (CircleImageView) findViewById(R.id.header8);
		headerView9 = (CircleImageView) findViewById(R.id.header9);
		
		pictureView1 = (ImageView) findViewById(R.id.picture1);
		pictureView2 = (ImageView) findViewById(R.id.picture2);
		pictureView3 = (ImageView) findViewById(R.id.picture3);
		pictureView4 = (ImageView) findViewById(R.id.picture4);
		pictureView5 = (ImageView) findViewById(R.id.picture5);
		pictureView6 = (ImageView) findViewById(R.id.picture6);
		pictureView7 = (ImageView) findViewById(R.id.picture7);
		pictureView8 = (ImageView) findViewById(R.id.picture8);
		pictureView9 = (ImageView) findViewById(R.id.picture9);
		
		priceTag1  = (TextView) findViewById(R.id.price_tag1);
		priceTag2  = (TextView) findViewById(R.id.price_tag2);
		priceTag3  = (TextView) findViewById(R.id.price_tag3);
		priceTag4  = (TextView) findViewById(R.id.price_tag4);
		priceTag5  = (TextView) findViewById(R.id.price_tag5);
		priceTag6  = (TextView) findViewById(R.id.price_tag6);
		priceTag7  = (TextView) findViewById(R.id.price_tag7);
		priceTag8  = (TextView) findViewById(R.id.price_tag8);
		priceTag9  = (TextView) findViewById(R.id.price_tag9);
		
		headerViews.add(headerView1);
		headerViews.add(headerView2);
		headerViews.add(headerView3);
		headerViews.add(headerView4);
		headerViews.add(headerView5);
		headerViews.add(headerView6);
		headerViews.add(headerView7);
		headerViews.add(headerView8);
		headerViews.add(headerView9);
		
		pictureViews.add(pictureView1);
		pictureViews.add(pictureView2);
		pictureViews.add(pictureView3);
		pictureViews.add(pictureView4);
		pictureViews.add(pictureView5);
		pictureViews.add(pictureView6);
		pictureViews.add(pictureView7);
		pictureViews.add(pictureView8);
		pictureViews.add(pictureView9);
		
		priceTagViews.add(priceTag1);
		priceTagViews.add(priceTag2);
		priceTagViews.add(priceTag3);
		priceTagViews.add(priceTag4);
		priceTagViews.add(priceTag5);
		priceTagViews.add(priceTag6);
		priceTagViews.add(priceTag7);
		priceTagViews.add(priceTag8);
		priceTagViews.add(priceTag9);
		
		int screenWidth = DisplayUtil.getDisplayWidthPixels(mContext);
		int headsMargin = DisplayUtil.dip2px(context, 10);
		headerSpacing = DisplayUtil.dip2px(context, 7);
		// Nine avatars and eight gaps share the width minus 10dp; if dip2px gives 30px for 10dp
		// and 21px for 7dp, a 1080px screen yields (1080 - 30 - 168) / 9 = 98px per avatar.
		headerSize = (screenWidth - headsMargin - headerSpacing * 8)/9;
		pictureSpacing = DisplayUtil.dip2px(context, 3);
		// Three columns with two gaps: with 9px spacing and the same 30px, (1080 - 30 - 18) / 3 =
		// 344px per picture.
		pictureSize = (screenWidth - DisplayUtil.dip2px(context, 10) - pictureSpacing * (3-1))/3;
		headerBottomMargin = DisplayUtil.dip2px(context, 13);
		
		// One LayoutParams object is shared by all nine avatars, so this size applies to every one
		// of them.
		LayoutParams headParam = headerViews.get(0).getLayoutParams();
		headParam.width = headerSize;
		headParam.height = headerSize;
		for (int i=0; i<9; i++) {
			headerViews.get(i).setLayoutParams(headParam);
		}
		
		// The same sharing applies to the nine picture views.
		LayoutParams pictureParam = pictureViews.get(0).getLayoutParams();
		pictureParam.width = pictureSize;
		pictureParam.height = pictureSize;
		for (int i=0; i<9; i++) {
			pictureViews.get(i).setLayoutParams(pictureParam);
		}
	}

	/**
	 * 获取当前View在ViewGroup中所占的宽
	 */
	private int getOuterWidth(View view) {
		// The cast depends on the children having MarginLayoutParams, which generateLayoutParams
		// supplies.
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		return view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
	}

	/**
	 * 获取当前View在ViewGroup中所占的高
	 */
	private int getOuterHeight(View view) {
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		return view.getMeasuredHeight() + lp.leftMargin + lp.rightMargin;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is taken from the spec whatever its mode, and the height is built up row by
		// row below.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		
		if (drawHeader) {
			int lineWidth = 0;
			for (int i = 0; i < 9 && i < headerCount; i++) {
				// Each avatar is measured against the width already used on the row.
				measureChildWithMargins(headerViews.get(i), widthMeasureSpec, lineWidth, heightMeasureSpec, 0);
				lineWidth += getOuterWidth(headerViews.get(i)) + headerSpacing;
			}
			// The header row height uses the computed headerSize rather than the measured child
			// height, plus the gap above the grid.
			if (headerCount > 0)
				height = headerSize + headerBottomMargin;
		}
		
		// One extra slot follows the filled pictures as the add-picture cover unless all nine are
		// filled; for example, headerCount 4 gives 5 slots, laid out as 0-2 and 3-4.
		int pictureCount = 0;
		if (headerCount == 9)
			pictureCount = 9;
		else pictureCount = headerCount + 1;//headerCount+1：表示追加的图片 
		int lineWidth = 0;
		for (int i = 0; i < 9; i++) {
			if (i < pictureCount) {
				measureChildWithMargins(pictureViews.get(i), widthMeasureSpec, lineWidth, heightMeasureSpec, height);
				if (i < headerCount)//头像的个数小于图片的个数，所以未放头像的图标不用显示
					measureChildWithMargins(priceTagViews.get(i), widthMeasureSpec, lineWidth, heightMeasureSpec, height);
				lineWidth += getOuterWidth(pictureViews.get(i)) + pictureSpacing;
				// After the third picture of a row a new row starts and that row's height plus
				// spacing is added, unless this is the last slot; for 5 slots the height gains a
				// row plus spacing at i = 2 and a plain row at i = 4.
				if (i%3 == 2 && i != pictureCount-1) {
					lineWidth = 0;
					height += getOuterHeight(pictureViews.get(i)) + pictureSpacing;
				}
			}
			// The last slot contributes its height once with no trailing spacing, and measuring
			// stops.
			if (i == pictureCount-1) {
				height += getOuterHeight(pictureViews.get(i));
				break;
			}
		}
		// Padding is added to the content height here rather than being counted in the rows.
		setMeasuredDimension(width,
				height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int lineX = paddingLeft;
		int lineY = paddingTop;
		if (drawHeader) {
			for (int i = 0; i < 9 && i < headerCount; i++) {
				layoutChild(headerViews.get(i), lineX, lineY, headerViews.get(i).getMeasuredWidth(), headerViews.get(i).getMeasuredHeight());
				// getWidth is read after layoutChild, so it reflects the bounds just assigned.
				lineX += headerViews.get(i).getWidth() + headerSpacing;
			}
			lineX = 0;
			// The grid starts below the laid-out avatar height plus headerBottomMargin.
			if (headerCount > 0)
				lineY = headerViews.get(0).getHeight() + headerBottomMargin;
		}
		
		// Lays out the same slots onMeasure counted: headerCount + 1, capped at nine.
		for (int i = 0; i < 9 && i <= headerCount; i++) {
			layoutChild(pictureViews.get(i), lineX, lineY, pictureViews.get(i).getMeasuredWidth(), pictureViews.get(i).getMeasuredHeight());
			if (i < headerCount)//头像的个数小于图片的个数，所以未放头像的图标不用显示title
				layoutChild(priceTagViews.get(i), lineX+pictureSize-priceTagViews.get(i).getMeasuredWidth(), lineY+pictureSize-priceTagViews.get(i).getMeasuredHeight(), priceTagViews.get(i).getMeasuredWidth(), priceTagViews.get(i).getMeasuredHeight());
			lineX += pictureViews.get(i).getWidth() + pictureSpacing;
			
			// Every third picture wraps to the start of the next row.
			if (i%3 == 2) {
				lineX = 0;
				lineY += pictureViews.get(i).getHeight() + pictureSpacing;
			}
		}
	}

	/**
	 * 布局单个View
	 */
	private void layoutChild(View child, int lineX, int lineY, int measuredWidth, int measuredHeight) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// Margins offset the slot origin, and the child keeps its measured size.
		int left = lp.leftMargin + lineX;
		int top = lp.topMargin + lineY;
		child.layout(left,
				top,
				left + measuredWidth,
				top + measuredHeight);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		// Children show their pressed state at once on touch, since this group does not scroll.
		return false;
	}

	/**
	 * 与当前ViewGroup对应的LayoutParams
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Gives inflated children MarginLayoutParams, which getOuterWidth and layoutChild cast to.
		return new MarginLayoutParams(getContext(), attrs);
	}

	/**
	 * 与当前ViewGroup对应的LayoutParams
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 刷新界面
	 */
	public void update() {
		// Avatars fill the first headerCount slots and the rest are hidden.
		for (int i = 0; i < 9; i++) {
			if (i < headerCount) {
				headerViews.get(i).setVisibility(View.VISIBLE);
				final MomentPhoto photo = photoList.get(i);
				// A photo with id -1 gets no image call and no new listener, so the avatar keeps
				// whatever an earlier update gave it.
				if (photo.getPhotoid() != -1) {
					if (photo.getThumb() != null && !photo.getThumb().equals("")) {
						ImageLoader.getInstance().displayImage(
								photo.getFace().contains("http://") ? photo.getFace() : "http://" + OssConfig.ossBucketHost + "/" + photo.getFace(),
								headerViews.get(i));
					}
					// Captured copy of i for the listener, which reports this avatar view and the
					// photo's uid.
					final int position = i;
					headerViews.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemClickListener != null)
								itemClickListener.onHeaderClick(headerViews.get(position), photo.getUid());
						}
					});
				}
			} else {
				headerViews.get(i).setVisibility(View.GONE);
			}
		}
		
		for (int i = 0; i < 9; i++) {
			if (i <= headerCount) {//需要一个添加图片的按钮
				// The price tag is made visible first so that a slot hidden by an earlier update
				// can show again; it is hidden below if there is no award.
				pictureViews.get(i).setVisibility(View.VISIBLE);
				priceTagViews.get(i).setVisibility(View.VISIBLE);
				final MomentPhoto photo = photoList.get(i);
				// A filled slot loads its thumbnail from the bucket host, and a click reports the
				// slot index.
				if (photo.getThumb() != null && !photo.getThumb().equals("")) {
					ImageLoader.getInstance().displayImage(
							"http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
							pictureViews.get(i),displayOptions);
					final int position = i;
					pictureViews.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemClickListener != null)
								itemClickListener.onPictureClick(position);
						}
					});
				} else {
					//添加图片封面
					ImageLoader.getInstance().displayImage(
							"",
							pictureViews.get(i),displayOptions);
					// An empty thumb marks the add-picture slot: it shows the cover drawable, and
					// a click calls onAddPictureClick without a position.
					pictureViews.get(i).setImageResource(R.drawable.add_pic_2);
					pictureViews.get(i).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (itemClickListener != null)
								itemClickListener.onAddPictureClick();
						}
					});
				}
				
				//价格
				if (!StringUtils.isEmpty(photo.getAward()) && !photo.getAward().equals("0")) {
					// The award is shown unless it is empty or exactly "0".
					priceTagViews.get(i).setText("￥ "+photo.getAward());
				} else {
					priceTagViews.get(i).setVisibility(View.GONE);
				}
			} else {
				pictureViews.get(i).setVisibility(View.GONE);
				priceTagViews.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置头像数量
	 * @param headerCount
	 */
	public void setHeaderCount(int headerCount) {
		// Only stores the count, which update, onMeasure and onLayout all read, so it should be
		// set together with setPhotoList before update.
		this.headerCount = headerCount;
	}
	
	/**
	 * 设置照片墙数据
	 * @param photoList
	 */
	public void setPhotoList(List<MomentPhoto> photoList) {
		// The list is kept by reference, so later changes to it appear on the next update.
		this.photoList = photoList;
	}
	
	/**
	 * 接口
	 */
	public interface OnLayoutItemClickListener {
		void onHeaderClick(View v, int uid);
		void onPictureClick(int position);
		void onAddPictureClick();
	}
	
	/**
	 * 设置接口监听
	 * @param listener
	 */
	public void setOnLayoutItemClickListener(OnLayoutItemClickListener listener) {
		// May be null, because every click handler checks it before calling.
		this.itemClickListener = listener;
	}
	
	/**
	 * 设置是否绘制头像，默认为true。
	 * @param flag
	 */
	public void setDrawHead(boolean flag) {
		// Only onMeasure and onLayout read this flag; update still shows the avatars of filled
		// slots.
		drawHeader = flag;
	}
}
