/*
 * Shows an agreement in a WebView, with a back control that finishes the activity. The title is
 * picked from the int extra "type" and from the stored language "type".
 */
package com.solrolin.carmyth.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.SCUIActionBar;

/**
 * Agreement page: extra "type" 0 is the user agreement, 1 the privacy agreement; extra "url" is
 * loaded as given.
 */
public class XYActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy);
        SCUIActionBar mActionBar = findViewById(R.id.mActionBar);
        boolean cn = Constants.TYPE_CN.equals(Utils.getValue("type", this));
        // A missing extra reads as 0, so the user agreement title is the default; every other
        // number gives the privacy title.
        if (getIntent().getIntExtra("type", 0) == 0) {
            mActionBar.setMiddleText(cn ? "用户协议" : "User agreement");
        } else {
            mActionBar.setMiddleText(cn ? "隐私协议" : "Privacy agreement");
        }
        mActionBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        // The "url" extra is passed straight to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
