/*
 * Base SDK page. onAttach keeps the host activity. onCreateView inflates the layout without
 * attaching it, creates the presenter and runs baseInit before it returns the view.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Base of the SDK pages: inflates the layout into rootView, creates the presenter, then calls
 * baseInit.
 */
public abstract class CommonFragment<P> extends Fragment implements IView, View.OnClickListener {

    protected View rootView;
    protected Activity mActivity;
    protected P presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on every attach; nothing here clears it.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false because the fragment manager adds the returned view to container itself.
        rootView = inflater.inflate(getLayoutViewId(), container, false);
        presenter = createPresenter();
        // Runs inside onCreateView, before getView has a value, so baseInit must look views up
        // through rootView.
        baseInit();
        return rootView;
    }

    public abstract int getLayoutViewId();

    public abstract void baseInit();

    public abstract P createPresenter();

    public void openNetUpdateData() {
    }

    /**
     * Null views are skipped. Clicks go to onClick, which is empty here for subclasses to
     * override.
     */
    protected void setListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
