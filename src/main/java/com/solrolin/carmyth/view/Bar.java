package com.solrolin.carmyth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.math.BigDecimal;

// SKELETON
public class Bar extends FrameLayout {
    public static int per = 1;
    public static int barWidth;
    public static BigDecimal barWidthbili = BigDecimal.TEN;
    public int start;
    public int tv_blue;

    public Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String bigCheng(int units) {
        return "0";
    }

    public void setNum(int red, int blue) {
    }

    public void setStart(int start) {
    }

    public int setred() {
        return 0;
    }

    public int setblue() {
        return 0;
    }

    public void setScrollView(ScrollView scrollView) {
    }

    public void setPackupListener(PackUpListener listener) {
    }

    public interface PackUpListener {
        void up(int red);
    }
}
