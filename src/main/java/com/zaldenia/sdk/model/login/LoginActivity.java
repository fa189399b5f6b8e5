/*
 * Shows the login page first and swaps pages in one container, acting as SPGameSdk's fragment
 * listener. It registers itself on init and clears that registration on destroy, but only while it
 * is still the registered listener.
 */
package com.zaldenia.sdk.model.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IFragmentListener;

import app.register.LoginFragment;
import app.register.RegisterFragment;
import app.register.ResetPasswordFragment;
import app.register.ResetPasswordSendCodeFragment;

/**
 * The login screen: hosts the login, register, forgot and reset pages and moves between them as
 * the SDK's fragment listener.
 */
public class LoginActivity extends CommonActivity<CommonPresenter> implements IFragmentListener {

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void baseInit() {
        // Pages move by calling SPGameSdk's fragment listener, so this must be set before any page
        // can ask.
        SPGameSdk.GAME_SDK.setiFragmentListener(this);
        // The first page is not put on the back stack, so back from it leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, new LoginFragment()).commit();
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void openFragment(String type, String value) {
        Fragment fragment;
        // Unknown types are ignored. openAgreement starts a separate activity and adds nothing to
        // the back stack.
        switch (type) {
            case "openRegister":
                fragment = new RegisterFragment();
                break;
            case "openForget":
                fragment = new ResetPasswordSendCodeFragment();
                break;
            case "openReset":
                fragment = new ResetPasswordFragment();
                // For example, openFragment("openReset", email) gives the reset page that email
                // under emailKey.
                Bundle bundle = new Bundle();
                bundle.putString("emailKey", value);
                fragment.setArguments(bundle);
                break;
            case "openAgreement":
                IntentTool.setIntent(this, AgreementActivity.class);
                return;
            default:
                return;
        }
        // Each page is pushed under its type name, and commitAllowingStateLoss lets a page open
        // even after the activity state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, fragment)
                .addToBackStack(type).commitAllowingStateLoss();
    }

    @Override
    public void closeFragment(String type) {
        // The type is ignored: any close pops only the topmost page.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Hands sign-in answers to the page that asked for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives each result, so a page must ignore request codes that
        // are not its own.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check keeps a newer LoginActivity's registration from being cleared when an older
        // instance is destroyed after it.
        if (SPGameSdk.GAME_SDK.getiFragmentListener() == this) {
            SPGameSdk.GAME_SDK.setiFragmentListener(null);
        }
    }
}
