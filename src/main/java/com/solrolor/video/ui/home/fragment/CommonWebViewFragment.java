/*
 * Shows a web page inside a fragment: the URL comes from a serialized ParamsModel in the
 * arguments, AgentWeb builds the WebView into the bound root layout, and page titles are copied
 * into the title view. Plain-http links to the site's own host are handed to a new WebViewActivity
 * instead of loading in place. Page script can call link, openMedia and logout through the
 * "mobile" object; each call is posted to the UI thread and acted on only while the shown page
 * still shares scheme, host and port with the starting URL. The AgentWeb built in
 * initViewsAndEvents is then used by the lifecycle, back-key and origin-check methods.
 */
package com.solrolor.video.ui.home.fragment;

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

import com.framework.base.BaseAppManager;
import com.framework.base.BaseLazyFragment;
import com.framework.eventbus.EventCenter;
import com.framework.util.CommonUtils;
import com.framework.util.JsonUtils;
import com.framework.util.SharedpreferenceUtils;
import com.just.library.AgentWeb;
import com.just.library.AgentWebConfig;
import com.solrolor.video.R;
import com.solrolor.video.interfaze.BackPressFragment;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.ui.home.MainActivity;
import com.solrolor.video.ui.home.OldVideoActivity;
import com.solrolor.video.ui.home.WebViewActivity;
import com.solrolor.video.ui.login.LoginActivity;
import com.solrolor.video.utils.LogUtil;
import com.solrolor.video.utils.UIUtil;

public class CommonWebViewFragment extends BaseLazyFragment implements BackPressFragment {

    @BindView(R.id.ll_root)
    LinearLayout mRootView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private AgentWeb mAgentWeb;
    private ParamsModel mParamsModel;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // Read once here, before initViewsAndEvents and isPageFromOrigin use its url.
            mParamsModel = (ParamsModel) mBundle.getSerializable("webview_data");
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        mAgentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setReceivedTitleCallback((view, title) -> mTvTitle.setText(title))
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean handle = false;
                        LogUtil.d(TAG_LOG, "url= " + url);
                        // links to the own site open in a new web view screen
                        if (url != null && url.startsWith("http://") && "www.videosite.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
                            ParamsModel params = new ParamsModel("", url);
                            String info = JsonUtils.toJson(params);
                            // Goes through the same origin check as a script call, so the new
                            // screen opens only while the current page passes it.
                            link(info);
                            handle = true;
                        } else {
                            handle = super.shouldOverrideUrlLoading(view, url);
                        }
                        return handle;
                    }
                })
                .createAgentWeb()
                .ready()
                .go(CommonUtils.checkIsNull(mParamsModel.url));
        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // mobile.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("mobile", this);

    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause and, below, resumed before its
        // own resume.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public boolean onBackPress(int keyCode, KeyEvent event) {
        return mAgentWeb.handleKeyEvent(keyCode, event);
    }

    @JavascriptInterface
    public void link(final String msg) {
        // Script calls arrive off the main thread, so the work is posted to the root view to run
        // on the UI thread.
        mRootView.post(() -> {
            if (isPageFromOrigin())
                readyGo(WebViewActivity.class, WebViewActivity.getBundle(msg));
        });
    }

    @JavascriptInterface
    public void openMedia(final String msg) {
        mRootView.post(() -> {
            if (isPageFromOrigin())
                readyGo(OldVideoActivity.class, OldVideoActivity.getBundle(msg));
        });
    }


    @JavascriptInterface
    public void logout() {
        mRootView.post(() ->{
            if (!isPageFromOrigin())
                return;
            // Emptying the stored token makes SplashActivity route to login on the next start, and
            // removing cookies ends the web session too.
            SharedpreferenceUtils.put(UIUtil.getContext(), "Token", "");
            AgentWebConfig.removeAllCookies();
            BaseAppManager.getInstance().clearToTop();
            // The host must be a MainActivity, since it is cast and finished after the login
            // screen is launched.
            readyGo(LoginActivity.class);
            ((MainActivity) mContext).finish();
        });
    }

    /**
     * 当前页面与本页打开的地址同源（协议、主机、端口一致）, 页面离开本站后不再响应 mobile 的调用
     */
    private boolean isPageFromOrigin() {
        WebView webView = mAgentWeb.getWebCreator().get();
        if (webView == null || webView.getUrl() == null)
            return false;
        Uri current = Uri.parse(webView.getUrl());
        Uri origin = Uri.parse(CommonUtils.checkIsNull(mParamsModel.url));
        return current.getHost() != null && current.getScheme() != null
                && current.getHost().equalsIgnoreCase(origin.getHost())
                && current.getScheme().equalsIgnoreCase(origin.getScheme())
                && current.getPort() == origin.getPort();
    }
}
