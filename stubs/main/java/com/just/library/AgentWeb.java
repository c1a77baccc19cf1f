// Stands in for AgentWeb (com.just.agentweb:agentweb, package com.just.library), a WebView wrapper not
// served by Maven Central: only the members this app calls, building a real android.webkit.WebView.
package com.just.library;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {

    private final WebView mWebView;

    private AgentWeb(AgentBuilder builder) {
        Activity activity = builder.activity;
        mWebView = new WebView(activity);
        // Only JavaScript is switched on in this stub; AgentWeb's own default settings also turn
        // on others, such as DOM storage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(builder.webViewClient);
        // the web view and, over its top edge, the loading indicator, placed in the given parent
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar indicator = null;
        if (builder.useIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, 6));
        }
        builder.parent.addView(frame, builder.layoutParams);
        final ProgressBar progressBar = indicator;
        final ReceivedTitleCallback titleCallback = builder.titleCallback;
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleCallback.onReceivedTitle(view, title);
            }
        });
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    /**
     * The back key goes back in the page history while there is one.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean useIndicator;
        private ReceivedTitleCallback titleCallback;
        private WebViewClient webViewClient;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            useIndicator = true;
            return this;
        }

        /**
         * The indicator keeps the progress bar's own colour.
         */
        public AgentBuilder defaultProgressBarColor() {
            return this;
        }

        public AgentBuilder setReceivedTitleCallback(ReceivedTitleCallback callback) {
            titleCallback = callback;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        private PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * ready() returns at once here, while in AgentWeb it is the step that finishes setting up
         * the web view before go(url) loads the page.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.mWebView.loadUrl(url);
            return agentWeb;
        }
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            mWebView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class WebLifeCycle {
        /**
         * onPause and onResume reach only the WebView's own onPause and onResume here; AgentWeb's
         * default life cycle also pauses and resumes the WebView timers.
         */
        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }
    }

    public class WebCreator {
        public WebView get() {
            return mWebView;
        }
    }
}
