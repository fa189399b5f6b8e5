package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.share.GameRequestDialog;
import com.facebook.share.ShareDialog;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Facebook activities of a game role: lists them, runs share / like / invite through the
 * Facebook dialogs and marks the activity done on the server, and claims the award. Results go
 * to the IFBReslut set by the game.
 */
public enum FBTools {
    FB_TOOLS;

    private static final String TAG = "FBTools";
    private static final String TYPE_SHARE = "1";
    private static final String TYPE_LIKE = "2";
    private static final String TYPE_INVITE = "3";
    private static final String FACEBOOK_HOME = "https://www.facebook.com/";

    private RoleBean roleBean;
    private IFBReslut ifbReslut;
    /**
     * The activity_type of the last list request, used again to refresh the list after an award.
     */
    private String activityType = "";

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    /**
     * Lists the activities of the current role; the list reaches reslutFBData.
     */
    public void getActivityList(String activityType, Context context) {
        this.activityType = activityType == null ? "" : activityType;
        Map<String, Object> params = new HashMap<>();
        params.put("role_id", roleBean == null ? "" : text(roleBean.getRole_id()));
        params.put("role_name", roleBean == null ? "" : text(roleBean.getRole_name()));
        params.put("server_id", roleBean == null ? "" : text(roleBean.getServer_id()));
        params.put("activity_type", this.activityType);
        HttpConfig.HttpConfig.post("/sdk/fb/activities", params, new HttpConfig.ResultCallback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
                if (code == 200) {
                    resultList(data);
                } else {
                    Log.w(TAG, "activities failed: " + code + " " + msg);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.w(TAG, "activities failed: " + error);
            }
        });
    }

    public void shareContent(String url, Activity activity, int activityId) {
        ShareDialog.show(activity, url, doneCallback(activityId, TYPE_SHARE));
    }

    /**
     * Likes the fan page: url when given, else the page id's Facebook address.
     */
    public void openLike(Activity activity, String page, String url, int activityId) {
        ShareDialog.show(activity, pageUrl(page, url), doneCallback(activityId, TYPE_LIKE));
    }

    public void openInvitableFriends(Activity activity, String url, int activityId) {
        GameRequestDialog.show(activity, url, doneCallback(activityId, TYPE_INVITE));
    }

    /**
     * Opens the fan page (url when given, else the page id's Facebook address) in a browser or
     * the Facebook app.
     */
    public void openHome(Activity activity, String page, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl(page, url)));
        activity.startActivity(intent);
    }

    /**
     * Claims the award of a done activity; on success the list is asked again and reaches
     * reslutFBData, otherwise reslutAwardFail.
     */
    public void getAward(int activityId, final Context context) {
        HttpConfig.HttpConfig.post("/sdk/fb/award", activityParams(activityId), new HttpConfig.ResultCallback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
                if (code == 200) {
                    getActivityList(activityType, context);
                } else {
                    Log.w(TAG, "award failed: " + code + " " + msg);
                    if (ifbReslut != null) {
                        ifbReslut.reslutAwardFail();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Log.w(TAG, "award failed: " + error);
                if (ifbReslut != null) {
                    ifbReslut.reslutAwardFail();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the Facebook dialogs answer through their callbacks, no result is waited for here
    }

    public void onRestart() {
        // nothing to resume
    }

    /**
     * A finished dialog marks the activity done on the server and hands the updated list to
     * reslutFBData; a cancelled or failed dialog, or a failed request, reports the failure of
     * that type.
     */
    private FacebookCallback<String> doneCallback(final int activityId, final String type) {
        return new FacebookCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> params = activityParams(activityId);
                params.put("type", type);
                HttpConfig.HttpConfig.post("/sdk/fb/done", params, new HttpConfig.ResultCallback() {
                    @Override
                    public void onResult(int code, String msg, JsonElement data) {
                        if (code == 200) {
                            resultList(data);
                        } else {
                            Log.w(TAG, "done failed: " + code + " " + msg);
                            resultFail(type);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.w(TAG, "done failed: " + error);
                        resultFail(type);
                    }
                });
            }

            @Override
            public void onCancel() {
                resultFail(type);
            }

            @Override
            public void onError(String error) {
                Log.w(TAG, "facebook dialog failed: " + error);
                resultFail(type);
            }
        };
    }

    /**
     * activity_id with the role_id and server_id of the current role.
     */
    private Map<String, Object> activityParams(int activityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", String.valueOf(activityId));
        if (roleBean != null) {
            params.put("role_id", text(roleBean.getRole_id()));
            params.put("server_id", text(roleBean.getServer_id()));
        }
        return params;
    }

    private void resultList(JsonElement data) {
        List<FBToolsBean> list = null;
        if (data != null && data.isJsonArray()) {
            list = HttpConfig.HttpConfig.gson.fromJson(data, new TypeToken<List<FBToolsBean>>() {
            }.getType());
        }
        if (ifbReslut != null) {
            ifbReslut.reslutFBData(list == null ? new ArrayList<FBToolsBean>() : list);
        }
    }

    private void resultFail(String type) {
        if (ifbReslut == null) {
            return;
        }
        switch (type) {
            case TYPE_SHARE:
                ifbReslut.reslutFacebookShareFail();
                break;
            case TYPE_LIKE:
                ifbReslut.relutFacebookLikeFail();
                break;
            default:
                ifbReslut.reslutFacebookInviteFail();
                break;
        }
    }

    private static String pageUrl(String page, String url) {
        return TextUtils.isEmpty(url) ? FACEBOOK_HOME + text(page) : url;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
