package com.solrolin.carmyth.ui;

import android.support.v4.app.DialogFragment;

// SKELETON
public class SaveDialogFragment extends DialogFragment {
}
