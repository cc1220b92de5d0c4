/*
 * Defines the server's error codes as decimal strings, each paired with English and Chinese text
 * constants, and turns a code into display text. The static block maps every code constant to a
 * string resource name. getErrorMessage looks that name up in the app's resources, so the message
 * comes from resources for the current locale rather than from the text constants here. The
 * three-argument overload wraps that lookup and substitutes a caller-supplied default whenever no
 * text is found.
 */
package com.ixtevel.itom.volleyrequest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode
{
    /**
     * Codes are strings, so a lookup needs the exact text, such as "1000"; the number 1000 or a
     * padded "01000" will not match.
     */
    public static final String ERROR_CODE_UNKNOWN_NUMBER = "1000";
    public static final String ERROR_CODE_UNKNOWN_EN = "Internal error.Please try again or connect the service provider.";
    public static final String ERROR_CODE_UNKNOWN_CH = "内部错误，请再次尝试或联系服务供应商。";

    public static final String ERROR_CODE_InvalidParameter_NUMBER = "1100";
    public static final String ERROR_CODE_InvalidParameter_EN = "The parameter invalid.";
    public static final String ERROR_CODE_InvalidParameter_CH = "参数非法。";

    public static final String ERROR_CODE_InvalidVerifyCode_NUMBER = "1200";
    public static final String ERROR_CODE_InvalidVerifyCode_EN = "The verify code invalid or timeout.";
    public static final String ERROR_CODE_InvalidVerifyCode_CH = "验证码错误或者已经超时。";

    public static final String ERROR_CODE_InvalidPassword_NUMBER = "1300";
    public static final String ERROR_CODE_InvalidPassword_EN = "The password invalid.";
    public static final String ERROR_CODE_InvalidPassword_CN = "密码错误。";

    public static final String ERROR_CODE_UserExists_NUMBER = "1400";
    public static final String ERROR_CODE_UserExists_EN = "The user exists.";
    public static final String ERROR_CODE_UserExists_CN = "该用户已经存在。";

    public static final String ERROR_CODE_UserNotExists_NUMBER = "1500";
    public static final String ERROR_CODE_UserNotExists_EN = "The user not exists.";
    public static final String ERROR_CODE_UserNotExists_CN = "没有找到该用户。";

    public static final String ERROR_CODE_UnBind_NUMBER = "1600";
    public static final String ERROR_CODE_UnBind_EN = "Not permitted for the MIFI or SIMCard has not been bond.";
    public static final String ERROR_CODE_UnBind_CN = "MIFI或者SIMCard没有绑定过。";

    public static final String ERROR_CODE_UnLogin_NUMBER = "1700";
    public static final String ERROR_CODE_UnLogin_EN = "Not login.";
    public static final String ERROR_CODE_UnLogin_CN = "用户没有登录。";

    public static final String ERROR_CODE_NoPermission_NUMBER = "1800";
    public static final String ERROR_CODE_NoPermission_EN = "Not permitted for the user to excute the request.";
    public static final String ERROR_CODE_NoPermission_CN = "该用户没有执行该请求的权限";

    public static final String ERROR_CODE_NoMifiDevice_NUMBER = "1900";
    public static final String ERROR_CODE_NoMifiDevice_EN = "The MIFI device not found.";
    public static final String ERROR_CODE_NoMifiDevice_CN = "没有找到该MIFI设备。";

    public static final String ERROR_CODE_NoTrafficConfig_NUMBER = "2000";
    public static final String ERROR_CODE_NoTrafficConfig_EN = "The traffic config information can't be retrieved.";
    public static final String ERROR_CODE_NoTrafficConfig_CN = "该MIFI设备SIM卡的流量配置信息没被配置并且也无法从运营商处获取。";

    public static final String ERROR_CODE_NoTrafficStatisticInfo_NUMBER = "2100";
    public static final String ERROR_CODE_NoTrafficStatisticInfo_EN = "The traffic statistic information not found.";
    public static final String ERROR_CODE_NoTrafficStatisticInfo_CN = "没有找到该MIFI设备SIM卡的流量统计信息。";

    public static final String ERROR_CODE_BindDumplicateDeviceAndSIMCard_NUMBER = "2200";
    public static final String ERROR_CODE_BindDumplicateDeviceAndSIMCard_EN = "The MIFI device and SIMCard has been bond.";
    public static final String ERROR_CODE_BindDumplicateDeviceAndSIMCard_CN = "该MIFI设备和SIM卡都已经被其他绑定过。";

    public static final String ERROR_CODE_BindDumplicateMobileNumberOrMifiID_NUMBER = "2300";
    public static final String ERROR_CODE_BindDumplicateMobileNumberOrMifiID_EN = "The user or device has been bond.";
    public static final String ERROR_CODE_BindDumplicateMobileNumberOrMifiID_CN = "该用户或者MIFI设备已经被绑定过。";

    public static final String ERROR_CODE_BindDumplicateMobileNumber_NUMBER = "2500";
    public static final String ERROR_CODE_BindDumplicateMobileNumber_EN = "The user has been bond.";
    public static final String ERROR_CODE_BindDumplicateMobileNumber_CN = "用户已经绑定到车喵。";

    public static final String ERROR_CODE_BindDumplicateMifiID_NUMBER = "2600";
    public static final String ERROR_CODE_BindDumplicateMifiID_EN = "The MIFI device has been bond.";
    public static final String ERROR_CODE_BindDumplicateMifiID_CN = "车喵已经被绑定。";

    /**
     * Only codes present here can resolve to a message, and each value must equal the name of a
     * string resource in the app package. The reference is final, but the HashMap itself can still
     * be changed.
     */
    public static final Map<String, String> keyMap;

    /**
     * Runs once when the class loads, before any getErrorMessage call, and registers each of the
     * sixteen code constants above.
     */
    static
    {
        keyMap = new HashMap<String, String>();
        // For example, "1000" maps to "error_code_unknown", which the lookup below resolves as the
        // string resource of that name.
        keyMap.put(ERROR_CODE_UNKNOWN_NUMBER, "error_code_unknown");
        keyMap.put(ERROR_CODE_InvalidParameter_NUMBER, "error_code_invalidparameter");
        keyMap.put(ERROR_CODE_InvalidVerifyCode_NUMBER, "error_code_invalidverifycode");
        keyMap.put(ERROR_CODE_InvalidPassword_NUMBER, "error_code_invalidpassword");
        keyMap.put(ERROR_CODE_UserExists_NUMBER, "error_code_userexists");
        keyMap.put(ERROR_CODE_UserNotExists_NUMBER, "error_code_usernotexists");
        keyMap.put(ERROR_CODE_UnBind_NUMBER, "error_code_unbind");
        keyMap.put(ERROR_CODE_UnLogin_NUMBER, "error_code_unlogin");
        keyMap.put(ERROR_CODE_NoPermission_NUMBER, "error_code_nopermission");
        keyMap.put(ERROR_CODE_NoMifiDevice_NUMBER, "error_code_nomifidevice");
        keyMap.put(ERROR_CODE_NoTrafficConfig_NUMBER, "error_code_notrafficconfig");
        keyMap.put(ERROR_CODE_NoTrafficStatisticInfo_NUMBER, "error_code_notrafficstatisticinfo");
        keyMap.put(ERROR_CODE_BindDumplicateDeviceAndSIMCard_NUMBER,
                "error_code_binddumplicatedeviceandsimcard");
        keyMap.put(ERROR_CODE_BindDumplicateMobileNumberOrMifiID_NUMBER,
                "error_code_binddumplicatemobilenumberormifiid");
        keyMap.put(ERROR_CODE_BindDumplicateMobileNumber_NUMBER,
                "error_code_binddumplicatemobilenumber");
        keyMap.put(ERROR_CODE_BindDumplicateMifiID_NUMBER, "error_code_binddumplicatemifiid");
    }

    /**
     * Resolves the code's message through the app's string resources, so the text follows the
     * current locale. Returns null for a code missing from keyMap or when no resource of that name
     * exists.
     */
    public static String getErrorMessage(Context context, String code)
    {
        // An unknown code returns here and never reaches the resource lookup. A null code also
        // lands here, because the map holds no null key.
        if (!keyMap.containsKey(code))
            return null;
        // Resolves the resource id by name at run time, searching only the "string" type in this
        // app's own package.
        int identifier = context.getResources().getIdentifier(keyMap.get(code), "string",
                context.getPackageName());
        // getIdentifier returns 0 when no resource has that name, and 0 is never a valid resource
        // id.
        if (identifier != 0)
        {
            // Returns the text for the current configuration's locale.
            return context.getString(identifier);
        }
        else
            return null;
    }

    /**
     * Both failure paths of the lookup yield null, and this method turns either one into
     * defaultMessage. For example, an unmapped code such as "9999" returns the default, and a
     * mapped code whose resource is absent does too. defaultMessage may itself be null, so callers
     * can still receive null.
     */
    public static String getErrorMessage(Context context, String code,
            String defaultMessage)
    {
        String message = getErrorMessage(context, code);
        if (message != null)
            return message;
        else
            return defaultMessage;
    }

}
