/*
 * Base SDK screen. onCreate registers the activity with ActivityStack, sets the content, creates
 * the presenter and then calls baseInit, so subclasses can use both the views and the presenter
 * there. onDestroy takes the activity off the stack again.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaldenia.sdk.common.mvp.view.IView;

import util.ActivityStack;

/**
 * Base of the SDK screens: sets the layout, creates the presenter, then calls baseInit.
 */
public abstract class CommonActivity<P> extends FragmentActivity implements IView, View.OnClickListener {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // May be a layout resource id or a ready View; anything else leaves the screen without
        // content.
        Object layout = getLayoutViewId();
        if (layout instanceof Integer) {
            setContentView((Integer) layout);
        } else if (layout instanceof View) {
            setContentView((View) layout);
        }
        // Created after the content is set and before baseInit.
        presenter = createPresenter();
        baseInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    public abstract Object getLayoutViewId();

    public abstract void baseInit();

    public abstract P createPresenter();

    public void subscribeEvent(Object event) {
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
