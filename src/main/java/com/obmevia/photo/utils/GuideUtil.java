/*
 * One-call wrapper: copies a GuideBean's target view and image placement into a new GuideBuilder,
 * attaches the listener, shows the guide on the activity and returns it.
 */
package com.obmevia.photo.utils;

import android.support.v4.app.FragmentActivity;

import com.obmevia.photo.ui.guide.GuideBean;
import com.obmevia.photo.widget.guideview.Guide;
import com.obmevia.photo.widget.guideview.GuideBuilder;

/**
 * Shows one step of the first-run guide over the activity and returns it, so that the caller can
 * dismiss it.
 */
public class GuideUtil {

	public static Guide showGuide(FragmentActivity activity, GuideBean bean,
			GuideBuilder.OnVisibilityChangedListener listener) {
		GuideBuilder builder = new GuideBuilder();
		// Every layout value comes from the bean, and a new builder is made on each call.
		builder.setTargetView(bean.getTargetView())
				.addImage(bean.getImageRes(), bean.getXOffset(), bean.getYOffset(), bean.getAnchor(), bean.getFitPosition())
				.setOnVisibilityChangedListener(listener);
		Guide guide = builder.createGuide();
		guide.show(activity);
		return guide;
	}
}
