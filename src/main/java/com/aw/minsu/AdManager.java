/*
 * Drives one rewarded-video ad slot through the SDK and keeps its state in a single shared
 * instance. initListener registers the SDK callback object, whose methods write the init flag, the
 * playing flag, adState and the retry counters. loadVideo requests an ad only after init succeeded
 * and while no load is in flight. showRewardAd either shows a loaded ad or reports failure to the
 * caller's AdResultListener and starts a reload. Load and playback failures both go through
 * againLoad, which schedules loadVideo on the main-thread handler after 3 seconds, with a limit
 * per round and a limit per process.
 */
package com.aw.minsu;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.AwAdListener;

public class AdManager 
{
    private static final String TAG = "Minsu_AdManager";

    /**
     * Created eagerly and final, so getInstance always returns this same object, and the SDK
     * callbacks can reach it through getInstance.
     */
    private static final AdManager mInstance = new AdManager();

    /**
     * Bound to the main looper, so every delayed reload here and the show request posted by
     * MainActivity run on the main thread.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Passed as the activity to every loadAd and showAd call, so initActivity must run before the
     * first load or show.
     */
    public MainActivity mMainActivity = null;

    public static AdManager getInstance() {
        return mInstance;
    }

    //广告初始化是否完成
    private boolean bAdInitComplete = false;
    //广告是否已经在播放
    private boolean bAdPlaying = false;

    /**
     * One unit id is used for both loading and showing, so a show always targets whatever the last
     * load fetched.
     */
    private String mAdUnitVerticalId = "default";

    //广告播放结果回调
    private  AdResultListener resultListener  ;

    //广告加载状态相关
    private int adState = -1; //0 正在加载，1 加载成功，-1 加载失败
    //加载失败后重新加载的次数上限
    private int errorMaxLimit = 100;
    /**
     * Retries allowed per round, counted by errorCount. With 1, a round gets one delayed retry,
     * and the second failure stops it.
     */
    private int requestAgainLimit = 1;
    private int errorCount = 0;
    /**
     * errorAllCount is never reset, so after errorMaxLimit failures in the process no further
     * automatic reloads are scheduled. requestCount is only logged.
     */
    private int errorAllCount = 0;
    private int requestCount = 0;


    /**
     * Keeps only the first activity passed in, and later calls leave that reference as it is.
     */
    public void initActivity(MainActivity mainActivity)
    { 
        Log.d(TAG, "initActivity: 1111222" ); 
        if (mMainActivity == null)
        {
	    Log.d(TAG, "initActivity: 222" ); 
            mMainActivity = mainActivity; 
	    Log.d(TAG, "init adManger: 333" ); 
        }
    }

    public void initListener()
    {
        Log.d(TAG, "init adManger initListener: 0000" ); 
        // Every callback below writes the singleton's fields directly, and that state is what
        // loadVideo and showRewardAd read.
        AwSDK.getInstance().setAwAdListener(new AwAdListener() {
            @Override
            public void initSuccess() {
                Log.d(TAG, "广告SDK初始化成功！" );

                AdManager.getInstance().bAdInitComplete  = true;
                
                // The first preload starts 3000 ms after init succeeds instead of inside the
                // callback itself.
                m_Handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    { 
                        Log.e(TAG, "首次预加载视频");
                        AdManager.getInstance().loadVideo();
                    }
                }, 3000);
            }

            @Override
            public void initFailed(String msg) {
                Log.d(TAG, "广告SDK初始化失败！" + msg );
                AdManager.getInstance().bAdInitComplete=false;
            }

            @Override
            public void loadSuccess() {
                Log.d(TAG, "广告加载成功！" );

                // adState 1 is the only state in which showRewardAd actually calls showAd.
                AdManager.getInstance().adState = 1;
            }

            @Override
            public void loadFailed(String msg) {
                Log.d(TAG, "广告加载失败！" + msg);
                AdManager.getInstance().adState = -1;
                
                AdManager.getInstance().againLoad();
            }

            @Override
            public void onVideoStart() {
                Log.d(TAG, "广告视频开始播放！" );
                AdManager.getInstance().bAdPlaying = true;
            }

            @Override
            public void onVideoError(String msg) {
                Log.e(TAG, "广告视频播放失败-->"+msg);
                AdManager.getInstance().bAdPlaying = false;
                // resultListener is the listener stored by the most recent showRewardAd that got
                // past the playing check.
                AdManager.getInstance().resultListener.onFail();
                Log.e(TAG, "广告视频播放失败  预加载下一个广告" );

                // The failed ad is gone; playback errors count against the same retry limits as
                // load failures.
                AdManager.getInstance().adState = -1;
                AdManager.getInstance().againLoad();
            }

            @Override
            public void onRewardVerify() {  
                Log.e(TAG, "播放成功 可以发放奖励!!!!!!!!!" );
                AdManager.getInstance().bAdPlaying = false;

                // The reward result is delivered here, and a later onVideoClosed only starts the
                // preload of the next ad.
                AdManager.getInstance().resultListener.onSuccess();
            }

            @Override
            public void onVideoClosed() {
                Log.e(TAG, "广告视频 关闭" );
                AdManager.getInstance().bAdPlaying = false;
                Log.e(TAG, "广告视频 关闭  预加载下一个广告" );
                // adState is still 1 from the ad just shown. loadVideo sets it to 0, so a show
                // attempt during this load gets onLoadFail.
                AdManager.getInstance().loadVideo();
            }
        });
    }



    /**
     * Setting adState to 0 before the SDK request makes a second call return early until
     * loadSuccess or loadFailed changes the state.
     */
    public void loadVideo()
    {
        if(!bAdInitComplete)
        {
            Log.d(TAG, "showRewardAd 广告初始化有问题"  );

            return;
        }
        if (adState == 0) {
            Log.d(TAG, "loadVideo 广告正在加载中，请不要重复加载");
            return;
        }
        adState = 0;
        Log.d(TAG, "loadVideo-----------------");

        //统计 本次游戏请求加载广告次数  
        requestCount++;
        Log.d(TAG, "本次游戏请求加载广告次数" + requestCount + "次");
        Log.d(TAG, "load 广告id--->  "+mAdUnitVerticalId);
        AwSDK.getInstance().loadAd(mMainActivity, mAdUnitVerticalId, "1", "1"); 
    }

    /**
     * If init has not completed, this returns without calling any method on listener. If an ad is
     * playing, the caller gets onLoadFail and the stored resultListener is kept.
     */
    public void showRewardAd(AdResultListener listener)
    { 
        if(!AdManager.getInstance().bAdInitComplete)
        {
            Log.d(TAG, "showRewardAd 广告初始化有问题"  );
            return;
        }

        if(AdManager.getInstance().bAdPlaying)
        {
            Log.d(TAG, "广告正在播放");
            listener.onLoadFail();
            return;
        }
        AdManager.getInstance().resultListener  = listener;
        //激励广告展示
        if(AdManager.getInstance().adState==-1)
        {  
            Log.d(TAG, "showRewardAd 广告加载失败，无法展示广告" );
            listener.onLoadFail();

            // A show attempt starts a new retry round. errorCount goes back to 0 and againLoad
            // raises it to 1, so with requestAgainLimit 1 one delayed load is still scheduled.
            // errorAllCount keeps its total.
            errorCount = 0; //本轮开始重新统计错误次数
            AdManager.getInstance().againLoad();//加载
        }
        else if(AdManager.getInstance().adState ==0)
        {
            Log.d(TAG, "showRewardAd 广告正在加载中，无法展示广告" );
            listener.onLoadFail();
        }
        else if (AdManager.getInstance().adState ==1)  
        {
            // The result arrives later through onRewardVerify, onVideoError or onVideoClosed.
            AwSDK.getInstance().showAd(mMainActivity,mAdUnitVerticalId, "1", "1");
        }
    }

    //广告重新加载机制，当广告加载或播放失败后，会启动此逻辑  重新加载下一个广告视频
    private void againLoad()
    {
        // Both counters rise before the checks, so a refused retry is counted too. With
        // errorMaxLimit 100, the 101st counted failure is refused for the rest of the process.
        errorAllCount++;
        errorCount++;
        if (errorCount > requestAgainLimit) {
            Log.e(TAG, "requestAgainLimit 本轮加载报错重新加载广告次数已达上限"+errorCount);
            return;
        }
        if (errorAllCount > errorMaxLimit) {
            Log.e(TAG, "errorMaxLimit 本次游戏加载报错重新加载次数已达上限"+errorAllCount);
            return;
        }
        // The 3000 ms delay keeps a failing ad unit from being requested again immediately.
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "加载失败，重新加载广告" );
                AdManager.getInstance().loadVideo();
            }
        },3000);
    }

    //广告播放结果回调
    public interface AdResultListener {

        /**
         * In the code shown, AdManager calls onSuccess, onFail and onLoadFail, and never calls
         * onShow or onClick.
         */
        public void onShow(String adType);

        public void onClick();

        public void onSuccess();

        public void onFail();

        public void onLoadFail();
    }
}
