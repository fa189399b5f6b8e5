// Stand-in for the fusion framework host's user interface: the calls the host makes on this plug-in's
// user adapter (LuZhuUser).
package com.taldalia.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Declares the methods a user adapter must implement; nothing here defines their behaviour.
 */
public interface IUser {

    boolean isSupportMethod(String funcName);

    void exit();

    void login();

    void loginCustom(String account);

    void logout();

    void submitExtraData(UserExtraData extraData);

    void realName();

    void scanningFunction(Context context, String str);

    void extendedFunctionInterface(Context context, int code, String params);

    boolean showAccountCenter();

    void queryProducts();

    String getCurrChannel(Context context);

    String getSubChannel(Context context);

    void extEventFunc(String message);

    void queryAntiAddiction();

    void SpecialPrivilegeDetection(int type);

    String parameterObtainInterface(Context context, int code, String params);

    void switchLogin();

    String getADParams(Context context);

    void queryAge(int type);

    String getChannelDealer(Context context);

    void postGiftCode(String code);

    void realNameRegister();

    void queryBindPhone(int type);

    String querySwitchStatus(JSONObject json);

    void userExtraMethodEntrance(int type);
}
