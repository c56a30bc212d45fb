/*
 * Gathers device facts and provides screen and window helpers for the SDK. init runs
 * saveDeviceInfo and then updateNetworkType, which fill the public static manufacturer, model,
 * osVersion and networkType fields and store a device identifier in preferences under
 * KEY_MOBILE_IMEI. That identifier comes from getImei, which MD5-hashes the telephony ID,
 * ANDROID_ID, Wi-Fi and Bluetooth MAC addresses and Build fields; getBuildDeviceId is used only if
 * that result is empty. The remaining methods are stateless wrappers over WindowManager, Window
 * flags, system settings and the decor view for screen size, system bar styling, orientation and
 * screenshots.
 */
package com.jalvaza.sdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvaza.sdk.request.utils.NetWorkUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

/**
 * 手机信息
 */
public class DeviceInfoUtils {

    /**
     * Sentinel meaning "no color given"; as an ARGB int, -1 is also opaque white, so passing white
     * is treated the same as passing no color.
     */
    private static final int NO_COLOR = -1;
    private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";
    // 半透明灰色作为状态bar的值
    private static final int DEFAULT_STATUS_BAR_COLOR = Color.parseColor("#20000000");

    /**
     * These fields stay empty (networkType stays "0") until init has run; they are plain static
     * fields with no synchronization.
     */
    public static String manufacturer = "";         //手机厂商
    public static String model = "";                //手机型号
    public static String networkType = "0";         //网络类型   0无网络 1wifi 2 2g 3 3g 4 4g
    public static String osVersion = "";            //手机系统版本

    /**
     * Order matters only in that both steps must run before the static fields and the stored
     * identifier are read; networkType is not refreshed later unless updateNetworkType is called
     * again.
     */
    public static void init(Context context) {
        saveDeviceInfo(context);
        updateNetworkType(context);

    }

    /**
     * 得到设备屏幕的密度
     */
    public static float getDensity(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * 得到设备的宽度 单位是像素
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display's metrics through WindowManager, while getResourceWidth and
        // getResourceHeight read the metrics held by the context's Resources.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getResourceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getResourceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 得到手机屏幕的宽度 单位是dp
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixel width is converted to dp by DensityUtils.px2dp using this context.
        return DensityUtils.px2dp(context, dm.widthPixels);
    }

    /**
     * 得到手机屏幕的高度 单位是dp
     */
    public static int getScreenHeightDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return DensityUtils.px2dp(context, dm.heightPixels);
    }

    /**
     * 设置StatusBar透明 仅 api >= 19
     *
     * @param activity
     */
    public static void setTranslucentStatus(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 是否不是Fullscreen
     *
     * @param activity
     * @return
     */
    public static boolean isNotFullScreen(Activity activity) {
        // Clearing the FLAG_FULLSCREEN bit leaves the flags unchanged only if that bit was already
        // clear, so true means the window is not fullscreen.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if ((params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == params.flags) {
            return true;
        }
        return false;
    }

    /**
     * 设置NavigationBar 透明 仅 api >= 19
     *
     * @param activity
     */
    public static void setTranslucentNavigation(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 设置StatusBar 和NavigationBar 全透明 仅 api >= 19
     *
     * @param activity
     */
    public static void setTranslucentAll(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 5.0 Android Lollipop
     */
    public static void setTransparentSystemBars(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            // The translucent flags must be cleared because, while they are set, the window
            // ignores setStatusBarColor and setNavigationBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(
                    // SYSTEM_UI_FLAG_LAYOUT_STABLE 用来控制全屏和非全屏之间的切换时，会不会跳动
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            // 内容布局延伸到状态栏区域
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            // Without this flag the window does not draw the system bar backgrounds itself, and
            // the transparent colors below would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // Reads the system Resources, so no context is needed; the result is 0 when the platform
        // has no such dimension.
        return getDimenPixelSizeByName(Resources.getSystem(), STATUS_BAR_HEIGHT_RES);
    }

    private static int getDimenPixelSizeByName(Resources res, String name) {
        int result = 0;
        int resourceId = res.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 设置状态栏颜色
     *
     * @param activity    activity
     * @param statusColor 颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        // On API 21+ the window color is set directly, or left unchanged for NO_COLOR. On API
        // 19–20 a colored view is placed at the top of the content frame. Below API 19 nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (statusColor != NO_COLOR)
                activity.getWindow().setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = DEFAULT_STATUS_BAR_COLOR;
            ViewGroup decorView = activity.findViewById(android.R.id.content);
            if (statusColor != NO_COLOR)
                color = statusColor;
            View statusBarView;
            View deepView = decorView.getChildAt(0);
            // A first child whose height equals the status bar height is treated as a bar view
            // added by an earlier call and repainted, so repeated calls do not stack new views;
            // any content child of exactly that height would be repainted as well.
            if (deepView != null && deepView.getMeasuredHeight() == getStatusBarHeightPx(activity)) {
                statusBarView = deepView;
                statusBarView.setBackgroundColor(color);
            } else {
                statusBarView = new View(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeightPx(activity));
                statusBarView.setBackgroundColor(color);

                decorView.addView(statusBarView, params);
            }
        }
    }

    /**
     * 恢复状态栏颜色
     */
    public static void resetStatusBarColor(Activity activity) {
        // On API 21+ this leaves the current color unchanged; on API 19–20 it paints the default
        // translucent gray.
        setStatusBarColor(activity, NO_COLOR);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeightPx(Context context) {
        // Same lookup as getStatusBarHeight, but through the given context's Resources instead of
        // the system Resources.
        int resId = context.getResources().getIdentifier(STATUS_BAR_HEIGHT_RES, "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }


    /**
     * 设置为横屏
     */
    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 设置为竖屏
     */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取屏幕旋转角度
     */
    public static int getScreenRotation(Activity activity) {
        // Maps the Surface rotation constants to degrees; any unknown value is reported as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 截屏
     */
    public static Bitmap captureScreen(Activity activity) {
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        // The drawing cache is built on demand and destroyed after the crop, so the decor view is
        // left without a cache afterwards.
        Bitmap bmp = dView.getDrawingCache();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0,
                dm.widthPixels, dm.heightPixels
        );
        dView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 截屏 不包含状态栏
     */
    public static Bitmap captureScreenExcludingStatusBar(Activity activity) {
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        int statusBarHeight = getStatusBarHeightPx(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The crop starts below the status bar and is shortened by the same amount; for example, a
        // 1920 px display with a 72 px bar yields a 1848 px tall image starting at row 72.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight,
                dm.widthPixels, dm.heightPixels - statusBarHeight
        );
        dView.destroyDrawingCache();
        return bitmap;
    }


    /**
     * 是否为锁屏状态
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether the keyguard currently restricts input.
        return km.inKeyguardRestrictedInputMode();
    }


    /**
     * 设置屏幕休眠时长
     */
    public static void setScreenOffTimeout(Context context, int time) {
        // Writes the global system setting in milliseconds, which the platform allows only when
        // the app may write system settings.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }

    /**
     * 获取屏幕休眠时长
     */
    public static int getScreenOffTimeout(Context context) {
        // -123 is returned when the setting cannot be found.
        int time = -123;
        try {
            time = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return time;
    }


    public static String getBuildDeviceId() {
        // Builds "35" followed by seven digits, each the length modulo 10 of one Build field (for
        // example, a 7-character BOARD gives '7'). The result is the same on every device sharing
        // these Build values.
        String devIDShort = "35"
                + // we make this look like a valid IMEI
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        String serial = "";
        UUID deviceUuid;
        try {
            // Build.SERIAL is read reflectively; any exception, including a null value failing on
            // toString, falls back to the constant "serial" so the UUID can still be formed.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // The UUID's high bits come from the prefix string's hash and its low bits from the
            // serial's hash, so the same build and serial always give the same ID.
            deviceUuid = new UUID(devIDShort.hashCode(), serial.hashCode());
        } catch (Exception e) {
            // serial需要一个初始化
            serial = "serial"; // 随便一个初始化
            deviceUuid = new UUID(devIDShort.hashCode(), serial.hashCode());
        }
        return deviceUuid.toString();
    }

    public static void saveDeviceInfo(Context context) {
        // getImei is computed once for the emptiness test and again for the stored value.
        PreferenceUtils.putString(context, PreferenceUtils.KEY_MOBILE_IMEI, TextUtils.isEmpty(getImei(context))?getBuildDeviceId():getImei(context));
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    public static void updateNetworkType(Context context) {
        NetWorkUtils.NetworkType type = NetWorkUtils.getNetworkType(context);
        int networkTypeCode = 0;
        // Any network type not listed, including no network, keeps the code 0.
        switch (type) {
            case NETWORK_WIFI:
                networkTypeCode = 1;
                break;
            case NETWORK_2G:
                networkTypeCode = 2;
                break;
            case NETWORK_3G:
                networkTypeCode = 3;
                break;
            case NETWORK_4G:
                networkTypeCode = 4;
                break;
        }

        networkType = String.valueOf(networkTypeCode);

    }

    /**
     * 由IMEI及多项设备信息生成的设备标识（MD5）
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // On API 23+ without READ_PHONE_STATE this returns null at once, without hashing anything.
        // If reading the device ID throws, a generated value persisted in preferences is used
        // instead. Below API 23 imei stays null, and StringBuffer appends it as the text "null".
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //获取IMEI号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return imei;
                }
                imei = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();

                imei = getPersistedImei(context);// 读取失败时使用本地保存的生成值
            }

        }


        StringBuffer total = new StringBuffer();
        total.append(imei);
        // 唯一标识
        total.append(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));

        // WIFI MAC 地址
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        total.append(info.getMacAddress());

        // 蓝牙 MAC 地址
        try {
            // Any failure here, such as a device without a Bluetooth adapter, appends a fixed
            // placeholder address instead.
            total.append(BluetoothAdapter.getDefaultAdapter().getAddress());
        } catch (Exception e) {
            total.append("00:00:00:00:00:00");
        }

        // 硬件基础信息
        total.append(Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI).append(Build.DEVICE);
        total.append(Build.DISPLAY).append(Build.HOST).append(Build.ID).append(Build.MANUFACTURER);
        total.append(Build.MODEL).append(Build.PRODUCT).append(Build.TAGS).append(Build.TYPE).append(Build.USER);

        // The concatenation of all parts is hashed, so the result is always a 32-character hex
        // string whatever each part held.
        imei = md5(total.toString());

        return imei;
    }


    /**
     * 读取/保存持久化的IMEI
     * @param context
     * @return
     */
    private static String getPersistedImei(Context context) {
        // Uses the same "sdk_pre" file as PreferenceUtils, so the generated value is created once
        // and reused on later calls; commit writes it synchronously.
        SharedPreferences sp = context.getSharedPreferences("sdk_pre", Context.MODE_PRIVATE);
        String imei = sp.getString("gen_imei", "");
        if (TextUtils.isEmpty(imei)) {
            imei = generateImei();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("gen_imei", imei);
            editor.commit();
        }
        return imei;
    }

    /**
     * 生成正确的imei
     * @return
     */
    private static String generateImei() {
        //随机14位数字，再加一位校验位
        String imei = "";
        // Each number lies in 1000000–9999999, so the two together give exactly 14 digits before
        // the check digit is added.
        int num1 = (1000000 + new Random().nextInt(9000000));
        int num2 = (1000000 + new Random().nextInt(9000000));
        imei += num1;
        imei += num2;
        char[] imeiChar = imei.toCharArray();
        int resultInt = 0;
        // A Luhn check digit over the 14 digits, doubling the odd indices. Example:
        // "10000001000000" gives 1 + (1×2) = 3, so the check digit is 10 − 3 = 7 and the result is
        // "100000010000007".
        for (int i = 0; i < imeiChar.length; i++) {
            int a = Integer.parseInt(imeiChar[i] + "");
            if (i % 2 == 0) {
                resultInt += a;
            } else {
                int temp = a * 2;
                // Adds the digits of the doubled value, for example 7×2 = 14 contributes 1 + 4 =
                // 5.
                resultInt += temp / 10 + temp % 10;
            }
        }

        resultInt %= 10;
        if (resultInt != 0) {
            imei = imei + (10 - resultInt);
        } else {
            imei = imei + "0";
        }
        return imei;
    }


    public static String md5(String string) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        messageDigest.update(string.getBytes(), 0, string.length());
        byte[] digist = messageDigest.digest();
        String hexStr = new String();
        String tempStr = new String();
        for (int i = 0; i < digist.length; i++) {
            tempStr = (Integer.toHexString(digist[i] & 0xFF));
            // Bytes up to 0x0F get a leading zero so each byte contributes two hex characters
            // (0x0A becomes "0A" after uppercasing), keeping the digest 32 characters long.
            if ((digist[i] & 0xFF) <= 0x0F) {
                hexStr = hexStr + "0" + tempStr;
            } else {
                hexStr = hexStr + tempStr;
            }
        }
        return hexStr.toUpperCase();
    }

}
