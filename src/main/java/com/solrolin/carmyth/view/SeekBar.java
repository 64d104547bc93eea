/*
 * Draws a horizontal level bar: a flat background rectangle out to Bar.barWidth, with a
 * blue-to-red gradient rectangle over it that ends at the pixel x given to setPositions. onMeasure
 * builds the gradient paint from the measured width, so it has to run before onDraw can paint the
 * fill. The width getters log and return Bar.barWidth.
 */
package com.solrolin.carmyth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.solrolin.carmyth.R;

public class SeekBar extends View {
	/**
	 * Gradient stops for the fill: blue at the left origin, shading to red at the measured width.
	 */
	private int[] colors = { 0xFF287FE0, 0xFFE40214 };
	public float view_w;
	private int w;
	private float view_y;
	private Paint mColorPaint;
	private float view_x;
	private float window_width = 0;
	private int gap=10;
	private int breadth =60;
	private int move_d = 0;
	private Bitmap bgBitmap;
	private int bg_h;
	private int triangle_w;
	private int triangle_h;
	private int red_move_u = 0;
	private int blue_move_u = 0 ;
	private int bg_w;
	private int positions =0;
	private int positions2;

	public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		bgBitmap =BitmapFactory.decodeResource(getResources(), R.mipmap.bar_bg);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Display width less 120 px plus 7, so 1080 gives 967; onDraw replaces this with
		// Bar.barWidth before it is used.
		view_w=wm.getDefaultDisplay().getWidth()-(gap*12)+7;
	}
	/**
	 * pos is the pixel x where the fill ends; it is not clamped, and invalidate schedules onDraw
	 * to repaint.
	 */
	public void setPositions(int pos){
		positions2=pos;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		view_w=Bar.barWidth;
		window_width=Bar.barWidth;
		Log.d("positions",view_w+"a");
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.bar_bg));
		// Background track from the origin to Bar.barWidth, breadth (60 px) tall; the fill is
		// drawn afterwards so that it lies on top.
		canvas.drawRect(view_x, view_y + triangle_h, view_w, view_y
				+ triangle_h + breadth, paint);
		canvas.drawRect(view_x, view_y + triangle_h, positions2, view_y
				+ triangle_h + breadth, mColorPaint);
	}
	public int getview_w(){
		Log.d("positions",view_w+"zz");
		return Bar.barWidth;
	}
	public int getviewWidth(){

		Log.d("positions",window_width+"b");
		return Bar.barWidth;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		view_x=this.getRotationX();
		view_y = this.getRotationY();
		int h = this.getMeasuredHeight();
		w = this.getMeasuredWidth();
		// The gradient spans the measured width and repeats beyond it; mColorPaint is only set
		// from the first measure pass onward.
		LinearGradient lg = new LinearGradient(view_x, view_y, (view_x + w),
				(view_y + 20), colors, null, Shader.TileMode.REPEAT);
		mColorPaint = new Paint();
		mColorPaint.setShader(lg);
		window_width=Bar.barWidth;
		Log.d("positions",window_width+"c");
	}
}
