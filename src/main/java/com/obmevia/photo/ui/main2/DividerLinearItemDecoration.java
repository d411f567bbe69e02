package com.obmevia.photo.ui.main2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height (px) and colour below each row of a vertical list. The rows before
 * skipStart and the last skipEnd rows get no line.
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {
    private int height;
    private int skipStart;
    private int skipEnd;
    private Paint paint = new Paint();

    public DividerLinearItemDecoration(int height, int color) {
        this(height, color, 0, 0);
    }

    public DividerLinearItemDecoration(int height, int color, int skipStart) {
        this(height, color, skipStart, 0);
    }

    public DividerLinearItemDecoration(int height, int color, int skipStart, int skipEnd) {
        this.height = height;
        this.skipStart = skipStart;
        this.skipEnd = skipEnd;
        paint.setColor(color);
    }

    private boolean hasLine(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position >= skipStart && position < state.getItemCount() - skipEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent, state)) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            }
        }
    }
}
