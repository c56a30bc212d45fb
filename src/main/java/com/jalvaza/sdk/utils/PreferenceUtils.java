/*
 * Static get and put wrappers over the private SharedPreferences file "sdk_pre" that the SDK uses
 * for its settings and cached content. Each call opens the file by name, and every put ends with
 * commit, which writes synchronously, so a value is stored before the put returns. The key
 * constants are shared with other classes; for example, DeviceInfoUtils stores the device
 * identifier under KEY_MOBILE_IMEI and keeps its own "gen_imei" entry in the same file.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public final static String KEY_TOKEN = "key_token";
    public final static String KEY_USER_UID = "key_user_uid";

    public final static String KEY_SHOW_FLOAT = "key_show_float";

    public final static String KEY_SMS_CODE_TIME = "key_sms_code_time";

    public final static String KEY_NOTIFI_URL = "key_notifi_url";

    public final static String KEY_MOBILE_IMEI = "key_mobile_imei";

    public final static String KEY_FIRST_USE = "key_first_use"; //是否第一次使用

    public final static String KEY_CHECK_NOTICE_NO_SHOW = "key_check_notice_no_show";

    public final static String KEY_NOTICE_NOSHOW_ID = "key_notice_noshow_id";//已经选择不再显示的窗口id

    public final static String KEY_REBATE_CONTENT = "key_rebate_content";
    public final static String KEY_GIFT_ALLTYPE_CONTENT = "key_gift_alltype_content";
    public final static String KEY_SERVICE_CONTENT = "key_service_content";
    public final static String KEY_OPENSERVER_LIST_CLASS_ONE = "key_openserver_list_class_one";
    public final static String KEY_OPENSERVER_LIST_CLASS_TWO = "key_openserver_list_class_two";
    public final static String KEY_OPENSERVER_LIST_CLASS_THREE = "key_openserver_list_class_three";
    public final static String KEY_STRATEG_LIST_ACTION = "key_strateg_list_action";
    public final static String KEY_STRATEG_LIST_GONE = "key_strateg_list_gone";
    public final static String KEY_CACHE_LEWAN_LIST_MESAGE = "key_cache_lewan_list_mesage";
    public final static String KEY_CACHE_LEWAN_SIZE_MESAGE = "key_cache_lewan_size_mesage";


    /**
     * Must stay equal to the "sdk_pre" name used directly in DeviceInfoUtils.getPersistedImei,
     * because both read and write the same preferences file.
     */
    private static final String PREFS_NAME = "sdk_pre";


    /**
     * The boxed Boolean is unboxed for the editor, so a null value throws NullPointerException.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit blocks until the write finishes; its success flag is discarded.
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null Long throws when unboxed for putLong.
     */
    public static void putLong(Context context, String key, Long value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string, never null, so callers should test for emptiness.
        return sp.getString(key, "");
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static Long getLong(Context context, String key, Long defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is unboxed before the lookup, so a null defValue throws even when the key
        // exists.
        return sp.getLong(key, defValue);
    }

}
