package com.solrolin.framework;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Host of the pages: sets the content view and shows one page at a time in getParentId().
 */
public abstract class BaseActivity extends AppCompatActivity {

    private BaseFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before setTitleBg(), and getParentId() must name a
        // container inside getLayoutId().
        setContentView(getLayoutId());
        setTitleBg();
    }

    /**
     * Shows the one instance of that page (made the first time), hiding the page shown before.
     */
    public void add(Class<? extends BaseFragment> page) {
        // Choosing the page already shown does nothing; neither hide() nor onShow() runs.
        if (current != null && current.getClass() == page) return;
        FragmentManager manager = getSupportFragmentManager();
        // The tag is the class name, so each class has at most one instance, and an instance
        // restored by the manager is found again.
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(page.getName());
        FragmentTransaction transaction = manager.beginTransaction();
        if (current != null) transaction.hide(current);
        if (fragment == null) {
            // The page class needs a public no-argument constructor.
            fragment = (BaseFragment) Fragment.instantiate(this, page.getName());
            transaction.add(getParentId(), fragment, page.getName());
        } else {
            transaction.show(fragment);
        }
        // commit() throws IllegalStateException once the activity has saved its state.
        transaction.commit();
        // Applies the hide, add or show now. If the page's view still does not exist, show() holds
        // onShow() back until it does.
        manager.executePendingTransactions();
        // The old page's hide() runs only after it is hidden on screen.
        if (current != null) current.hide();
        current = fragment;
        fragment.show();
    }

    public abstract void setTitleBg();

    public abstract int getLayoutId();

    public abstract int getParentId();

    public abstract void getResult(Message msg);
}
