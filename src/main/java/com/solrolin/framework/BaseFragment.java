package com.solrolin.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a BaseActivity: inflates getViewLayoutId() into view, then calls initView().
 * onShow() runs each time the page is shown (the first time once its view exists), hide() each
 * time it is hidden.
 */
public abstract class BaseFragment extends Fragment {

    protected View view;
    protected BaseActivity baseactivity;
    private boolean showPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseactivity = (BaseActivity) getActivity();
        // Not attached here, because the fragment manager adds the view to the container itself.
        view = inflater.inflate(getViewLayoutId(), container, false);
        // view and baseactivity are both set before initView(), so it can use them.
        initView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set by a show() that came before the view existed; cleared first so onShow() runs once
        // for it.
        if (showPending) {
            showPending = false;
            onShow();
        }
    }

    /**
     * Called by BaseActivity.add each time this page becomes the current one.
     */
    void show() {
        if (view == null) {
            showPending = true;
        } else {
            onShow();
        }
    }

    protected abstract int getViewLayoutId();

    protected abstract void initView();

    /**
     * Use only after onCreateView, because baseactivity is null before that. It does nothing when
     * the activity has no support action bar.
     */
    protected void setTitleViewHidden(boolean hidden) {
        ActionBar actionBar = baseactivity.getSupportActionBar();
        if (actionBar == null) return;
        if (hidden) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    public void onShow() {
    }

    public void hide() {
    }
}
