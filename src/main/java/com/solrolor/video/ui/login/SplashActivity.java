/*
 * Startup screen that asks for storage and phone-state permissions, then, once
 * ObservableUtil.timer(2) emits, sends the user to LoginActivity when no token is stored or to
 * MainActivity otherwise. The timer subscription is kept so onDestroy can cancel the pending
 * navigation.
 */
package com.solrolor.video.ui.login;

import android.Manifest;
import android.view.View;
import android.view.WindowManager;

import com.framework.base.BaseAppCompatActivity;
import com.framework.util.CommonUtils;
import com.framework.util.SharedpreferenceUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.solrolor.video.R;
import com.solrolor.video.ui.home.MainActivity;
import com.solrolor.video.utils.ObservableUtil;

import rx.Subscription;

public class SplashActivity extends BaseAppCompatActivity {

    private Subscription mTimer;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_splash;
    }

    /**
     * Overridden empty, so the id from getContentViewLayoutID is never inflated.
     */
    @Override
    public void setContentView(int layoutResID) {
        // no layout is inflated for the splash screen
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        requestPermissions();
    }

    private void requestPermissions() {
        String[] writePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        RxPermissions rxPermissions = new RxPermissions(this);
        // The permission result is not checked: the timer starts whenever the request emits,
        // granted or not.
        rxPermissions.request(writePermission).subscribe(
                granted -> mTimer = ObservableUtil.timer(2).subscribe(val -> initLogin()));
    }

    @Override
    protected void onDestroy() {
        // 关闭页面后不再跳转
        if (mTimer != null)
            mTimer.unsubscribe();
        super.onDestroy();
    }

    private void initLogin() {
        // Same preference key that CommonWebViewFragment's logout empties, so a logged-out user
        // lands on the login screen; the empty default covers a first start.
        String token = (String) SharedpreferenceUtils.get(this, "Token", "");
        if (CommonUtils.isEmpty(token)) {
            //去登录界面
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            readyGoThenKill(LoginActivity.class);
        } else {
            //跳转主界面
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            readyGoThenKill(MainActivity.class);
        }
    }
}
