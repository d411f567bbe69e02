/*
 * Builds the fragment with an arguments bundle and supplies a WebView that can swallow touch
 * cancels. With ignoreTouchCancel(true), the view answers ACTION_CANCEL itself and never passes it
 * to WebView, so the gesture in progress is not aborted inside the page. With
 * ignoreTouchCancel(false), cancels are handled normally again.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obmevia.photo.fragment.WebviewBFragment;

/**
 * A web page tab of the 求赏/赏吧 pagers: WebviewBFragment under this name. MineWebView is the web
 * view that ParentViewOnViewPager hands a drag to; while it ignores cancels, the pager taking the
 * move does not cancel its touch.
 */
public class WebviewFragment extends WebviewBFragment {

	/**
	 * The values go into a Bundle through setArguments, so they survive the system recreating the
	 * fragment.
	 */
	public static WebviewFragment newInstance(int position, String listType, String url) {
		WebviewFragment f = new WebviewFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("listType", listType);
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	public static class MineWebView extends WebView {
		private boolean ignoreCancel;

		public MineWebView(Context context) {
			super(context);
		}

		public MineWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void ignoreTouchCancel(boolean ignore) {
			ignoreCancel = ignore;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL && ignoreCancel) {
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
