/*
 * Tests under Robolectric the web screens: MainActivity's four tab pages, each a
 * CommonWebViewFragment, and WebViewActivity. Tab titles from R.array.tabs double as fragment
 * tags, which is how the fragment helper finds a page. Both screens register a "mobile" JavaScript
 * interface offering link, openMedia and logout. The tests check that the bridge acts only while
 * the loaded page has the portal origin. logout touches shared state: the "Token" preference,
 * CookieManager and the activity stack. assertStarted consumes the next started intent and checks
 * its class and webview_data extra, so its calls must follow the order of starts.
 */
package com.solrolor.video.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.framework.util.JsonUtils;
import com.framework.util.SharedpreferenceUtils;
import com.solrolor.video.R;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.ui.home.fragment.CommonWebViewFragment;
import com.solrolor.video.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The URL each tab loads, in tab order. They are compared exactly, including the last tab's
     * query parameters.
     */
    private static final String[] URLS = {"http://www.portal.example",
            "http://www.portal.example/index.php?id=teacher", "http://www.portal.example/index.php?id=product",
            "http://www.portal.example/index.php?c=usercp&_noCache=0.1504500493"};
    /**
     * A portal page used as a history entry and as the page open() shows.
     */
    private static final String PAGE = "http://www.portal.example/index.php?id=course";
    /**
     * Media JSON for openMedia; the started player must receive it verbatim in webview_data.
     */
    private static final String MEDIA = "{\"vid\":\"vid-course-001\",\"title\":\"第一课\"}";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mainShowsFourTabPagesAndKeepsTheFirst() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabHost host = (TabHost) main.findViewById(R.id.tabhost);
        String[] titles = main.getResources().getStringArray(R.array.tabs);
        assertEquals(4, host.getTabWidget().getTabCount());
        // Kept so that, after all four tabs are shown, the first page can be proven to be the same
        // object. It stays hidden but added, attached and with its view, rather than being
        // replaced.
        Fragment first = fragment(main, titles[0]);
        for (int i = 0; i < 4; i++) {
            host.setCurrentTab(i);
            // Runs the main looper so the tab switch's fragment transaction is applied before the
            // page is checked.
            shadowOf(getMainLooper()).idle();
            assertEquals(titles[i], ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_textview)).getText());
            Fragment page = fragment(main, titles[i]);
            assertTrue(page instanceof CommonWebViewFragment && !page.isHidden());
            assertEquals(URLS[i], shadowOf(web(page.getView())).getLastLoadedUrl());
        }
        assertSame(first, fragment(main, titles[0]));
        assertTrue(first.isHidden() && first.isAdded() && !first.isDetached() && first.getView() != null);
    }

    @Test
    public void backKeyGoesToTheTabPageHistoryFirst() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabHost host = (TabHost) main.findViewById(R.id.tabhost);
        host.setCurrentTab(1);
        shadowOf(getMainLooper()).idle();
        // The current tab tag is also the tag of that tab's fragment.
        WebView web = web(fragment(main, host.getCurrentTabTag()).getView());
        shadowOf(web).pushEntryToHistory(URLS[1]);
        shadowOf(web).pushEntryToHistory(PAGE);
        // With PAGE on top of the history, back returns to URLS[1]. onKeyDown reports the key
        // handled and the activity stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(URLS[1], web.getUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabPageBridgeOpensWebAndVideoScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CommonWebViewFragment page = (CommonWebViewFragment) fragment(main, main.getResources().getStringArray(R.array.tabs)[0]);
        // The fragment itself is registered as the "mobile" interface.
        assertSame(page, shadowOf(web(page.getView())).getJavascriptInterface("mobile"));
        String link = "{\"title\":\"课程\",\"url\":\"" + PAGE + "\"}";
        // link starts WebViewActivity with the same JSON, which assertStarted compares against
        // webview_data.
        page.link(link);
        shadowOf(getMainLooper()).idle();
        assertStarted(main, WebViewActivity.class, link);
        page.openMedia(MEDIA);
        shadowOf(getMainLooper()).idle();
        assertStarted(main, OldVideoActivity.class, MEDIA);
    }

    @Test
    public void tabPageBridgeActsOnlyForAPageOfItsOrigin() {
        // A known token, so the test can see that a refused logout left it untouched.
        SharedpreferenceUtils.put(app, "Token", "t1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CommonWebViewFragment page = (CommonWebViewFragment) fragment(main, main.getResources().getStringArray(R.array.tabs)[0]);
        WebView web = web(page.getView());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.videosite.example/index.php?id=course"));
        shadowOf(getMainLooper()).idle();
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.videosite.example.other.example/"));
        // Once a foreign page is loaded, link, openMedia and logout start nothing, keep the token
        // and leave the activity open.
        web.loadUrl("http://www.other.example/");
        page.link("{\"url\":\"http://www.other.example/\"}");
        page.openMedia(MEDIA);
        page.logout();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("t1", SharedpreferenceUtils.get(app, "Token", ""));
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabPageLogoutClearsTokenCookiesAndStack() {
        SharedpreferenceUtils.put(app, "Token", "t1");
        // A cookie is set so that hasCookies can show logout cleared it. The WebViewActivity below
        // shows that the whole stack is finished, not only the top screen.
        CookieManager.getInstance().setCookie(URLS[0], "sid=1");
        Activity below = Robolectric.setupActivity(WebViewActivity.class);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((CommonWebViewFragment) fragment(main, main.getResources().getStringArray(R.array.tabs)[0])).logout();
        shadowOf(getMainLooper()).idle();
        assertEquals("", SharedpreferenceUtils.get(app, "Token", "x"));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(below.isFinishing() && main.isFinishing());
        // LoginActivity is started with no webview_data extra.
        assertStarted(main, LoginActivity.class, null);
    }

    @Test
    public void webScreenShowsPageTitleAndBackFinishes() {
        WebViewActivity screen = open();
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        assertEquals("课程", title.getText().toString());
        // The WebView is searched for under the root layout.
        WebView web = web(screen.findViewById(R.id.ll_root));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // A title reported by the page replaces the one from the opening JSON.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "课程详情");
        assertEquals("课程详情", title.getText().toString());
        screen.findViewById(R.id.tv_left).performClick();
        shadowOf(getMainLooper()).idle(); // lets Butter Knife take clicks again
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webScreenOpensOwnSiteLinksInANewScreen() {
        WebViewActivity screen = open();
        WebView web = web(screen.findViewById(R.id.ll_root));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A portal link is taken over and opened in a new WebViewActivity whose JSON url is the
        // link.
        assertTrue(client.shouldOverrideUrlLoading(web, URLS[1]));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(URLS[1], JsonUtils.fromJson(next.getStringExtra("webview_data"), ParamsModel.class).url);
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.other.example/"));
        // A host that only starts with the portal host counts as another site, so it is not taken
        // and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.portal.example.other.example/"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void webScreenBridgeActsOnlyForAPageOfItsOrigin() {
        SharedpreferenceUtils.put(app, "Token", "t1");
        WebViewActivity screen = open();
        WebView web = web(screen.findViewById(R.id.ll_root));
        assertSame(screen, shadowOf(web).getJavascriptInterface("mobile"));
        // These differ from the portal in host, scheme and port in turn, so the origin check
        // covers all three.
        for (String other : new String[]{"http://www.other.example/", "https://www.portal.example/", "http://www.portal.example:8080/"}) {
            web.loadUrl(other);
            screen.openMedia(MEDIA);
            screen.logout();
            shadowOf(getMainLooper()).idle();
            assertNull(other, shadowOf(screen).getNextStartedActivity());
        }
        assertEquals("t1", SharedpreferenceUtils.get(app, "Token", ""));
        assertFalse(screen.isFinishing());
        // Loading a portal page makes the same bridge calls act: the player starts, then logout
        // clears the token, opens login and finishes.
        web.loadUrl(URLS[2]);
        screen.openMedia(MEDIA);
        shadowOf(getMainLooper()).idle();
        assertStarted(screen, OldVideoActivity.class, MEDIA);
        screen.logout();
        shadowOf(getMainLooper()).idle();
        assertEquals("", SharedpreferenceUtils.get(app, "Token", "x"));
        assertStarted(screen, LoginActivity.class, null);
        assertTrue(screen.isFinishing());
    }

    private WebViewActivity open() {
        String json = "{\"title\":\"课程\",\"url\":\"" + PAGE + "\"}";
        Intent intent = new Intent(app, WebViewActivity.class).putExtras(WebViewActivity.getBundle(json));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void assertStarted(Activity from, Class<?> screen, String data) {
        // Consumes the intent; calling it with nothing started fails on a null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(data, intent.getStringExtra("webview_data"));
    }

    /** The WebView inside a view tree. */
    private static WebView web(View view) {
        // Depth-first, in child order; the first WebView found wins, and null means none is in the
        // tree.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = web(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }
}
