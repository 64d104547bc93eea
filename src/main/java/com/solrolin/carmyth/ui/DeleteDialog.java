/*
 * Shows a borderless confirm dialog whose texts are Chinese when the stored "type" value is "1"
 * and English otherwise. Confirming removes one of two stored mood entries, chosen by the stored
 * "delete_type" value, then closes the dialog and shows a toast in the same language. Cancelling
 * only closes it and removes nothing.
 */
package com.solrolin.carmyth.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.util.Utils;

public class DeleteDialog extends DialogFragment{

    private TextView tv_content,tv_title;
    private Button btn_confirm,btn_close;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the layout's own background show. The title
        // feature is turned off here, before the view returned below becomes the dialog's content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no parent passed, the root's layout parameters are not resolved against a
        // container.
        final View view =  inflater.inflate(R.layout.deletelayout,null,false);
        tv_content = view.findViewById(R.id.tv_content);
        tv_title = view.findViewById(R.id.tv_title);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_close = view.findViewById(R.id.btn_close);
        // Calls equals on the stored "type" value, so a missing value throws here instead of
        // falling back to English.
        if(Utils.getValue("type",getContext()).equals("1")){
            tv_title.setText("提示");
            tv_content.setText("确定删除吗?");
            btn_confirm.setText("确定");
            btn_close.setText("取消");
        }else{
            tv_content.setText("Confirm deletion？");
            tv_title.setText("prompt");
            btn_close.setText("cancel");
            btn_confirm.setText("confirm");
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" removes "MOOD - 1" and any other non-null value removes "MOOD - 2". A
                // missing value makes equals throw before anything is removed.
                String delete_type = Utils.getValue("delete_type",getContext());
                if(delete_type.equals("0"))
                    Utils.RemoveObject(getContext(),"MOOD - 1");
                else
                    Utils.RemoveObject(getContext(),"MOOD - 2");
                dismiss();
                // The toast reads "type" again instead of reusing the earlier result, so its
                // language follows whatever is stored at the moment of the click.
                if(Utils.getValue("type",getContext()).equals("1"))
                    Toast.makeText(getContext(),"删除成功",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(),"Delete the success",Toast.LENGTH_SHORT).show();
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
