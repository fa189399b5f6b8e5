package com.zaldenia.sdk.model.update;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import update.UpdateNoticeFragment;

/**
 * Hosts UpdateNoticeFragment with the bundle's download_link as its arguments; the fragment
 * closes it when the download starts.
 */
public class UpdateNoticeActivity extends CommonActivity<CommonPresenter> {

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void baseInit() {
        UpdateNoticeFragment fragment = new UpdateNoticeFragment();
        fragment.setArguments(getIntent().getBundleExtra("bundle"));
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, fragment).commit();
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }
}
