/*
 * Shows one web page in an AgentWeb view and lets that page call back into the app. The URL and
 * title arrive as a JSON ParamsModel in the bundle built by getBundle. getBundleExtras parses it,
 * and initViewsAndEvents builds the web view only when parsing gave a model. Links to one fixed
 * http host open in a new instance of this screen. Page scripts can open a video screen or log
 * out, but only while the current page keeps the starting URL's origin.
 */
package com.solrolor.video.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.framework.base.BaseAppCompatActivity;
import com.framework.base.BaseAppManager;
import com.framework.util.CommonUtils;
import com.framework.util.JsonUtils;
import com.framework.util.SharedpreferenceUtils;
import com.just.library.AgentWeb;
import com.just.library.AgentWebConfig;
import com.solrolor.video.R;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.ui.login.LoginActivity;
import com.solrolor.video.utils.LogUtil;
import com.solrolor.video.utils.UIUtil;

/**
 * Description: DES：显示webView
 */

public class WebViewActivity extends BaseAppCompatActivity {

    @BindView(R.id.ll_root)
    LinearLayout mRootView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private AgentWeb mAgentWeb;
    private ParamsModel mParams;
    private String mData;

    /**
     * Callers pass a JSON string that getBundleExtras later parses as ParamsModel, so the key must
     * match the one read there.
     */
    public static Bundle getBundle(String params) {
        Bundle bundle = new Bundle();
        bundle.putString("webview_data", params);
        return bundle;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_webview;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mData = extras.getString("webview_data");
        // An empty or missing string leaves mParams null. No web view is then created, and each
        // mAgentWeb null check below falls back to default behaviour.
        if (!CommonUtils.isEmpty(mData))
            mParams = JsonUtils.fromJson(mData, ParamsModel.class);
    }

    @Override
    protected void initViewsAndEvents() {
        if (mParams != null) {
            mTvTitle.setText(CommonUtils.checkIsNull(mParams.title));
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
                    .useDefaultIndicator()// 使用默认的进度条
                    .defaultProgressBarColor() // 使用默认进度条颜色
                    .setReceivedTitleCallback((web, title) -> {
                        // The page's own title replaces the one from the parameters once it is
                        // received.
                        mTvTitle.setText(title);
                    }) //设置 Web 页面的 title 回调
                    .setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            LogUtil.d(TAG_LOG, "url= " + url);
                            // 站内链接在新的页面中打开
                            if (url != null && url.startsWith("http://") && "www.portal.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
                                ParamsModel params = new ParamsModel("", url);
                                String json = JsonUtils.toJson(params);
                                readyGo(WebViewActivity.class, getBundle(json));
                                // Returning true stops this web view from loading the link, since
                                // the new screen loads it instead.
                                return true;
                            }
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }).createAgentWeb()
                    .ready()
                    .go(CommonUtils.checkIsNull(mParams.url));
            // Page scripts can reach only the methods marked @JavascriptInterface, here openMedia
            // and logout, through this object.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("mobile", this);
        }
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null)
            mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null)
            mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view gets the key first. The activity's default handling runs only when no web
        // view exists or the web view does not consume the key.
        return ((mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event));
    }

    @OnClick(R.id.tv_left)
    public void onViewClicked() {
        finish();
    }

    @JavascriptInterface
    public void openMedia(String text) {
        //通过 post 将线程切换到主线程
        mRootView.post(() -> {
            if (!isPageFromOrigin())
                return;
            readyGo(OldVideoActivity.class, OldVideoActivity.getBundle(text));
        });
    }

    @JavascriptInterface
    public void logout() {
        mRootView.post(() -> {
            if (!isPageFromOrigin())
                return;
            // The stored token is blanked and web cookies are cleared before the login screen
            // opens.
            SharedpreferenceUtils.put(UIUtil.getContext(), "Token", "");
            AgentWebConfig.removeAllCookies();
            BaseAppManager.getInstance().clearToTop();
            readyGoThenKill(LoginActivity.class);
        });
    }

    public void goNextPage() {
        finish();
    }

    /**
     * 当前页面与本页面打开的地址同源（协议、主机、端口一致）
     */
    private boolean isPageFromOrigin() {
        if (mAgentWeb == null || mParams == null)
            return false;
        WebView webView = mAgentWeb.getWebCreator().get();
        if (webView == null || webView.getUrl() == null)
            return false;
        Uri current = Uri.parse(webView.getUrl());
        Uri origin = Uri.parse(CommonUtils.checkIsNull(mParams.url));
        String host = current.getHost();
        String scheme = current.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(origin.getHost())
                && scheme.equalsIgnoreCase(origin.getScheme())
                && current.getPort() == origin.getPort();
    }
}
