/*
 * Appends a tappable inline image to a TextView. appendImg places an ImageSpan and a ClickableSpan
 * over the same four-character placeholder and sets LinkMovementMethod so the span receives taps.
 * A null bitmap appends nothing, and a null listener makes taps do nothing.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

public class TextViewUtil {
	public static void appendImg(final Context context, TextView textView,Bitmap bitmap,
			final View.OnClickListener listener) {
		if (bitmap != null) {
			ImageSpan span = new ImageSpan(context,bitmap);
			SpannableString span_Str = new SpannableString("icon");
			span_Str.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span_Str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(v);
				}
			}, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.append(span_Str);
		}
	}
}
