/*
 * Groups checks for phone, password, code, name, alias and ID card input, together with date and
 * map helpers, process and network checks, and nested groups for emptiness tests, package queries
 * and starting other apps or a browser. The package helpers take the SDK's application context,
 * falling back to its activity, and return false, empty text or 0 when none is set. Most input
 * checks show at most one toast naming the first problem found, either an empty value or a bad
 * format, and then return false.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.beldano.sdk.AwSDK;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 常用工具：输入校验、日期、进程、网络，以及 Empty / Package / App 三组工具
 */
public class Kits {

    /**
     * Eleven digits, starting with 1, with a second digit from 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 密码：6-20 位字母、数字或英文符号
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");
    /**
     * Four to six digits and nothing else.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
    /**
     * 真实姓名：2-15 个汉字，可含间隔号
     */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·•]{0,13}[\\u4e00-\\u9fa5]$");
    /**
     * 账号别名：字母开头，6-20 位字母、数字或下划线
     */
    private static final Pattern ALIAS = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    /**
     * Seventeen digits, then a digit or an X in either case; region, date and check digit are
     * tested in isIdCard.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    /**
     * Weight of each of the first 17 digits in the check sum.
     */
    private static final int[] ID_CARD_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Expected last character, indexed by the weighted sum mod 11; a remainder of 2 expects X.
     */
    private static final char[] ID_CARD_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Application context when set, otherwise the activity; may be null.
     */
    private static Context context() {
        return AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
    }

    /**
     * 手机号校验，不合法时提示
     */
    public static boolean checkPhone(String phone) {
        // An empty value gets the input prompt and a malformed one the format prompt; the other
        // check methods follow the same order.
        if (Empty.check(phone)) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_input_phone"));
            return false;
        }
        if (!PHONE.matcher(phone).matches()) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_phone_error"));
            return false;
        }
        return true;
    }

    /**
     * 密码校验，不合法时提示
     */
    public static boolean checkPW(String pw) {
        if (Empty.check(pw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_input_pw"));
            return false;
        }
        // The pattern allows no spaces, so a password with a space fails here.
        if (!PASSWORD.matcher(pw).matches()) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_pw_error"));
            return false;
        }
        return true;
    }

    /**
     * 验证码校验（4-6 位数字），不合法时提示
     */
    public static boolean checkVerifyCode(String code) {
        if (Empty.check(code)) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_input_code"));
            return false;
        }
        if (!VERIFY_CODE.matcher(code).matches()) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_code_error"));
            return false;
        }
        return true;
    }

    /**
     * 真实姓名校验，不提示（调用方提示）
     */
    public static boolean checkName(String name) {
        // Returns false for empty input without a toast; a separator dot may not start or end the
        // name.
        return !Empty.check(name) && NAME.matcher(name).matches();
    }

    /**
     * 账号别名校验，不合法时提示
     */
    public static boolean checkAccountAlias(String alias) {
        if (Empty.check(alias)) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_input_alias"));
            return false;
        }
        if (!ALIAS.matcher(alias).matches()) {
            ToastUtil.toast(ResourceUtil.getString("aw_util_alias_error"));
            return false;
        }
        return true;
    }

    /**
     * 18 位居民身份证号校验：地区码、出生日期与校验位
     *
     * @param showToast 不合法时是否提示
     */
    public static boolean checkIdCard(String idCard, boolean showToast) {
        // showToast only decides whether a prompt appears; the result is the same either way.
        if (Empty.check(idCard)) {
            if (showToast) ToastUtil.toast(ResourceUtil.getString("aw_util_input_id_card"));
            return false;
        }
        if (!isIdCard(idCard)) {
            if (showToast) ToastUtil.toast(ResourceUtil.getString("aw_util_id_card_error"));
            return false;
        }
        return true;
    }

    private static boolean isIdCard(String idCard) {
        // Passing the pattern guarantees 18 characters with digits in front, so the substrings and
        // parsing below can't fail.
        if (!ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int province = Integer.parseInt(idCard.substring(0, 2));
        // The first two digits must lie between 11 and 91.
        if (province < 11 || province > 91) {
            return false;
        }
        // 出生日期：合法日期，不晚于今天，不早于 1900 年
        String birth = idCard.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // A birth date of today passes, since its midnight is before now; future dates and
            // years before 1900 fail.
            if (date == null || date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // A character minus '0' gives its digit value; index 17 is not summed, so an X there
            // is never weighted.
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHT[i];
        }
        // Upper-casing lets a lowercase x match the expected X.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK[sum % 11];
    }

    /**
     * 是否为今天（本地时区）
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Compares year and day of year in the default time zone; the time of day is ignored.
        return now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 按 key 升序排列的副本（签名用）
     */
    public static <V> Map<String, V> sortMapByKey(Map<String, V> map) {
        // A null map gives null.
        if (map == null) {
            return null;
        }
        // A new TreeMap in natural string order, so keys b, a, B come out as B, a, b; the argument
        // is left unchanged, and a null key throws NullPointerException.
        return new TreeMap<>(map);
    }

    /**
     * 结束当前 Activity 所在任务并结束进程
     */
    public static void killProcessAndTask() {
        Activity activity = AwSDK.mActivity;
        // An activity that is already finishing isn't finished again; the process is killed either
        // way.
        if (activity != null && !activity.isFinishing()) {
            activity.finishAndRemoveTask();
        }
        Process.killProcess(Process.myPid());
    }

    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports being connected; a missing context
        // or service gives false.
        return info != null && info.isConnected();
    }

    /**
     * 判空
     */
    public static class Empty {

        /**
         * Handles text, collections, maps and arrays; any other non-null object, such as the
         * number 0, counts as non-empty.
         */
        public static boolean check(Object obj) {
            if (obj == null) {
                return true;
            }
            if (obj instanceof CharSequence) {
                return ((CharSequence) obj).length() == 0;
            }
            if (obj instanceof Collection) {
                return ((Collection<?>) obj).isEmpty();
            }
            if (obj instanceof Map) {
                return ((Map<?, ?>) obj).isEmpty();
            }
            if (obj.getClass().isArray()) {
                return Array.getLength(obj) == 0;
            }
            return false;
        }

        /**
         * The overload is chosen by the argument's compile-time type; a String typed as Object
         * reaches check(Object) and gets the same answer.
         */
        public static boolean check(String str) {
            return str == null || str.length() == 0;
        }

        public static boolean check(Collection<?> collection) {
            return collection == null || collection.isEmpty();
        }

        public static boolean check(Map<?, ?> map) {
            return map == null || map.isEmpty();
        }
    }

    /**
     * 本应用及已安装应用的信息
     */
    public static class Package {

        /**
         * Package info for this app itself; null when there is no context or the lookup fails.
         */
        private static PackageInfo packageInfo() {
            Context context = context();
            if (context == null) {
                return null;
            }
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public static String getVersionName() {
            PackageInfo info = packageInfo();
            // Empty text when the info or its version name is missing.
            return info == null || info.versionName == null ? "" : info.versionName;
        }

        @SuppressWarnings("deprecation")
        public static int getVersionCode() {
            PackageInfo info = packageInfo();
            // 0 when the info is missing.
            return info == null ? 0 : info.versionCode;
        }

        /**
         * A package counts as installed when the package manager can return its info; no context
         * or an empty name gives false.
         */
        private static boolean isInstalled(String packageName) {
            Context context = context();
            if (context == null || Empty.check(packageName)) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public static boolean isWXInstalled() {
            return isInstalled("com.tencent.mm");
        }

        public static boolean isAliPayInstalled() {
            return isInstalled("com.eg.android.AlipayGphone");
        }

        /**
         * manifest application 节点下的 meta-data，没有时为 ""
         */
        public static String getAppMetaData(String key) {
            Context context = context();
            if (context == null || Empty.check(key)) {
                return "";
            }
            try {
                // GET_META_DATA is needed, otherwise metaData stays null.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData == null) {
                    return "";
                }
                Object value = metaData.get(key);
                // Values that aren't text are converted, so an integer 123 becomes "123".
                return value == null ? "" : String.valueOf(value);
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
    }

    /**
     * 剪贴板、启动其他应用、浏览器
     */
    public static class App {

        public static void copyClipboard(Context context, String text) {
            if (context == null) {
                return;
            }
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // Null text is copied as empty text, under the label text.
                cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
            }
        }

        /**
         * 启动指定应用的 Activity，未安装时提示
         *
         * @param name 应用名（提示用）
         */
        public static void startApplication(Context context, String packageName, String className, String name) {
            if (context == null) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Targets an explicit class inside the other package; NEW_TASK lets a non-Activity
                // context start it.
                intent.setComponent(new ComponentName(packageName, className));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                // A missing activity or a denied launch is logged and toasts the app name through
                // aw_util_app_not_install; other exceptions propagate.
                LogTool.e("startApplication " + packageName + " fail: " + e.getMessage());
                ToastUtil.toast(String.format(ResourceUtil.getString("aw_util_app_not_install"), name));
            }
        }

        /**
         * 已安装 packageName 时打开它（有 jumpUrl 时交给它处理该地址），否则用浏览器打开 jumpUrl
         */
        public static void startApplication(Context context, String packageName, String jumpUrl) {
            if (context == null) {
                return;
            }
            // Installed with a jumpUrl: view it inside that app; if nothing there handles it, or
            // jumpUrl is empty, launch the app normally. Not installed, or no launch intent: open
            // jumpUrl in a browser. Example: app missing and jumpUrl empty, so nothing happens.
            if (Package.isInstalled(packageName)) {
                if (!Empty.check(jumpUrl)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                        // setPackage limits the view intent to activities of the target app.
                        intent.setPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        LogTool.e("open " + jumpUrl + " in " + packageName + " fail: " + e.getMessage());
                    }
                }
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                    return;
                }
            }
            // Reached only when the app isn't installed or has no launch intent.
            if (!Empty.check(jumpUrl)) {
                openBrowser(context, jumpUrl);
            }
        }

        public static void openBrowser(Context context, String url) {
            if (context == null || Empty.check(url)) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // BROWSABLE limits the match to activities that accept links from a browser; a
                // failure is logged and shown as a toast.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogTool.e("openBrowser fail: " + e.getMessage());
                ToastUtil.toast(ResourceUtil.getString("aw_util_open_browser_fail"));
            }
        }
    }
}
