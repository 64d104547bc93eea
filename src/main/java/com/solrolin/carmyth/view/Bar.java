/*
 * Range bar view holding two thumb values, moved one at a time by a drag. onSizeChanged measures
 * the track into the shared static barWidth, toX scales bar units to pixels with it, and update
 * hands the red position to the inner SeekBar and redraws the thumbs over it. Setters and touches
 * clamp so start <= blue <= red, with red at most MAX, and the listener hears the red value only
 * when a finger lifts.
 */
package com.solrolin.carmyth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.solrolin.carmyth.R;

import java.math.BigDecimal;

/**
 * Two-thumb range bar over a SeekBar track filled up to the red thumb. Values are bar units: the
 * edit dialog's 0..1000 value divided by barWidthbili; red is the upper value, blue the lower,
 * start <= blue <= red. Each thumb shows its value on the 0..1000 scale.
 */
public class Bar extends FrameLayout {
    /**
     * Snapping step in bar units; with 1 every unit is allowed.
     */
    public static int per = 1;
    /** Track width in pixels, read by SeekBar when it draws. */
    public static int barWidth;
    public static BigDecimal barWidthbili = BigDecimal.TEN;
    /**
     * Computed once at class load: 1000 / 10 gives 100, so later changes to barWidthbili do not
     * change it.
     */
    private static final int MAX = new BigDecimal(1000).divide(barWidthbili).intValue();
    private static final int TRACK_HEIGHT = 60;
    public int start;
    public int blue;
    private int red;
    private final SeekBar track;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ScrollView scrollView;
    private PackUpListener listener;
    private boolean moveRed;

    public Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        int pad = (int) (18 * density);
        // Horizontal padding is twice the vertical, so thumb labels at the ends still fit.
        setPadding(2 * pad, pad, 2 * pad, pad);
        track = new SeekBar(context);
        addView(track, new LayoutParams(LayoutParams.MATCH_PARENT, TRACK_HEIGHT));
    }

    /**
     * Turns bar units back to the 0..1000 scale: 40 gives "400".
     */
    public static String bigCheng(int units) {
        return new BigDecimal(units).multiply(barWidthbili).toBigInteger().toString();
    }

    public void setNum(int red, int blue) {
        // red is clamped first so blue can be held under it: setNum(120, 130) with start 0 gives
        // red 100 and blue 100.
        this.red = Math.min(Math.max(snap(red), start), MAX);
        this.blue = Math.min(Math.max(snap(blue), start), this.red);
        update();
    }

    public void setStart(int start) {
        // Raising start pushes both values up to it; lowering it leaves them where they are.
        this.start = start;
        red = Math.max(red, start);
        blue = Math.max(blue, start);
        update();
    }

    public int getRed() {
        return red;
    }

    public int getBlue() {
        return blue;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setPackupListener(PackUpListener listener) {
        this.listener = listener;
    }

    private static int snap(int units) {
        // With per 5, 37 rounds to 35 and 38 rounds to 40.
        return Math.round(units / (float) per) * per;
    }

    private int toX(int units) {
        // Integer math: with barWidth 500, 40 units lands at 200 px.
        return units * barWidth / MAX;
    }

    private void update() {
        track.setPositions(toX(red));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // barWidth is static, so the last Bar sized sets the width used by every Bar and by
        // SeekBar.
        barWidth = w - getPaddingLeft() - getPaddingRight();
        update();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Red is drawn after blue so it stays on top when both share a value.
        drawThumb(canvas, blue, R.color.blueyibiao, false);
        drawThumb(canvas, red, R.color.redzhizhen, true);
    }

    private void drawThumb(Canvas canvas, int units, int color, boolean above) {
        float x = getPaddingLeft() + toX(units);
        float top = getPaddingTop();
        paint.setColor(getResources().getColor(color));
        canvas.drawRect(x - 2 * density, top - 4 * density, x + 2 * density, top + TRACK_HEIGHT + 4 * density, paint);
        // Red's label sits above the track, blue's below it.
        float y = above ? top - 6 * density : top + TRACK_HEIGHT + 6 * density + paint.getTextSize();
        canvas.drawText(bigCheng(units), x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is no width to map a touch to, so the event is refused.
        if (barWidth <= 0) {
            return false;
        }
        // With padding removed and barWidth 500, a touch 250 px in gives 250 * 100 / 500 = 50
        // units.
        int value = snap(Math.round((event.getX() - getPaddingLeft()) * MAX / barWidth));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // The nearer thumb moves, and an even split goes to blue: with red 60 and blue 20,
                // a touch at 40 moves blue. When both sit together, touches at or right of them
                // take red and those to the left take blue.
                moveRed = Math.abs(value - red) < Math.abs(value - blue) || (red == blue && value >= red);
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
                move(value);
                if (listener != null) {
                    listener.up(red);
                }
                return true;
        }
        return true;
    }

    private void move(int value) {
        if (moveRed) {
            // red cannot go below blue or past MAX; blue cannot drop under start or pass red.
            red = Math.min(Math.max(value, blue), MAX);
        } else {
            blue = Math.min(Math.max(value, start), red);
        }
        update();
    }

    public interface PackUpListener {
        void up(int red);
    }
}
