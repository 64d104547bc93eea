/*
 * Action bar built in code: a fixed blue background, a white "<" at the start and a white title
 * centred in the frame. The owner supplies the title and the back action; without
 * setLeftClickListener the "<" does nothing.
 */
package com.solrolin.carmyth.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar: a back control on the left and a text in the middle.
 */
public class SCUIActionBar extends FrameLayout {

    private final TextView leftView;
    private final TextView middleView;

    public SCUIActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#287FE0"));
        leftView = new TextView(context);
        leftView.setText("<");
        leftView.setTextSize(22);
        leftView.setTextColor(Color.WHITE);
        leftView.setGravity(Gravity.CENTER);
        // Padding is in pixels and widens the tap area of the "<".
        leftView.setPadding(40, 0, 40, 0);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        middleView = new TextView(context);
        middleView.setTextSize(18);
        middleView.setTextColor(Color.WHITE);
        // The title is centred within the whole bar, not in the space left of the back control.
        addView(middleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMiddleText(String text) {
        middleView.setText(text);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }
}
