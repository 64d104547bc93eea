/*
 * Empty abstract subclass of BaseFragment that the app's page fragments extend.
 */
package com.solrolin.carmyth.fragment;

import com.solrolin.framework.BaseFragment;

public abstract class ReposeBaseFragment extends BaseFragment {

}
