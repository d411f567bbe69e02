/*
 * Stand-in for afinal's FinalBitmap (written from the app's calls). display hands the URL on to the
 * real Universal Image Loader (once the app has initialised it), with the configured loading and
 * failure images; an ImageView gets the image, any other view gets it as its background, and a
 * configured Displayer receives the loaded bitmap instead.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class FinalBitmap {
	private final Context context;
	private int loadingImage;
	private int loadfailImage;
	private Displayer displayer;

	protected FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap configDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, null);
	}

	/** The size is left to the image loader, which sizes the image to the view. */
	public void display(View imageView, String uri, int width, int height) {
		display(imageView, uri, null);
	}

	public void display(View view, String uri, final BitmapDisplayConfig config) {
		if (view == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			if (loadingImage != 0 && view instanceof ImageView) {
				((ImageView) view).setImageResource(loadingImage);
			}
			return;
		}
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(loadingImage).showImageForEmptyUri(loadfailImage).showImageOnFail(loadfailImage);
		final Displayer d = displayer;
		if (d != null) {
			options.displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					d.loadCompletedisplay(imageAware.getWrappedView(), bitmap, config);
				}
			});
		}
		ImageAware aware = view instanceof ImageView ? new ImageViewAware((ImageView) view) : new ViewAware(view) {
			@Override
			protected void setImageDrawableInto(Drawable drawable, View v) {
				v.setBackgroundDrawable(drawable);
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View v) {
				v.setBackgroundDrawable(new BitmapDrawable(v.getResources(), bitmap));
			}
		};
		loader.displayImage(uri, aware, options.build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				if (d != null && loadfailImage != 0) {
					d.loadFailDisplay(v, BitmapFactory.decodeResource(context.getResources(), loadfailImage));
				}
			}
		});
	}
}
