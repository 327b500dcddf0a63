/*
 * Keeps app settings as key/value pairs in one private SharedPreferences file, through static
 * helpers that each fetch the file from the given Context. Most getter/setter pairs are tied to a
 * fixed key constant. getSharedPreferences/saveSharedPreferences and getTabMenuCode/setTabMenuCode
 * instead take the key from the caller. Every getter returns the caller's default when the key is
 * absent, and every setter except setDoorMenu writes with apply.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    //底部标签的code
    private static final String sharedCenterMenu = "centerMenu";
    //底部标签首次显示的code
    private static final String sharedCenterMenuFirstDisplay = "centerMenuFirstDisplay";
    //一键开门的code
    private static final String sharedOneTouchMenu = "oneTouchMenu";

    //是否是普通版
    private static final String sharedIsCommonVersion = "isCommonVersion";
    //当前版本号
    private static final String sharedCurrentVersion = "currentVersion";
    //当前关联单位id
    private static final String sharedCurrentPropertyCompanyId = "currentPropertyCompanyId";
    //服务类型
    private static final String sharedServiceType = "serviceType";
    //快捷菜单的code
    private static final String sharedQuickMenu = "quickMenu";
    //缴费菜单的code
    private static final String sharedPaymentMenu = "paymentMenu";
    //物业服务菜单的code
    private static final String sharedPropertyServiceMenu = "propertyServiceMenu";
    //智慧停车菜单的code
    private static final String sharedParkService = "parkServiceMenu";
    //wifi
    private static final String sharedWifiIp = "WifiIp";
    //检索历史记录
    private static final String sharedSearchHistory = "searchHistory";
    //检索类型
    private static final String sharedSearchTag = "searchTag";

    //是否是第一次开启app
    private static final String sharedIsFirstIn = "isFirstIn";

    /**
     * These strings are the stored keys, so renaming one makes values saved under the old name
     * unreachable through these helpers. doorMenu and AfterRegister work like the prefixed keys
     * above.
     */
    private static final String doorMenu = "doorMenu";

    private static final String AfterRegister = "AfterRegister";

    /**
     * Every helper opens this one file with MODE_PRIVATE, so all keys, fixed or caller-given,
     * share a single namespace.
     */
    private static final String sharedPreName = "JZSQ";

    /**
     * 取SharedPreferences
     */
    public static String getSharedPreferences(Context mContext, String key, String defaultStr) {
        // Any key works here, including the fixed ones: getSharedPreferences(ctx, "quickMenu", d)
        // returns the same value as getSharedQuickMenu(ctx, d). getString throws
        // ClassCastException if the key holds a non-string value, such as the boolean written by
        // setIsCommonVersion.
        String s = getSharedPre(mContext).getString(key, defaultStr);
        return s;
    }

    /**
     * 保存SharedPreferences
     */
    public static void saveSharedPreferences(Context mContext, String key, String string) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value before the write finishes.
        getSharedPre(mContext).edit().putString(key, string).apply();
    }

    private static SharedPreferences getSharedPre(Context mContext) {
        // Android caches the SharedPreferences object per file name, so fetching it on each call
        // does not reread the file.
        return mContext.getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
    }

    /**
     * 取TabMenuCode
     */
    public static String getTabMenuCode(Context context, String key, String defaultValue) {
        // This uses the same store as getSharedPreferences, so a tab-code key must not equal one
        // of the fixed keys, or it would overwrite that setting.
        return getSharedPre(context).getString(key, defaultValue);
    }

    /**
     * 保存TabMenuCode
     */
    public static void setTabMenuCode(Context context, String key, String value) {
        getSharedPre(context).edit().putString(key, value).apply();
    }

    /**
     * 取是否是普通版
     */
    public static boolean getIsCommonVersion(Context mContext, boolean defaultValue) {
        // defaultValue is returned only until a value is stored: after setIsCommonVersion(ctx,
        // false), getIsCommonVersion(ctx, true) returns false.
        return getSharedPre(mContext).getBoolean(sharedIsCommonVersion, defaultValue);
    }

    /**
     * 保存是否是普通版
     */
    public static void setIsCommonVersion(Context mContext, boolean isCommonVersion) {
        getSharedPre(mContext).edit().putBoolean(sharedIsCommonVersion, isCommonVersion).apply();
    }

    public static boolean getSharedIsFirstIn(Context mContext, boolean defaultValue) {
        return getSharedPre(mContext).getBoolean(sharedIsFirstIn, defaultValue);
    }

    public static void setSharedIsFirstIn(Context mContext, boolean isFirstIn) {
        getSharedPre(mContext).edit().putBoolean(sharedIsFirstIn, isFirstIn).apply();
    }

    public static String getSharedCurrentVersion(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedCurrentVersion, defaultString);
    }

    public static void setSharedCurrentVersion(Context mContext, String versionName) {
        getSharedPre(mContext).edit().putString(sharedCurrentVersion, versionName).apply();
    }

    /**
     * Stored as an int, so reading this key with a string getter throws ClassCastException instead
     * of returning the default.
     */
    public static int getSharedCurrentPropertyCompanyId(Context mContext, int defaultValue) {
        return getSharedPre(mContext).getInt(sharedCurrentPropertyCompanyId, defaultValue);
    }

    public static void setSharedCurrentPropertyCompanyId(Context mContext, int currentPropertyCompanyId) {
        getSharedPre(mContext).edit().putInt(sharedCurrentPropertyCompanyId, currentPropertyCompanyId).apply();
    }

    public static boolean getAfterRegister(Context context, boolean defaultValue) {
        return getSharedPre(context).getBoolean(AfterRegister, defaultValue);
    }

    public static void setAfterRegister(Context context, boolean value) {
        getSharedPre(context).edit().putBoolean(AfterRegister, value).apply();
    }

    public static String getSharedQuickMenu(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedQuickMenu, defaultString);
    }

    public static void setSharedQuickMenu(Context mContext, String quickMenu) {
        getSharedPre(mContext).edit().putString(sharedQuickMenu, quickMenu).apply();
    }

    public static String getDoorMenu(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(doorMenu, defaultString);
    }
    public static void setDoorMenu(Context mContext, String quickMenu) {
        // Unlike the other setters, this uses commit, which writes to disk synchronously on the
        // calling thread and returns whether it succeeded; the result is not used here.
        getSharedPre(mContext).edit().putString(doorMenu, quickMenu).commit();
    }

    public static String getSharedPaymentMenu(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedPaymentMenu, defaultString);
    }

    public static void setSharedPaymentMenu(Context mContext, String paymentMenu) {
        getSharedPre(mContext).edit().putString(sharedPaymentMenu, paymentMenu).apply();
    }

    public static String getSharedPropertyServiceMenu(Context mContext, String defaultValue) {
        return getSharedPre(mContext).getString(sharedPropertyServiceMenu, defaultValue);
    }

    public static void setSharedPropertyServiceMenu(Context mContext, String propertyServiceMenu) {
        getSharedPre(mContext).edit().putString(sharedPropertyServiceMenu, propertyServiceMenu).apply();
    }

    /**
     * The value lives under the key parkServiceMenu, the string held by the constant
     * sharedParkService.
     */
    public static String getSharedParkServiceMenu(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedParkService, defaultString);
    }

    public static void setSharedParkServiceMenu(Context mContext, String parkServiceMenu) {
        getSharedPre(mContext).edit().putString(sharedParkService, parkServiceMenu).apply();
    }

    public static String getSharedCenterMenu(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedCenterMenu, defaultString);
    }

    /**
     * centerMenu and centerMenuFirstDisplay are separate keys, so writing one leaves the other
     * unchanged.
     */
    public static void setSharedCenterMenu(Context mContext, String centerMenu) {
        getSharedPre(mContext).edit().putString(sharedCenterMenu, centerMenu).apply();
    }

    public static String getSharedCenterMenuFirstDisplay(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedCenterMenuFirstDisplay, defaultString);
    }

    public static void setSharedCenterMenuFirstDisplay(Context mContext, String centerMenuFirstDisplay) {
        getSharedPre(mContext).edit().putString(sharedCenterMenuFirstDisplay, centerMenuFirstDisplay).apply();
    }

    public static String getSharedOneTouchMenu(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedOneTouchMenu, defaultString);
    }

    public static void setSharedOneTouchMenu(Context mContext, String oneTouch) {
        getSharedPre(mContext).edit().putString(sharedOneTouchMenu, oneTouch).apply();
    }

    public static String getSharedServiceType(Context mContext, String defaultString) {
        return getSharedPre(mContext).getString(sharedServiceType, defaultString);
    }

    public static void setSharedServiceType(Context mContext, String serviceType) {
        getSharedPre(mContext).edit().putString(sharedServiceType, serviceType).apply();
    }

    //设置IP地址
    public static void setSharedIP(Context mContext, String ipaddress) {
        getSharedPre(mContext).edit().putString(sharedWifiIp, ipaddress).apply();
    }

    //获取IP地址
    public static String getSharedIP(Context mContext, String defaultValue) {
        return getSharedPre(mContext).getString(sharedWifiIp, defaultValue);
    }

    //设置检索类型
    public static void setSharedSearchTag(Context mContext, String searchTag) {
        getSharedPre(mContext).edit().putString(sharedSearchTag, searchTag).apply();
    }

    //获取检索类型
    public static String getSharedSearchTag(Context mContext, String defaultValue) {
        return getSharedPre(mContext).getString(sharedSearchTag, defaultValue);
    }

    //设置检索历史
    public static void setSharedSearchHistory(Context mContext, String searchHistory) {
        // The whole history is one string that this call replaces, so adding an entry means
        // reading it, changing it and saving it back; its format is up to the caller.
        getSharedPre(mContext).edit().putString(sharedSearchHistory, searchHistory).apply();
    }

    //获取检索历史
    public static String getSharedSearchHistory(Context mContext, String defaultValue) {
        return getSharedPre(mContext).getString(sharedSearchHistory, defaultValue);
    }

}
