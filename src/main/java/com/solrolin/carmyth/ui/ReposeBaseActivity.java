/*
 * Empty abstract layer between the app's activities and the framework BaseActivity.
 */
package com.solrolin.carmyth.ui;

import com.solrolin.framework.BaseActivity;

public abstract class ReposeBaseActivity extends BaseActivity {
}
