/*
 * Splash screen that plays a bundled video stretched to the screen size. 1.5 seconds after setup,
 * it either opens MainActivity or shows a privacy-policy and user-agreement dialog. The answer
 * persists through SPUtils under "isAgress": accepting stores "1" and opens MainActivity, while
 * declining closes the screen without storing anything. onCreate has to measure the screen before
 * initView, because initView copies the measured width and height into the video view's layout.
 */
package com.solrolin.carmyth.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.util.CommonUtils;
import com.solrolin.carmyth.util.RxUtils;
import com.solrolin.carmyth.util.SPUtils;

/***
 * 引导页
 *
 */
public class LeadActivity extends Activity {

    private static final String TAG = LeadActivity.class.getSimpleName();

    private VideoView mVideoView;

    /**
     * Pixel size of the default display, filled by getScreenParams and read only by initView.
     */
    private int screenWidth;
    private int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        getScreenParams();
        RxUtils.init(this);
        initView();
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside touch, so only its two buttons
     * close it. Two title texts act as tabs that switch one WebView between two bundled HTML
     * pages. The selected title is drawn black and the other grey.
     */
    private void showAgree() {
        String privacy = "yszc_z";
        String privacyUrl = "file:////android_asset/" + privacy + ".html";
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        WebView webView = view.findViewById(R.id.web_view);
        TextView tvTitle2 = view.findViewById(R.id.tvTitle2);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setTextColor(Color.parseColor("#000000"));
                tvTitle2.setTextColor(Color.parseColor("#888888"));
                webView.loadUrl(privacyUrl);
            }
        });
        tvTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle2.setTextColor(Color.parseColor("#000000"));
                tvTitle.setTextColor(Color.parseColor("#888888"));
                String agreementUrl = "file:////android_asset/yhxy_z.html";
                webView.loadUrl(agreementUrl);
            }
        });
        // The privacy page is shown first; the agreement page loads only after its title is
        // tapped.
        webView.loadUrl(privacyUrl);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining finishes the splash screen, and because nothing is stored the dialog
                // appears again on the next launch.
                dialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This stored "1" is what the delayed check in initView looks for to skip the
                // dialog on later launches.
                SPUtils.put("isAgress", "1");
                loadApp();
            }
        });
        // The size (288 by 467 dp, converted to pixels) is applied after show. setContentView also
        // runs after show so that it replaces the content AlertDialog installs when it is first
        // shown.
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height = CommonUtils.dpToPx(this, 467);
        attributes.width = CommonUtils.dpToPx(this, 288);
        dialog.getWindow().setAttributes(attributes);
        dialog.setContentView(view);
    }

    private void loadApp() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the splash screen off the back stack once MainActivity is open.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts each time the screen returns to the foreground; the video URI is set
        // once, in initView during onCreate.
        mVideoView.start();
    }

    private void getScreenParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;   //获取屏幕宽(px)
        screenHeight = dm.heightPixels; //获取屏幕高(px)
        // Logged at error level, so the size appears even under strict log filters.
        Log.e(TAG, "screenWidth==" + screenWidth + ",screenHeight==" + screenHeight);
    }

    /**
     * 初始化
     */
    protected void initView() {
        mVideoView = findViewById(R.id.VideoView);
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        mVideoView.setLayoutParams(layoutParams);
        // Resource URI built from the package name and the raw resource id of the bundled video.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.lead));
        // After 1.5 s, a stored "1" goes straight to MainActivity. An empty value or any other
        // value shows the agreement dialog again. Nothing happens if the user has left by then.
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                String isAgress = SPUtils.getString("isAgress");
                if (TextUtils.isEmpty(isAgress)) {
                    showAgree();
                } else if ("1".equals(isAgress)) {
                    loadApp();
                } else {
                    showAgree();
                }
            }
        }, 1500);
    }
}
