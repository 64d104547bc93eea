/*
 * Single-value slider view. onDraw lays a grey track from 8 dp in to 40 dp short of the right
 * edge, fills it blue up to num, puts the red thumb at that point and writes num at the right
 * edge. A touch or drag maps the finger's x back onto the track.
 */
package com.solrolin.carmyth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solrolin.carmyth.R;

/**
 * One value 0..90 in steps of 5, set by dragging or setNum; the value is drawn at the right.
 */
public class CustomProgressBar extends View {
    /**
     * Values run 0..90. STEP applies only to touches; setNum takes any value as given.
     */
    private static final int MAX = 90;
    private static final int STEP = 5;
    private int num;
    private ScrollView scrollView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public int getNum() {
        return num;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /** Left end of the track; the track leaves room for the thumb and the value text. */
    private float trackLeft() {
        return 8 * density;
    }

    private float trackWidth() {
        // The 40 dp at the right leave room for the value text.
        return getWidth() - 40 * density - trackLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = trackLeft();
        // num 45 on a 300 px track puts the thumb 150 px from the left end.
        float end = left + trackWidth() * num / MAX;
        paint.setColor(getResources().getColor(R.color.bar_bg));
        canvas.drawRect(left, cy - 3 * density, left + trackWidth(), cy + 3 * density, paint);
        paint.setColor(getResources().getColor(R.color.blueyibiao));
        canvas.drawRect(left, cy - 3 * density, end, cy + 3 * density, paint);
        paint.setColor(getResources().getColor(R.color.redzhizhen));
        canvas.drawCircle(end, cy, 8 * density, paint);
        paint.setColor(0xFFFFFFFF);
        // Right-aligned at the view's edge; moving down a third of the text size roughly centres
        // the digits on the track.
        canvas.drawText(String.valueOf(num), getWidth(), cy + paint.getTextSize() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (trackWidth() <= 0) {
            return false;
        }
        // Only the down event asks the scroll view not to take the gesture, which keeps the drag
        // from scrolling the page.
        if (event.getAction() == MotionEvent.ACTION_DOWN && scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        // With a 300 px track, a finger 100 px in gives 100 * 90 / 300 / 5 = 6, so the value is
        // 30.
        int value = Math.round((event.getX() - trackLeft()) * MAX / trackWidth() / STEP) * STEP;
        // Touches past either end are held at 0 or 90.
        setNum(Math.min(Math.max(value, 0), MAX));
        return true;
    }
}
