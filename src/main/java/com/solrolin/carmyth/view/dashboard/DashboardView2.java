/*
 * Draws a half-dial gauge: a 120° gradient arc across the top and a triangular pointer pivoting on
 * a small circle at the bottom centre, set by dragging or by setDegree. onMeasure fixes the size
 * and the arc bounds, onSizeChanged stores the pivot (mwidth/2, mheight) and tick sizes, and
 * onDraw paints the arc and then the pointer from those fields. setDegree stores the angle, turns
 * it into a clamped speed value for the Listener, and schedules a redraw. onTouchEvent turns touch
 * positions into angles for setDegree.
 */
package com.solrolin.carmyth.view.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solrolin.carmyth.R;

public class DashboardView2 extends View{

    private Paint arcPaint;
    private RectF arcRectF;
    private Paint arcPaintout;
    private Paint linePaint;
    private Paint textPaint;
    private int minWidthDP=200;
    private int minHeightDP=100;

    private int arcColor;

    private int lineColor;

    private int arcWidthDP;

    private int widthDash;

    private int mwidth;
    private int mheight;

    /**
     * 长刻度线长度
     */
    private float longlineLength;

    private Path path;
    private Path pointerPath;
    private Region pointerRegion;
    private Region rectFRegion;
    private RectF rectF;
    private boolean isChoosePointer;

    public DashboardView2(Context context) {
        this(context,null);
    }

    /**
     * initPaint runs after the field initializers, so mStrokeWith is already 20 when the stroke
     * widths are computed.
     */
    public DashboardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcColor = Color.parseColor("#C92323");
        lineColor= Color.parseColor("#ffffff");
        arcWidthDP = 1;
        widthDash = 0;
        mwidth = 0;
        mheight = 0;
        longlineLength = 0;
        path = new Path();
        pointerPath = new Path();
        pointerRegion = new Region();
        rectFRegion = new Region();
        rectF = new RectF();
        isChoosePointer = false;
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint(){
        // Both arc paints start as round-capped strokes of dp2px(mStrokeWith); arcPaint is later
        // reused as a 1 dp fill for the pointer.
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.parseColor("#666666"));
        arcPaint.setAlpha(100);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dp2px(mStrokeWith));

        arcPaintout = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaintout.setAntiAlias(true);
        arcPaintout.setColor(Color.parseColor("#666666"));
        arcPaintout.setStrokeJoin(Paint.Join.ROUND);
        arcPaintout.setStrokeCap(Paint.Cap.ROUND);
        arcPaintout.setStyle(Paint.Style.STROKE);
        arcPaintout.setStrokeWidth(dp2px(mStrokeWith));

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePaint.setStrokeWidth(arcWidthDP);
        linePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(lineColor);
        textPaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePaint.setStrokeWidth(arcWidthDP);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(30);

        arcRectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // If either side is too small, both are reset to the 200 x 100 dp minimum, e.g. at density
        // 3 a 500 px width becomes 600 x 300.
        if (widthSize<dp2px(minWidthDP) || heightSize<dp2px(minHeightDP)){//这里开发者可以自定义宽高最小值
            widthSize = (int) dp2px(minWidthDP);
            heightSize = (int) dp2px(minHeightDP);
        }
        int realWidth = widthSize;
        // Height is forced to half the width, then 50 px is added below the baseline, where the
        // pointer's base circle reaches; e.g. width 1080 measures as 1080 x 590.
        int realHeight = (realWidth/2);
        if (realHeight!=heightSize){
            heightSize = realHeight;
        }
        setMeasuredDimension(realWidth,(realHeight+50));
        // The arc rectangle is twice the half-height tall, so its centre is (width/2, realHeight),
        // the same point onSizeChanged stores as the pivot; e.g. width 1080 gives left 40, top 40,
        // right 1040, bottom 1040 and centre (540, 540). The inset uses mStrokeWith as pixels.
        arcRectF.left = mStrokeWith*2+0;
        arcRectF.bottom = heightSize*2-mStrokeWith*2;
        arcRectF.right = widthSize-mStrokeWith*2;
        arcRectF.top = 0+mStrokeWith*2;



    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tick sizes for drawScale and drawText; the integer division at density 3 gives 150 and
        // 7.
        widthDash = (int) dp2px(50);
        longlineLength = widthDash /20;
        mwidth = getWidth();
        // Subtracting the 50 px added in onMeasure puts mheight on the arc centre's y, the pivot
        // for the pointer and the touch angles.
        mheight = getHeight()-50;
        Log.d("xulc","mheight----->"+mheight);
        Log.d("xulc","arcRectF.bottom----->"+arcRectF.bottom);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        arcPaintout.setStyle(Paint.Style.STROKE);
        // Ten stops are spread evenly round a full circle from the 3 o'clock direction, one every
        // 40°: blue up to 280°, blending to red by 320°, so roughly only the right end of the 210°
        // to 330° arc turns red.
        int[] GRADIENT_COLORS = {getResources().getColor(R.color.blueyibiao),getResources().getColor(R.color.blueyibiao),getResources().getColor(R.color.blueyibiao),
                getResources().getColor(R.color.blueyibiao),getResources().getColor(R.color.blueyibiao),getResources().getColor(R.color.blueyibiao),
                getResources().getColor(R.color.blueyibiao),getResources().getColor(R.color.blueyibiao),getResources().getColor(R.color.redzhizhen),
                getResources().getColor(R.color.redzhizhen)};
        SweepGradient sweepGradient = new SweepGradient(getWidth()/2, getHeight(), GRADIENT_COLORS,null);
        arcPaintout.setShader(sweepGradient);
        arcPaintout.setStrokeWidth(dp2px(mStrokeWith));
        // A 120° clockwise sweep from 210° spans 60° either side of straight up; the pointer's 30°
        // to 150° range lines up with these ends.
        canvas.drawArc(arcRectF,210,120,false,arcPaintout);
        canvas.save();
        canvas.restore();
        arcPaint.setStrokeWidth(dp2px(1));
        arcPaint.setColor(arcColor);
        drawPointer(canvas,mdegree);
    }

    /**
     * 绘制指示器
     * @param canvas
     * @param degree
     */
    private void drawPointer(Canvas canvas,float degree){
        // Input 0 maps to 30°, the arc's left end, and any value past 120 is drawn at 150°, the
        // right end; angles are measured upward from the left horizontal around the pivot.
        degree = degree+30; //参数范围0-180，绘制时加30度偏移
        degree = degree>150?150:degree;//最大150度，超出范围使用150度画
        arcPaint.setStyle(Paint.Style.FILL);
        pointerPath.reset();
        int cx = mwidth/2;
        int r = mradius;//指示器大圆半径

        // The base points lie r px either side of the pivot, perpendicular to the pointer, and the
        // tip lies mheight-90 px out; e.g. pivot (540, 540) at 30° puts the tip near (150, 315).
        pointerPath.moveTo((float) (cx-r*Math.sin(Math.PI*(degree/180.0f))),
                (float) (mheight+r*Math.cos(Math.PI*(degree/180.0f))));//定位到底部坐标
        pointerPath.lineTo(cx-(float)Math.cos(Math.PI*(degree/180.0f))*(mheight-90),
                mheight-(float)Math.sin(Math.PI*(degree/180.0f))*(mheight-90));//定位到三角形顶点坐标
        pointerPath.lineTo((float) (cx+r*Math.sin(Math.PI*(degree/180.0f))),
                (float) (mheight-r*Math.cos(Math.PI*(degree/180.0f))));
        pointerPath.close();
        pointerPath.computeBounds(rectF,true);
        // Both regions are rebuilt from their paths on every draw, each clipped to the triangle's
        // bounding box.
        pointerRegion.setPath(pointerPath,new Region((int) rectF.left,(int)rectF.top,(int)rectF.right,(int)rectF.bottom));
        canvas.drawPath(pointerPath,arcPaint);//画三角形原形指示器

        path.reset();
        arcPaint.setColor(arcColor);
        path.addCircle(cx,mheight,r, Path.Direction.CW);
        rectFRegion.setPath(path,new Region((int) rectF.left,(int)rectF.top,(int)rectF.right,(int)rectF.bottom));
        canvas.drawPath(path,arcPaint);//画指示器底部的圆形
    }

    private int mdegree = 0;
    private int mStrokeWith = 20;
    private int mradius = 20;
    public void setDegree(int degree){
        // Out-of-range values are dropped with no redraw and no listener call.
        if (degree<0||degree>180){//表盘刻度尺，参数范围0-180
            return;
        }
        mdegree = degree;

        // Integer arithmetic drops the last digit of degree*83: 45 gives 3730, 90 gives 7470, and
        // 180 gives 14940, which the clamp below lowers to 10000.
        mcurSpeed = degree*83/10*10; //静态调整刻度值，c 即： 限定值*83/10

        mcurSpeed = mcurSpeed<=0?0:mcurSpeed;
        mcurSpeed = mcurSpeed>=10000?10000:mcurSpeed;

        // The listener hears every accepted value, including each touch move, before the redraw is
        // scheduled.
        if (listener!=null){
            listener.backCurSpeed(mcurSpeed);
        }

        invalidate();
    }
    public int mcurSpeed=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press anywhere selects the pointer, and returning true keeps the following move events
        // coming to this view.
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            isChoosePointer = true;
            invalidate();
            return true;
        }
        if (event.getAction()==MotionEvent.ACTION_MOVE){
            if (!isChoosePointer){
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            // atan2 of the offset from the pivot gives 0° level with it on the left, 90° straight
            // above and 180° on the right; e.g. a touch at (140, 140) with pivot (540, 540) gives
            // 45. A touch exactly in the pivot's column skips this and leaves the angle as it was.
            if (y<=mheight && x!=mwidth/2){
                //根据触摸点相对圆心的角度设置指示器
                setDegree((int) (Math.atan2(mheight-y,mwidth/2-x)/Math.PI*180));
                return true;
            }
            // Below the baseline the pointer snaps to the end on the touch's side; a touch
            // directly below the pivot changes nothing.
            if (y>mheight && x<mwidth/2){
                setDegree(0);
            }else if (y>mheight && x>mwidth/2){
                setDegree(180);
            }
            return true;
        }
        // Only up or cancel releases the pointer; any other action gets the default handling.
        if (event.getAction()!=MotionEvent.ACTION_UP && event.getAction()!=MotionEvent.ACTION_CANCEL){
            return super.onTouchEvent(event);
        }
        isChoosePointer = false;
        invalidate();
        return true;
    }

    public interface Listener{
        void backCurSpeed(int speed);
    }
    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Uses the system display density, not this view's context resources.
     */
    public float dp2px(float dp){
        return dp*Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 刻度尺描述
     * @param canvas
     */
    private void drawText(Canvas canvas){
        // Labels 0 to 180 in steps of 30 sit at their angle on a circle of radius
        // mheight-widthDash-longlineLength-10 around the pivot, e.g. 540-150-7-10 = 373; the +7
        // lowers each baseline.
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i=0;i<=6;i++){
            int num = i*30;
            float length = 0;
            length = textPaint.measureText(num+"");
            // The first four labels are centred on their point by half their text width; 120 to
            // 180 shift left by their full width.
            if (i==0){
                canvas.drawText(num+"",mwidth/2-(float)Math.cos(Math.PI*(num/180.0f))*
                        (mheight-widthDash-longlineLength-10)-length/2,
                        mheight-(float)Math.sin(Math.PI*(num/180.0f))*
                                (mheight-widthDash-longlineLength-10)+7,textPaint);
            }else if (i==1){
                canvas.drawText(num+"",mwidth/2-(float)Math.cos(Math.PI*(num/180.0f))*
                        (mheight-widthDash-longlineLength-10)-length/2,
                        mheight-(float)Math.sin(Math.PI*(num/180.0f))*
                                (mheight-widthDash-longlineLength-10)+7,textPaint);
            }else if (i==2){
                canvas.drawText(num+"",mwidth/2-(float)Math.cos(Math.PI*(num/180.0f))*
                        (mheight-widthDash-longlineLength-10)-length/2,
                        mheight-(float)Math.sin(Math.PI*(num/180.0f))*
                                (mheight-widthDash-longlineLength-10)+7,textPaint);
            }else if (i==3){
                canvas.drawText(num+"",mwidth/2-(float)Math.cos(Math.PI*(num/180.0f))*
                        (mheight-widthDash-longlineLength-10)-length/2,
                        mheight-(float)Math.sin(Math.PI*(num/180.0f))*
                                (mheight-widthDash-longlineLength-10)+7,textPaint);

            }else {
                canvas.drawText(num+"",mwidth/2-(float)Math.cos(Math.PI*(num/180.0f))*
                        (mheight-widthDash-longlineLength-10)-length,
                        mheight-(float)Math.sin(Math.PI*(num/180.0f))*
                                (mheight-widthDash-longlineLength-10)+7,textPaint);
            }



        }

    }

    /**
     * 绘制刻度尺
     * @param canvas
     */
    private void drawScale(Canvas canvas){

        // 37 ticks, each drawn after a further 5° rotation about the pivot, cover 180°, and every
        // sixth one (each 30°) is long; the canvas is left rotated by 185°, so callers have to
        // save and restore around this.
        for (int i=0;i<=36;i++){
            if (i%6==0){
                // Each tick lies along the baseline starting widthDash px from the left edge, so
                // rotating about the pivot carries it round the dial.
                canvas.drawLine(widthDash,mheight,widthDash+ longlineLength,mheight,linePaint);
            }else {
                canvas.drawLine(widthDash,mheight,widthDash+ shortlineLength,mheight,linePaint);
            }
             canvas.rotate(5,mwidth/2,mheight);

        }
    }

    private float shortlineLength;//短刻度线长度


}
