// Stand-in for AlphaTabs' AlphaTabView, written from the app's calls: a tab (a TextView) that can show a
// small red badge dot; showPoint() shows it, removeShow() removes it.
package com.alphatabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AlphaTabView extends TextView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPoint;

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        badgePaint.setColor(Color.RED);
    }

    public void removeShow() {
        showPoint = false;
        invalidate();
    }

    public void showPoint() {
        showPoint = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPoint) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - 2 * r, 2 * r, r, badgePaint);
        }
    }
}
