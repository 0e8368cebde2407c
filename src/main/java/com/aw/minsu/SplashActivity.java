/*
 * Launch activity that shows the splash layout, registers AdManager's SDK listener, then
 * initializes the SDK with a privacy callback. Only onAgree opens MainActivity and closes the
 * splash, and onReject leaves the user here.
 */
package com.aw.minsu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.aw.sdk.R;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.AwPrivacyListener;

public class SplashActivity extends Activity {
    private static final String TAG = "MinSu_SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched with an action into a task that already has a root, this activity closes
        // instead of showing a second splash.
        if (!isTaskRoot() && getIntent().getAction() != null) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 设置虚拟按钮透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置状态栏透明
        setContentView(R.layout.splash);

        // The ad listener is registered before init is called, so the init result callbacks reach
        // AdManager.
        AdManager.getInstance().initListener();

        AwSDK.getInstance().init(this, new AwPrivacyListener() {
            @Override
            public void onAgree() {
                showMain();
            }

            @Override
            public void onReject() {
            }
        });
    }

    /**
     * finish() removes the splash, so Back from MainActivity does not return to it.
     */
    public void showMain(){
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, MainActivity.class);
        startActivity(mainIntent);
        this.finish();
    }
}
