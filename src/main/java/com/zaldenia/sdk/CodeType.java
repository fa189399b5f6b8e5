/*
 * Maps numeric server codes with two parallel switches: getCodeType gives a name for reporting and
 * getStringId gives a string resource for the user. Both switches cover the same nine codes. Any
 * other code falls to the default, so 12345 gives "unknown_12345" and the generic unknown message.
 */
package com.zaldenia.sdk;

/**
 * Server codes: the name reported to the error report client and the message shown to the user.
 */
public enum CodeType {
    COMMON_TYPE;

    public String getCodeType(int code) {
        switch (code) {
            case 10001: return "account_not_exist";
            case 10002: return "password_error";
            case 10003: return "email_registered";
            case 10004: return "verify_code_error";
            case 10005: return "token_invalid";
            case 10007: return "activity_not_found";
            case 10008: return "award_unavailable";
            case 70025: return "account_deleted";
            case 300041: return "account_banned";
            default: return "unknown_" + code;
        }
    }

    /**
     * Keep this switch in step with getCodeType. A code added to only one of them gets either a
     * name with the unknown message, or its own message with an "unknown_" name.
     */
    public int getStringId(int code) {
        switch (code) {
            case 10001: return R.string.sp_code_account_not_exist;
            case 10002: return R.string.sp_code_password_error;
            case 10003: return R.string.sp_code_email_registered;
            case 10004: return R.string.sp_code_verify_code_error;
            case 10005: return R.string.sp_code_token_invalid;
            case 10007: return R.string.sp_code_activity_not_found;
            case 10008: return R.string.sp_code_award_unavailable;
            case 70025: return R.string.sp_code_account_deleted;
            case 300041: return R.string.sp_code_account_banned;
            default: return R.string.sp_code_unknown;
        }
    }
}
