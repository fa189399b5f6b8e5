/*
 * Collects eight settings from the SDK config, the init answer and the stored login into one flat
 * list that alternates name and value. The list is shown in a RecyclerView through
 * StringListAdapter. The back button finishes the screen through ActivityStack.
 */
package com.zaldenia.sdk.model.user;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;
import java.util.List;

import app.ui.StringListAdapter;
import util.ActivityStack;

/**
 * Debug screen: the SDK's settings, each as a name row and a value row.
 */
public class SettingDataAct extends CommonActivity<CommonPresenter> {

    @Override
    public Object getLayoutViewId() {
        return R.layout.activity_setting_data;
    }

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));
        SPGameSdk sdk = SPGameSdk.GAME_SDK;
        SdkParam param = ConfigManager.CONFIG_MANAGER.getSdkParam();
        InitBean init = sdk.getInitBean();
        // Rows come in pairs: index 2n is a name and 2n+1 is its value.
        List<String> rows = new ArrayList<>();
        add(rows, "app_id", param.getmAppID());
        add(rows, "game_id", param.getGameId());
        add(rows, "version", param.versionName);
        add(rows, "server_url", param.server_url);
        add(rows, "uuid", sdk.getTokenLogic().getUuid(this));
        add(rows, "account", sdk.getTokenLogic().getAccountName(this));
        add(rows, "bind_email", sdk.getTokenLogic().getBindEmail(this));
        // There may be no init answer yet; its row is still added, with a null value, so the pairs
        // stay aligned.
        add(rows, "notice_url", init == null ? null : init.notice_url);
        RecyclerView list = findViewById(R.id.setting_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StringListAdapter(this, rows));
    }

    private static void add(List<String> rows, String name, String value) {
        // Name and value are always added together, null or not, which keeps the list length even.
        rows.add(name);
        rows.add(value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_back) {
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }
}
