/*
 * Shows a splash ad at launch and then opens the main screen for a signed-in user or the login
 * screen otherwise. The ad callbacks and the resume/pause lifecycle share the canJump flag so that
 * navigation happens only while the activity is in front. A callback that arrives while the
 * activity is paused just arms the flag, and the next onResume completes the jump.
 */
package com.evbetor.driver.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.evbetor.baselib.base.BaseActivity1;
import com.evbetor.baselib.bean.User;
import com.evbetor.baselib.manager.UserManager;
import com.evbetor.driver.R;
import com.brabevel.yesdk.ad.SplashAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.listener.SplashListener;

import me.jessyan.autosize.internal.CancelAdapt;

public class AdvertisingPageActivity extends BaseActivity1 implements CancelAdapt {
    private FrameLayout flSplash;
    /**
     * True between onResume and onPause, or after a callback armed it while the activity was not
     * in front.
     */
    private boolean canJump = false;
    private SplashAd splashAd;

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_advertising_page;
    }

    @Override
    public void initViewAndData() {
        setFullScreen();
        flSplash = findViewById(R.id.fl_splash);
        loadAd("YOUR_SPLASH_AD_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user taps the ad and this activity pauses; a later finishing callback only
        // sets the flag, so returning here sees true and navigates.
        if (canJump) {
            gotoMainActivity();
        }
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null)
            splashAd.destroy();
        flSplash.removeAllViews();
    }

    private void loadAd(String adId) {
        splashAd = new SplashAd();
        AdPlacement adPlacement = new AdPlacement.Builder()
                .setAdId(adId)    //广告位id
                .setTimeOut(3500)      //超时时间
                .setSplashClickType(2)
                .openShake(false)       //关闭摇一摇
                .build();
        splashAd.setSplashConfig(this, adPlacement);

        // Error, timeout and cancel callbacks all lead to gotoMainActivity, while show and click
        // only log, so a shown ad stays on screen until it is cancelled.
        splashAd.loadSplashAd(flSplash, new SplashListener() {
            @Override
            public void onError(Integer code, String msg) {
                Log.d("demo", "onError");
                gotoMainActivity();
            }

            @Override
            public void onTimeOut() {
                Log.d("demo", "onTimeOut");
                gotoMainActivity();
            }

            @Override
            public void onAdShow() {
                Log.d("demo", "onAdShow");
            }

            @Override
            public void onAdCanceled() {
                Log.d("demo", "onAdCanceled");
                 gotoMainActivity();
            }

            @Override
            public void onAdClicked() {
                Log.d("demo", "onAdClicked");
            }
        });
    }

    @Override
    public void initClick() {

    }

    private void gotoMainActivity() {
        if (canJump) {
            User user = UserManager.Companion.getInstance().getUser();
            // A user counts as signed in only when the stored user has a non-null user_name whose
            // username is non-empty.
            if (user.getUser_name() != null && !TextUtils.isEmpty(user.getUser_name().getUsername())) {
                startActivity(new Intent(mActivity, MainActivity.class));
            } else {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
            // finish removes the splash from the back stack, so Back does not return to it.
            finish();
        } else {

           canJump = true;
        }
    }
}
