/*
 * Horizontal menu of four equal-width text items. Item i opens pages[i] through the host's
 * BaseActivity.add. choose marks the item whose POSITIONS entry matches, and setType fills the
 * labels from CN or EN, so POSITIONS, CN, EN and pages must stay in the same order.
 */
package com.solrolin.carmyth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.fragment.ControlFragment;
import com.solrolin.carmyth.fragment.MonitoringFragment;
import com.solrolin.carmyth.fragment.PersonFragment;
import com.solrolin.carmyth.fragment.WifiFragment;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.BaseFragment;

/**
 * Bottom menu: one item per page; a tap shows that page in the host.
 */
public class ReposeBottomView extends LinearLayout {

    /**
     * Compared with the number passed to choose; two equal entries would mark both items together.
     */
    private static final int[] POSITIONS = {Constants.TYPE_WIFI, Constants.TYPE_CONTROL, Constants.TYPE_MONITORING, Constants.TYPE_PERSON};
    private static final String[] CN = {"连接", "控制", "监测", "我的"};
    private static final String[] EN = {"CONNECT", "CONTROL", "MONITOR", "PERSON"};
    private final TextView[] items = new TextView[POSITIONS.length];

    public ReposeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items carry no text until setType is called.
        final Class<?>[] pages = {WifiFragment.class, ControlFragment.class, MonitoringFragment.class, PersonFragment.class};
        for (int i = 0; i < items.length; i++) {
            // asSubclass throws ClassCastException at build time for any page that is not a
            // BaseFragment.
            final Class<? extends BaseFragment> page = pages[i].asSubclass(BaseFragment.class);
            items[i] = new TextView(context);
            items[i].setGravity(Gravity.CENTER);
            items[i].setPadding(0, 30, 0, 30);
            items[i].setTextColor(getResources().getColor(R.color.menu_normal));
            // The view's context must be a BaseActivity, whose add shows the one instance of that
            // page.
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getContext()).add(page);
                }
            });
            addView(items[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Marks the item of that number and unmarks the others. */
    public void choose(int pos) {
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(POSITIONS[i] == pos);
            // The text colour follows the selection.
            items[i].setTextColor(getResources().getColor(POSITIONS[i] == pos ? R.color.menu_chosen : R.color.menu_normal));
        }
    }

    public void setType(String type) {
        String[] labels = Constants.TYPE_CN.equals(type) ? CN : EN;
        for (int i = 0; i < items.length; i++) {
            items[i].setText(labels[i]);
        }
    }
}
