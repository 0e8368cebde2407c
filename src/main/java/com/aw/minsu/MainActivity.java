/*
 * Hosts the Unity player and connects the game to the SDK. onCreate registers the login, auth and
 * pay listeners, and each listener reports to the Unity object "App" through UnitySendMessage. The
 * other lifecycle overrides forward each event to the SDK. Public methods cover login, payment,
 * rewarded ads through the AdManager singleton, permissions, vibration, external storage and deep
 * links to other apps. The static dataBean holds the login result and is read by GetLoginToken,
 * getAccount and Pay.
 */
package com.aw.minsu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayExtData;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;
import com.unity3d.player.UnityPlayer;

import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

import net.agasper.unitynotification.UnityNotificationManager;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "MinSu_MainActivity";
    /**
     * Static, so it outlives any single activity instance. Login success sets it and logout clears
     * it.
     */
    public static LoginResultBean.DataBean dataBean;

    private boolean bCanEnter = false;

    private boolean bCallback = false;


    private Vibrator vibrator = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AwSDK.getInstance().onCreate(this);

        // Registers this activity with AdManager, which passes it to the SDK's loadAd and showAd
        // calls.
        AdManager.getInstance().initActivity(this);

        //震动
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        UnityNotificationManager.SetMainActivityClass(MainActivity.class);

        Log.e(TAG,"品牌"+Build.MANUFACTURER);

        //当SDK登录完成后，会收到此回调
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                Log.d(TAG, data.account);
                dataBean = data;
                // The message payload is empty, and login details are read back through
                // GetLoginToken and getAccount.
                UnityPlayer.UnitySendMessage("App", "OnUserLogin", "");
            }

            @Override
            public void onLogout(int state) {
                dataBean = null;
            }
        });


        //当用户实名认证时会收到此回调
        AwSDK.getInstance().setUserAuthListener(new UserAuthListener() {
            @Override
            public void isAuth(int isAdult,int sex,int age,String birthDate) {
                UnityPlayer.UnitySendMessage("App", "OnUserAuth", "");
            }
        });

        //支付结果回调
        AwSDK.getInstance().setPayListener(new PayListener() {
            @Override
            public void onSuccess(String orderNum, String goodsId, String amount) {
                // Fields are joined with underscores, so orderNum "A1", goodsId "g2" and amount
                // "6" send "A1_g2_6". onFail appends errMsg as a fourth field.
                String innerOrderNum = orderNum + "_" + goodsId +"_" + amount;
                Log.d(TAG, "支付成功" + innerOrderNum);
                UnityPlayer.UnitySendMessage("App", "OnPaySuccess", innerOrderNum);
            }

            @Override
            public void onFail(String orderNum, String goodsId, String amount, String errMsg) {
                String innerOrderNum = orderNum + "_" + goodsId +"_" + amount + "_" + errMsg;
                Log.d(TAG, "支付失败" + innerOrderNum);
                UnityPlayer.UnitySendMessage("App", "OnPayFail", innerOrderNum);
            }

            @Override
            public void onCancel(String orderNum) {
                Log.d(TAG, "支付取消" + orderNum);
                UnityPlayer.UnitySendMessage("App", "OnPayCancel", orderNum);
            }
        });


        //支付流程结束后，会收到此回调
        AwSDK.getInstance().setPayFinishListener(new PayFinishListener() {
            @Override
            public void onFinish() {
                Log.d(TAG, "支付结束 setPayFinishListener");
                UnityPlayer.UnitySendMessage("App", "OnPayFinish", "");
            }
        });
    }

    public int IsLiuHai()
    {
        return LiuHaiUtil.checkNotchScreen(this);
    }

    public void Login() {
        AwSDK.getInstance().startLogin();
    } 

    /**
     * Returns the flag as it is, and a false answer also sets bCallback.
     */
    public boolean CanEnter() {
        if (bCanEnter == false) {
            bCallback = true;
        }

        return bCanEnter;
    }

    public String GetChannel() {

        return ChannelManage.channelId;
    }

    public String GetRealChannel() {
        return AwSDK.getInstance().getRealChannelId();
    }

    /**
     * Never returns null: with no login or no token the result is the empty string.
     */
    public String GetLoginToken() { 
        if(dataBean == null || dataBean.token == null)
        {
            return "";
        }
        else
        {
            return dataBean.token;
        }
    }


    //支付
    public void Pay(String amount, String goodsName, String goodsId, String orderNum) {
        PayData payData = new PayData();

        payData.amount = amount;//支付费用 单位CNY
        payData.goodsName = goodsName;//商品名称
        payData.goodsId = goodsId;//商品id
        payData.amount_unit = "CNY";//金额单位
        payData.notify_url = "https://sdk-api.example/index/notify";//支付回调地址
        payData.orderNum = orderNum;//订单号
        // dataBean is dereferenced here, so Pay needs a completed login first.
        payData.site_uid = dataBean.account;//当前的用户渠道账号

        PayExtData payExtData = new PayExtData();
        payExtData.server_id = "1001";//区服id
        payExtData.role_id = "123456";//角色id
        // ext is sent to the SDK as a JSON string, not as an object.
        payData.ext = FastJsonUtils.toJson(payExtData);

        Log.d(TAG, "开始支付 amount" + amount);
        Log.d(TAG, "开始支付 goodsName" + goodsName);
        Log.d(TAG, "开始支付 goodsId" + goodsId);
        Log.d(TAG, "开始支付 orderNum" + orderNum);

        AwSDK.getInstance().pay(payData);
    }

    /**
     * Posted to the UI thread, so this can be called from any thread.
     */
    public void showToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Each lifecycle override calls super first and then passes the same event to the SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AwSDK.getInstance().onStart(this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        AwSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AwSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AwSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AwSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AwSDK.getInstance().onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AwSDK.getInstance().onNewIntent(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reads the signature of the first entry in the installed-package list. An empty list returns
     * the empty string.
     */
    private String getSign() {
        String returnstr = "";
        List<PackageInfo> packagesList = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        Log.d(TAG, "获取apk签名信息，校验apk签名是否正确");
        Iterator iterator = packagesList.iterator();
        if (iterator.hasNext()) {
            PackageInfo paks = (PackageInfo) iterator.next();
            return paks.signatures[0].toCharsString();
        }
        return returnstr;
    }

    /**
     * Each call builds its own listener that captures adid and posid, so the result names the ad
     * that was asked for. Success sends "adid_posid_1" and either failure sends "adid_posid_0",
     * for example "a_p_1" for adid "a" and posid "p".
     */
    public void playTapVideo(String adid, String posid) {
        Log.d(TAG, "playTapVideo: " + adid + "  " + posid);

        final String adId = adid;
        final String adPosId = posid;

        AdManager.AdResultListener adResultListener = new AdManager.AdResultListener() {
            @Override
            public void onShow(String adType) {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onSuccess() {
                try {
                    //成功展示奖励视频广告，发放奖励
                    String resultStr = adId + "_" + adPosId + "_1";
                    Log.d(TAG, "playTapVideo AdResultListener success" + resultStr);
                    UnityPlayer.UnitySendMessage("App", "rewardVideoAdResult", resultStr);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFail() {
                try {
                    // The two failure paths send the same payload and differ only in their toast:
                    // playback not completed here, no ad available in onLoadFail.
                    showToast("观看广告未完成！");
                    String resultStr = adId + "_" + adPosId + "_0";
                    Log.d(TAG, "playTapVideo AdResultListener fail" + resultStr);
                    UnityPlayer.UnitySendMessage("App", "rewardVideoAdResult", resultStr);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onLoadFail() {
                try {
                    showToast("暂时没有广告，请稍后再试！");
                    String resultStr = adId + "_" + adPosId + "_0";
                    Log.d(TAG, "playTapVideo AdResultListener fail" + resultStr);
                    UnityPlayer.UnitySendMessage("App", "rewardVideoAdResult", resultStr);
                } catch (Exception ex) {
                }
            }
        };

        if (AdManager.getInstance() == null) {
            Toast.makeText(MainActivity.this, "广告初始化失败", Toast.LENGTH_SHORT).show();
            adResultListener.onLoadFail();
        } else {
            // Posted to AdManager's main-thread handler, so showRewardAd runs on the same thread
            // as AdManager's delayed reloads.
            AdManager.m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().showRewardAd(adResultListener);
                }
            });
        }
    }

    /**
     * Returns the empty string instead of null when no one is logged in.
     */
    public String getAccount() {
        if (dataBean != null) {
            return dataBean.account;
        } else {
            return "";
        }
    }

    /**
     * The key is appended as it is to a fixed deep link. If no app handles the link, startActivity
     * throws, and the method returns false.
     */
    public boolean joinQQGroup(String qqkey) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqkey));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The three deep links are tried in order, and || stops at the first one that starts. The
     * toast appears only when all three fail.
     */
    public boolean goTikTok(String userId) {
        // 依次尝试抖音的几种跳转地址
        if (TryTikTok(Uri.parse("snssdk1128://user/profile/" + userId))
                || TryTikTok(Uri.parse("snssdk2329://user/profile/" + userId))
                || TryTikTok(Uri.parse("snssdk2329://profile?id=" + userId))) {
            return true;
        } else {
            Toast.makeText(this, "请安装抖音", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Fails silently and leaves any user message to the caller.
     */
    private boolean TryTikTok(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 打开小红书用户主页
    private boolean GoXHS(String uid) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("xhsdiscover://user/" + uid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Unlike TryTikTok, this shows its own toast when no app handles the link.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "请安装小红书", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // 打开微博用户主页
    private boolean GoWeiBo(String uid) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("sinaweibo://userinfo?uid=" + uid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "请安装微博", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * A null or empty name returns false without a query. Otherwise the installed packages are
     * scanned linearly for an exact package-name match.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> info = packageManager.getInstalledPackages(0);
        if (info == null || info.isEmpty()) {
            return false;
        }
        for (int i = 0; i < info.size(); i++) {
            if (pkgName.equals(info.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    public String ExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    //判断sd卡是否可用
    public boolean SDAvailable() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only or removed returns
        // false.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unity is notified only when every requested permission is granted. A partial grant or a
     * denial shows the toast, and Unity receives no message.
     */
    public void RequestPermission(String[] permissions) {
        XXPermissions.with(this).permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    UnityPlayer.UnitySendMessage("App", "OnPermission", "");
                } else {
                    showToast("请所有存储和安装应用权限，不然无法下载安装更新");
                }

            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                showToast("请所有存储和安装应用权限，不然无法下载安装更新");
            }
        });

    }

    /**
     * vibrator is obtained in onCreate, so these methods need onCreate to have run first.
     */
    public void Vibrate(int milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    public void cancelVibrate() {
        vibrator.cancel();
    }

    /**
     * 向SD卡里写文件
     */
    public void Write(String content) {

        // Appends to test.txt at the external storage root. try-with-resources closes the writer,
        // and exceptions are printed and not passed to the caller.
        String filePath = Environment.getExternalStorageDirectory() + "/test.txt";
        // 以追加模式打开文件
        try (FileWriter fw = new FileWriter(filePath, true)) {
            fw.write(content);
            fw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public boolean HasPermission(String permission) {

        return XXPermissions.hasPermission(this, permission);
    }


}
