/*
 * Dialog that copies the text stored under "mood" into one of two slots, keyed "MOOD - 1" and
 * "MOOD - 2". A slot button writes and closes. Its delete button shows only when that slot already
 * holds a value, and it stores "0" or "1" under "delete_type" before replacing this dialog with
 * DeleteDialog.
 */
package com.solrolin.carmyth.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.util.Utils;

/**
 * "Save to" dialog: stores the page's stored "mood" under the chosen slot ("MOOD - 1" or
 * "MOOD - 2"); a filled slot offers delete through DeleteDialog. Labels follow "type".
 */
public class SaveDialogFragment extends DialogFragment {

    private TextView tv_title;
    private Button btn_close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.dialog_save, null, false);
        tv_title = view.findViewById(R.id.tv_title);
        btn_close = view.findViewById(R.id.btn_close);
        // Labels are Chinese only when the stored "type" equals "1"; any other stored text gives
        // English.
        boolean cn = Utils.getValue("type", getContext()).equals("1");
        if (cn) {
            tv_title.setText("保存到");
            btn_close.setText("关闭");
        } else {
            tv_title.setText("SAVE TO");
            btn_close.setText("close");
        }
        setSlot((Button) view.findViewById(R.id.btn_mood1), view.findViewById(R.id.btn_delete1), "MOOD - 1", "0", cn);
        setSlot((Button) view.findViewById(R.id.btn_mood2), view.findViewById(R.id.btn_delete2), "MOOD - 2", "1", cn);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private void setSlot(Button btn_mood, Button btn_delete, final String key, final String delete_type, boolean cn) {
        btn_mood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current "mood" text is stored as it is, so a later save to the same slot
                // replaces the earlier one.
                Utils.saveObject(Utils.getValue("mood", getContext()), getContext(), key);
                dismiss();
            }
        });
        btn_delete.setText(cn ? "删除" : "delete");
        // Visibility is fixed when the dialog is built; a save closes the dialog, so the button
        // never goes stale while shown.
        btn_delete.setVisibility(Utils.getValue(key, getContext()) == null ? View.GONE : View.VISIBLE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.putValue("delete_type", delete_type, getContext());
                // Taken before dismiss so the manager is still at hand for showing the next
                // dialog.
                FragmentManager manager = getFragmentManager();
                dismiss();
                new DeleteDialog().show(manager, "delete");
            }
        });
    }
}
