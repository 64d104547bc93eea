/*
 * Profile page showing the app version, an operator name, a phone entry and two agreement links,
 * all labelled from the stored "type" setting. init finds the views, underlines the links, sets
 * the texts and attaches click handlers. It runs from initView, from every onShow and from
 * WifiFragment.CallListener.up, so the texts follow language changes. The phone entry opens a
 * PhoneDialog, and each link opens XYActivity with an int "type" extra and a "url" extra.
 */
package com.solrolin.carmyth.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.ui.PhoneDialog;
import com.solrolin.carmyth.ui.XYActivity;
import com.solrolin.carmyth.util.Utils;

public class PersonFragment extends ReposeBaseFragment implements WifiFragment.CallListener {

    private TextView tv_name,tv_yhxy,tv_xsxy,tv_version,tv_phone;


    @Override
    protected void initView() {
        setTitleViewHidden(true);
        init();
    }

    private void init() {
        tv_name= view.findViewById(R.id.tv_name);
        tv_yhxy= view.findViewById(R.id.tv_yhxy);
        tv_xsxy= view.findViewById(R.id.tv_xsxy);
        tv_version= view.findViewById(R.id.tv_version);
        tv_phone= view.findViewById(R.id.tv_phone);
        // Underline the agreement links
        tv_yhxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_yhxy.getPaint().setAntiAlias(true);
        tv_xsxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_xsxy.getPaint().setAntiAlias(true);
        String type = Utils.getValue("type",getContext());
        if(type.equals("1")) {
            tv_version.setText(""+getAppVersionName(baseactivity));
            tv_name.setText("\u793a\u4f8b\u54c1\u724c\u8fd0\u8425\u4e2d\u5fc3");
            tv_yhxy.setText("");
            tv_xsxy.setText("");
        }else {
            tv_version.setText("SYSTEM VERSION\uff1a"+getAppVersionName(baseactivity));
            tv_name.setText("Brand Operations Center");
            tv_yhxy.setText("User agreement");
            tv_xsxy.setText("Privary agreement");
        }
        // setOnClickListener keeps a single listener, so calling init again replaces the handlers
        // rather than stacking them.
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneDialog phoneDialog = new PhoneDialog();
                // With cancelable off, Back and outside touches do not close the dialog.
                phoneDialog.setCancelable(false);
                phoneDialog.show(getFragmentManager(), "container");
            }
        });
        tv_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                // The URL is chosen at click time from the current "type" setting.
                if(Utils.getValue("type",getContext()).equals("0")){
                    url = "";
                }
                // Extra "type" is 0 for this link and 1 for the other, so XYActivity can tell them
                // apart.
                startActivity(new Intent(baseactivity, XYActivity.class).putExtra("type",0).putExtra("url",url));
            }
        });
        tv_xsxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                if(Utils.getValue("type",getContext()).equals("0")){
                    url = "";
                }
                startActivity(new Intent(baseactivity, XYActivity.class).putExtra("type",1).putExtra("url",url));
            }
        });
    }

    /**
     * Looks up versionName for package "com.solrolin.carmyth". A failed lookup is printed and the
     * method falls back to the initial value, as it also does when the name is empty.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 0 requests only the basic package info, which includes versionName.
            PackageInfo pi = pm.getPackageInfo("com.solrolin.carmyth", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    @Override
    public void onShow() {
        super.onShow();
        ((MainActivity)baseactivity).choose(Constants.TYPE_PERSON);
        init();
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_person;
    }

    @Override
    public void up() {
        init();
    }
}
