package com.zaldenia.sdk.model.bind;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IUnbindEmailListener;

import util.ActivityStack;

import app.account.email.BindEmailFragment;
import app.account.email.BindHomeFragment;
import app.account.email.UnbindWarnFragment;

/**
 * 邮箱绑定
 */
public class UserbindEmailActivity extends CommonActivity<CommonPresenter> implements IUnbindEmailListener {

    public BindHomeFragment homeFragment;
    public BindEmailFragment emailFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    /**
     * When true, onStart and onPause do not call the SDK lifecycle hooks.
     */
    public boolean skipSdkCallbacks = false;

    /**
     * Started with "W" after a guest login: the unbind warning shows first, and a bind there ends
     * as that login.
     */
    public boolean warnLogin = false;

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        // 标记为 Y 时，不在 onStart/onPause 中回调 SDK 逻辑
        if (TextUtils.equals("Y", getIntent().getStringExtra(IntentTool.strType))) {
            skipSdkCallbacks = true;
        }
        warnLogin = TextUtils.equals("W", getIntent().getStringExtra(IntentTool.strType));

        // The home page goes on the back stack. commitAllowingStateLoss lets the commit run after
        // state is saved, at the cost of that change possibly being lost.
        homeFragment = new BindHomeFragment();
        homeFragment.setUnbindEmailListener(this);
        // 1.创建 FragmentManager --> 兼容低版本
        fragmentManager = getSupportFragmentManager();
        // 2. 开启事务
        fragmentTransaction = fragmentManager.beginTransaction();
        // 3. 一次事务至少要指定一个添加或替换操作
        if (warnLogin) {
            UnbindWarnFragment warnFragment = new UnbindWarnFragment();
            warnFragment.setUnbindEmailListener(this);
            fragmentTransaction.replace(R.id.sp_main_content, warnFragment).commitAllowingStateLoss();
            return;
        }
        fragmentTransaction.replace(R.id.sp_main_content, homeFragment).addToBackStack(
                homeFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void subscribeEvent(Object o) {
    }

    /**
     * 横竖屏切换时重新创建当前显示的Fragment
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonFragment fragment;
        // An added emailFragment means the email page is showing. It is rebuilt with the last
        // address passed to open(). Each rotation adds another back stack entry.
        if (emailFragment != null && emailFragment.isAdded()) {
            emailFragment = new BindEmailFragment();
            emailFragment.setUnbindEmailListener(UserbindEmailActivity.this);

            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            emailFragment.setArguments(bundle);
            emailFragment.setShowNotice(warnLogin);
            fragment = emailFragment;
        } else {
            homeFragment = new BindHomeFragment();
            homeFragment.setUnbindEmailListener(UserbindEmailActivity.this);
            fragment = homeFragment;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sp_main_content, fragment).addToBackStack(
                fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!skipSdkCallbacks) {
            SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityPause(UserbindEmailActivity.this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!skipSdkCallbacks) {
            SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityStart(UserbindEmailActivity.this);
        }
    }

    /**
     * Kept so the email page can be rebuilt after a configuration change.
     */
    public String email;

    @Override
    public void open(String type, String email) {
        this.email = email;
        // "openInputEmail" shows the email input over the warning; "openBindEmail" the code page.
        // For any other type the transaction is begun but nothing is committed.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case "openInputEmail":
                fragmentTransaction.replace(R.id.sp_main_content, homeFragment).addToBackStack(
                        homeFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                break;
            case "openBindEmail":
                if (emailFragment == null) {
                    emailFragment = new BindEmailFragment();
                    emailFragment.setUnbindEmailListener(this);
                }
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                emailFragment.setArguments(bundle);

                emailFragment.setShowNotice(warnLogin);
                fragmentTransaction.remove(
                        homeFragment).replace(R.id.sp_main_content, emailFragment).addToBackStack(
                        emailFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void close(String type) {
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case "closeBindEmail":
                fragmentTransaction.remove(
                        emailFragment).replace(R.id.sp_main_content, homeFragment).setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                // Clearing this makes a later configuration change rebuild the home page instead
                // of the email page.
                emailFragment = null;
                break;
            case "closeInputEmail":
                // After a guest login the input page goes back to the warning, which reports it.
                if (warnLogin) {
                    fragmentManager.popBackStack();
                    break;
                }
                // Closing the input page finishes the activity and reports the bind as failed.
                ActivityStack.getInstance().finishActivity(UserbindEmailActivity.this);
                if (SPGameSdk.GAME_SDK.getiEmailBindResult() != null) {
                    SPGameSdk.GAME_SDK.getiEmailBindResult().resultBindEmailFail();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the guest bind warning leaves it as its continue button does, which reports
            // the login.
            Fragment shown = fragmentManager.findFragmentById(R.id.sp_main_content);
            if (shown instanceof UnbindWarnFragment) {
                ((UnbindWarnFragment) shown).continueButton.performClick();
                return true;
            }
            // Back on the home page finishes the activity, after a guest login it goes back to the
            // warning. On other pages the default handling runs.
            if (homeFragment.isVisible() && !warnLogin) {
                ActivityStack.getInstance().finishActivity(UserbindEmailActivity.this);
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
