/*
 * Maps each account action to a server path, a fixed result tag and an optional answer type, then
 * sends it through the one private post helper on the shared HttpConfig client. Only login lets
 * the caller choose its tag; every other call reports under a tag of its own, so one view hosting
 * several pages can tell the answers apart. The presenter keeps the view and context it was built
 * with and holds no other state.
 */
package com.zaldenia.sdk.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server calls of the SDK screens. Each answer reaches the view's onSuccueesData
 * under the request's tag (login answers as a LoginBean); a transport failure reaches failData.
 */
public class CommonPresenter {
    private final IView view;
    private final Context context;

    public CommonPresenter(IView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public IView getView() {
        return view;
    }

    public void login(Map<String, Object> params, String tag) {
        post("/sdk/login", params, tag, LoginBean.class);
    }

    public void register(Map<String, Object> params) {
        post("/sdk/register", params, "registerResult", LoginBean.class);
    }

    /**
     * Sends a verification code: type "1" to reset the password, "2" to bind the email.
     */
    public void findPassword(Map<String, Object> params) {
        post("/sdk/sendCode", params, "findPasswordResult", null);
    }

    public void resetPassword(Map<String, Object> params) {
        post("/sdk/resetPassword", params, "resetPasswordResult", null);
    }

    public void bindEmail(Map<String, Object> params) {
        post("/sdk/bindEmail", params, "bindEmailResult", null);
    }

    public void chagePassword(Map<String, Object> params) {
        post("/sdk/changePassword", params, "chagePasswordResult", null);
    }

    public void logOut() {
        post("/sdk/logout", new HashMap<>(), "logOutResult", null);
    }

    public void deleteAccount(Map<String, Object> params) {
        post("/sdk/deleteAccount", params, "deleteAccount", null);
    }

    /**
     * Answers a JsonObject with the agreement's "url".
     */
    public void userPolicy() {
        post("/sdk/policy", new HashMap<>(), "userPolicy", JsonElement.class);
    }

    /**
     * A null dataType means the caller expects no payload, so value stays null even when the
     * server sends data.
     */
    private void post(String path, Map<String, Object> params, final String tag, final Class<?> dataType) {
        HttpConfig.HttpConfig.post(path, params, new HttpConfig.ResultCallback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
                Object value = null;
                // A missing or JSON null payload gives null instead of a Gson parse.
                // JsonElement.class passes the tree through unchanged, as userPolicy needs, and
                // any other class is parsed with the shared Gson instance.
                if (dataType != null && data != null && !data.isJsonNull()) {
                    value = dataType == JsonElement.class ? data : HttpConfig.HttpConfig.gson.fromJson(data, dataType);
                }
                // The server code and message are passed on as they are, so a non-success code
                // also arrives here and the view must check it.
                view.onSuccueesData(code, msg, value, tag);
            }

            @Override
            public void onFailure(String error) {
                // Transport failures carry no server code, so they report -1 with the error text
                // under the same tag.
                view.failData(-1, error, tag);
            }
        });
    }
}
