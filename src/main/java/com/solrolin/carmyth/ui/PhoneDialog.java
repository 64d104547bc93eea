/*
 * Reuses the delete dialog's layout to offer a call to a fixed service number. The texts are
 * Chinese when the stored "type" value is "1" and English otherwise. Confirming starts a direct
 * call to that number, and cancelling closes the dialog.
 */
package com.solrolin.carmyth.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.util.Utils;

public class PhoneDialog extends DialogFragment {

    private TextView tv_content,tv_title;
    private Button btn_confirm,btn_close;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same window setup as the delete dialog: transparent background, and the title feature is
        // removed before the returned view becomes the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view =  inflater.inflate(R.layout.deletelayout,null,false);
        tv_content = view.findViewById(R.id.tv_content);
        tv_title = view.findViewById(R.id.tv_title);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_close = view.findViewById(R.id.btn_close);

        // Throws if "type" is missing, because of the equals call.
        if(Utils.getValue("type",getContext()).equals("1")){
            tv_title.setText("客服电话");
            tv_content.setText("是否拨打 4000000000 ?");
            btn_confirm.setText("确定");
            btn_close.setText("取消");
        }else{
            tv_content.setText("Do you dial 4000000000 ?");
            tv_title.setText("SERVICE TEL");
            btn_close.setText("cancel");
            btn_confirm.setText("confirm");
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials immediately without opening the dialer first. It needs the
                // CALL_PHONE permission; otherwise startActivity throws SecurityException. The
                // dialog stays open after confirming, because only the cancel button dismisses it.
                Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                startActivity(mIntent);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
