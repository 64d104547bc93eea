package com.solrolin.carmyth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

// SKELETON
public class CustomProgressBar extends View {
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
    }

    public int getNum() {
        return 0;
    }

    public void setScrollView(ScrollView scrollView) {
    }
}
