/*
 * Dialog with a spinning ProgressBar above a text, built once in the constructor and reused for
 * each show.
 */
package com.solrolin.carmyth.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog with a text; canCancel lets back close it.
 */
public class KyLoadingBuilder {

    /**
     * Read only in show(), so a change made after showing takes effect the next time.
     */
    public boolean canCancel;
    private final Dialog dialog;
    private final TextView textView;

    public KyLoadingBuilder(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(60, 40, 60, 40);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        layout.addView(textView);
        dialog.setContentView(layout);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        // With false, back and taps outside do not close the dialog; only dismiss() does.
        dialog.setCancelable(canCancel);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
