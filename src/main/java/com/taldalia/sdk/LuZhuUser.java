/*
 * Adapts the game-facing IUser interface to LuZhuSDK, SPGameSdk and FBTools. The constructor sets
 * up the Unity player when that engine is detected, then initializes LuZhuSDK with TaldaLiaSDK's
 * channel info. Login, logout, account switching, exit and extEventFunc forward to LuZhuSDK.
 * extendedFunctionInterface first offers each code to the plugins, then dispatches the rest to
 * SPGameSdk or FBTools. Outcomes go back through TaldaLiaSDK.onExtendedFunctionInterfaceResult,
 * usually under the request's code. recordActivityId carries the activity of the latest share,
 * like or invite request into the shared FBTools listener.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.Arrays;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.fb.ActivityBean;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.FBToolsBean;
import com.zaldenia.sdk.model.fb.IFBReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IReslutReward;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuZhuUser implements IUser {
    private final String TAG = "TaldaLiaSDK--";
	/**
	 * Only these names pass isSupportMethod; every other IUser method here, such as loginCustom,
	 * is not advertised even though it exists.
	 */
	private final String[] supportedMethods = new String[] { "login", "switchLogin", "logout", "exit", "getCurrChannel",
			"getSubChannel" };
	/**
	 * Static, so it is shared by all instances. It is cleared at the start of each 3004 request
	 * and set true only in the reward success callback.
	 */
	static boolean isPreRgister = false;
	/**
	 * Set by requests 4002, 4007 and 4008 from their activityId (0 when the key is missing). 4006
	 * and 4009 leave it unchanged. reslutFBData compares returned entry ids against it to decide
	 * which success to report.
	 */
	private int recordActivityId;

	/**
	 * Every exception is caught and printed, so construction never throws. If the Unity setup
	 * fails, initLuZhu is skipped too, because both steps share the same try block.
	 */
	public LuZhuUser(Activity gameActivity) {
		try {
			TaldaLiaLog.d("gameActivity path to " + gameActivity.getClass());
			if (FetureUtils.checkUnityEngine(gameActivity)) {
				TaldaLiaLog.d("当前是Unity引擎");
				// Unity 引擎需要初始化
				FetureUtils.initUnityPlayer(gameActivity);
			} else {
				TaldaLiaLog.d("当前是其它引擎");
			}

			// Runs after the engine check, so a Unity player is already initialized when LuZhuSDK
			// starts.
			LuZhuSDK.getInstance().initLuZhu(TaldaLiaSDK.getInstance().getChannelInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isSupportMethod(String funcName) {
		return Arrays.contain(supportedMethods, funcName);
	}

	@Override
	public void exit() {
		Log.d("TaldaLiaSDK--", "exit()");
		LuZhuSDK.getInstance().exit();
	}

	@Override
	public void login() {
		LuZhuSDK.getInstance().login();
	}

	@Override
	public void loginCustom(String account) {

	}

	@Override
	public void logout() {
		Log.d("TaldaLiaSDK--", "logout()");
		LuZhuSDK.getInstance().logout();
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {

	}
	
	@Override
	public void realName() {
		
	}

	@Override
	public void scanningFunction(Context context, String str) {
		TaldaLiaLog.d("scanningFunction " + str);
	}

	@Override
	public void extendedFunctionInterface(final Context context, final int code, final String params) {
		TaldaLiaLog.d("LeLanUser.extendedFunctionInterface() code=" + code + " msg=" + params);
		// Plugins get the first chance at every code; when one reports it handled the code,
		// nothing below runs and no listener is built.
		if (!TaldaLiaPlugins.getInstance().handleExtendedFunction(context, code, params)) {

			// This listener reaches FBTools through setIfbReslut in cases 4006, 4002, 4007, 4008 and 4009.
			IFBReslut ifbReslut = new IFBReslut() {

				// Each failure callback reports false with empty data under its own code: 4002 for
				// share, 4007 for like, 4008 for invite.
				@Override
				public void reslutFacebookShareFail() {
					TaldaLiaLog.d("分享失败");
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4002, false, "");
				}

				@Override
				public void relutFacebookLikeFail() {
					TaldaLiaLog.d("点赞失败");
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4007, false, "");
				}

				@Override
				public void reslutFacebookInviteFail() {
					TaldaLiaLog.d("邀请失败");
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4008, false, "");

				}

				// The activity list is only logged; no result is sent to the game for it.
				@Override
				public void reslutActivityList(List<ActivityBean> activityBeen) {
					TaldaLiaLog.d("活动列表获取");

				}

				// Builds one JSON object per entry. type, pageId and url are concatenated with "",
				// so a null value becomes the text "null". For example, id 7 with type "1" gives
				// {"id":7,"type":"1",...}.
				@Override
				public void reslutFBData(List<FBToolsBean> myDatas) {
					TaldaLiaLog.d("活动数据");
					JSONArray fbdata = new JSONArray();
					for (FBToolsBean fbToolsBean : myDatas) {

						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", fbToolsBean.getId());
							jsonObject.put("type", fbToolsBean.getType() + "");
							jsonObject.put("status", fbToolsBean.getStatus());
							jsonObject.put("pageId", fbToolsBean.getPageId() + "");
							jsonObject.put("url", fbToolsBean.getUrl() + "");
						} catch (JSONException e) {

							// A JSONException is only printed; the partly filled object is still
							// reported and added to the array.
							e.printStackTrace();
						}

						String data = jsonObject.toString();
						//非获取活动数据接口 直接回调用户 否则整理后一起返回
						if (code != 4006 && code != 4009) {
							// For 4002, 4007 and 4008, the matching entry's type picks the
							// reported code. With recordActivityId 7, an entry with id 7 and type
							// "2" reports 4007 true with that entry's JSON. Entries with other ids
							// report nothing, and each matching entry reports separately.
							if (recordActivityId == fbToolsBean.getId() && fbToolsBean.getType().equals("1")) {
								TaldaLiaLog.d("分享成功，data=" + data);
								TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4002, true, data);
							} else if (recordActivityId == fbToolsBean.getId() && fbToolsBean.getType().equals("2")) {
								TaldaLiaLog.d("点赞成功，data=" + data);
								TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4007, true, data);
							} else if (recordActivityId == fbToolsBean.getId() && fbToolsBean.getType().equals("3")) {
								TaldaLiaLog.d("邀请成功，data=" + data);
								TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4008, true, data);
							}
						}
						// Every entry goes into the array whatever the code, but the array is only
						// sent for 4006 and 4009.
						fbdata.put(jsonObject);

					}
					String data = fbdata.toString();
					TaldaLiaLog.d("回调活动数据内容：" + data);
					// For 4006, and for the list refreshed after a 4009 award, all entries go back
					// together as code 4006's JSON array string, which may be "[]".
					if (code == 4006 || code == 4009) {
						TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(4006, true, data);
					}
				}

				@Override
				public void reslutAwardFail() {
					// Only logs, so a failed 4009 award sends no result to the game.
					TaldaLiaLog.d("领取奖励失败");

				}

			};

			// Codes not listed here produce no callback at all. The listener above is built on
			// every call, even for codes that never use it.
			switch (code) {
			case 1016:// 打开用户中心
			case 1029:// 打开用户中心
				// The cast to Activity throws when the context is not an Activity; the catch only
				// prints it, and no result is sent.
				try {
					SPGameSdk.GAME_SDK.openUser((Activity) context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1045:// 打开会员中心界面
				try {
					SPGameSdk.GAME_SDK.openMemberCenter((Activity) context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1025:// 是否绑定邮箱
				// Answered synchronously: 1025 reports true or false with empty data.
				boolean isBindEmail = SPGameSdk.GAME_SDK.isEmailBind();
				TaldaLiaLog.d("查询邮箱是否绑定 " + isBindEmail);
				if (isBindEmail) {
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1025, true, "");
				} else {
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1025, false, "");
				}

				break;
			case 1004:// 邮箱绑定
				try {
					SPGameSdk.GAME_SDK.openEmailBind(context, new IEmailBindResult() {
						@Override
						public void resultBindEmailSuccess() {
							TaldaLiaLog.d("邮箱绑定成功");
							TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1004, true, "");
						}

						@Override
						public void resultBindEmailFail() {
							TaldaLiaLog.d("邮箱绑定失败");
							TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1004, false, "");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1003:// 获取地区编码
				String countryCode = SystemUtil.getCountryZipCode(context);
				// TextUtils.isEmpty treats null and "" alike, so either one reports 1003 as false
				// with empty data.
				if (!TextUtils.isEmpty(countryCode)) {
					TaldaLiaLog.d("countryCode=" + countryCode);
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1003, true, SystemUtil.getCountryZipCode(context));
				} else {

					TaldaLiaLog.d("countryCode is null");
					TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1003, false, "");
				}
				break;
			case 6022:// 显示中心浮层
				TaldaLiaLog.d("open floatView......");
				// Uses the context held by TaldaLiaSDK rather than the context passed into this
				// call.
				SPGameSdk.GAME_SDK.showCenterFloatView(TaldaLiaSDK.getInstance().getContext());
				break;
			case 6023:// 隐藏中心浮层
				TaldaLiaLog.d("close floatView......");
				SPGameSdk.GAME_SDK.hideCenterFloatView();
				break;
			case 3004:// google预注册
				// Reset before the request so that a true value from an earlier request does not
				// show while this one is pending. Only success reports back; nothing is sent on
				// failure.
				isPreRgister = false;
				SPGameSdk.GAME_SDK.registeredReward(new IReslutReward() {
					@Override
					public void reslutSuccess() {
						TaldaLiaLog.d("google 预注册");
						isPreRgister = true;
						TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(3004, true, "");
					}
				});
				break;
			case 3001:// google评分
				try {
					SPGameSdk.GAME_SDK.playReviews((Activity) context, new IPlayReviews() {
						@Override
						public void reviewSuccess() {
							TaldaLiaLog.d("评分成功");
							TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(3001, true, "");
						}

						@Override
						public void reviewFail() {
							TaldaLiaLog.d("评分失\t败");
							TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(3001, false, "");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4001:// 打开facebook活动界面
				TaldaLiaLog.d("Facebook活动页面");
				SPGameSdk.GAME_SDK.openFacebookActivity(context);
				break;
			case 4006:// facebook获取活动数据

				// params must be a JSON object string. Missing keys become "" through optString,
				// and invalid JSON is caught with no result sent. The role and listener are set
				// before getActivityList so that the results reach this call's listener.
				try {
					TaldaLiaLog.d("Facebook获取活动数据");
					// 角色id作为参数传进去
					JSONObject jsonObject = new JSONObject(params);
					String roleID = jsonObject.optString("roleID");
					String roleName = jsonObject.optString("roleName");
					String serverID = jsonObject.optString("serverID");
					String activityType = jsonObject.optString("activityType");
					RoleBean roleBean = new RoleBean();
					roleBean.setRole_id(roleID);
					roleBean.setRole_name(roleName);
					roleBean.setServer_id(serverID);
					FBTools.FB_TOOLS.setRoleBean(roleBean);
					FBTools.FB_TOOLS.setIfbReslut(ifbReslut);
					FBTools.FB_TOOLS.getActivityList(activityType, context);
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			case 4008:// facebook邀请
				try {
					TaldaLiaLog.d("Facebook邀请好友");
					JSONObject jsonObject = new JSONObject(params);
					String share_url = jsonObject.optString("share_url");
					// optInt gives 0 when activityId is missing. The value is stored so the
					// listener can recognize the entry for this invite.
					int activityId = jsonObject.optInt("activityId");
					recordActivityId = activityId;
					FBTools.FB_TOOLS.setIfbReslut(ifbReslut);
					FBTools.FB_TOOLS.openInvitableFriends((Activity) context, share_url, activityId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4002:// Facebook分享
				try {
					TaldaLiaLog.d("Facebook分享");
					JSONObject jsonObject = new JSONObject(params);
					String share_url = jsonObject.optString("share_url");
					int activityId = jsonObject.optInt("activityId");
					recordActivityId = activityId;
					FBTools.FB_TOOLS.setIfbReslut(ifbReslut);
					FBTools.FB_TOOLS.shareContent(share_url, (Activity) context, activityId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4007:// Fackbook点赞
				try {
					TaldaLiaLog.d("Fackbook点赞");
					JSONObject jsonObject = new JSONObject(params);
					String share_url = jsonObject.optString("share_url");
					String page = jsonObject.optString("page");
					int activityId = jsonObject.optInt("activityId");
					recordActivityId = activityId;
					FBTools.FB_TOOLS.setIfbReslut(ifbReslut);
					FBTools.FB_TOOLS.openLike((Activity) context, page, share_url, activityId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4010:// Facebook打开粉丝界面
				try {
					TaldaLiaLog.d("Facebook打开粉丝界面");
					JSONObject jsonObject = new JSONObject(params);
					String share_url = jsonObject.optString("share_url");
					String page = jsonObject.optString("page");
					// No listener is attached, so opening the fan page never reports a result.
					FBTools.FB_TOOLS.openHome((Activity) context, page, share_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4009:// Facebook领取奖励
				try {
					TaldaLiaLog.d("Facebook领取奖励");
					JSONObject jsonObject = new JSONObject(params);
					int activityId = jsonObject.optInt("activityId");
					// recordActivityId is not changed here. The refreshed list that the listener
					// receives is reported as a whole under code 4006, not 4009.
					FBTools.FB_TOOLS.setIfbReslut(ifbReslut);
					FBTools.FB_TOOLS.getAward(activityId, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public boolean showAccountCenter() {
		// Always false: this channel has no account center to open here.
		return false;
	}

	@Override
	public void queryProducts() {
	}

	@Override
	public String getCurrChannel(Context arg0) {
		TaldaLiaLog.d("currChannel=" + TaldaLiaSDK.getInstance().getCurrChannelId());
		// The channel id is turned into a String by concatenation with "".
		return "" + TaldaLiaSDK.getInstance().getCurrChannelId();
	}

	@Override
	public String getSubChannel(Context arg0) {
		TaldaLiaLog.d("subChannel=" + TaldaLiaSDK.getInstance().getSubChannelId());
		return "" + TaldaLiaSDK.getInstance().getSubChannelId();
	}

	@Override
	public void extEventFunc(String message) {
		TaldaLiaLog.e("TaldaLiaSDK--: 融合extEventFunc接口调用成功");
		// The message is passed to LuZhuSDK unchanged.
		LuZhuSDK.getInstance().extEventFunc(message);
	}

	@Override
	public void queryAntiAddiction() {

	}

	@Override
	public void SpecialPrivilegeDetection(int arg0) {

	}

	@Override
	public String parameterObtainInterface(Context arg0, int arg1, String arg2) {
		// Always returns null for every code, so callers must handle null.
		return null;
	}

	@Override
	public void switchLogin() {
		TaldaLiaLog.d("调用切换账号");
		LuZhuSDK.getInstance().switchLgoin();
	}

	@Override
	public String getADParams(Context arg0) {
		return "";
	}

	@Override
	public void queryAge(int arg0) {
	}

	@Override
	public String getChannelDealer(Context arg0) {
		// A fixed dealer name, whatever the context.
		return "ninefun";
	}

	@Override
	public void postGiftCode(String arg0) {

	}

	@Override
	public void realNameRegister() {

	}

	@Override
	public void queryBindPhone(int arg0) {

	}

	@Override
	public String querySwitchStatus(JSONObject jsonstr) {
		// Returns null whatever JSON is passed.
		return null;
	}

	@Override
	public void userExtraMethodEntrance(int arg0) {

	}

}
