/*
 * Robolectric tests for the app framework's helpers. They cover base activity navigation through
 * the login and web screens, lazy fragment visibility hooks with the event bus, the view swapper
 * and its dialog controller, and typed shared preferences. They also cover JSON helpers, HTTP get
 * against StandInServers, file copying and Rx countdown observables. Each test builds its own
 * activities or objects, and the servers are started before each one.
 */
package com.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.base.BaseLazyFragment;
import com.framework.eventbus.BluetoothBus;
import com.framework.eventbus.EventCenter;
import com.framework.loading.VaryViewHelper;
import com.framework.loading.VaryViewHelperController;
import com.framework.update.HttpUtils;
import com.framework.update.InstallHelper;
import com.framework.util.JsonUtils;
import com.framework.util.SharedpreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.stub.StandInServers;
import com.solrolor.video.ui.home.WebViewActivity;
import com.solrolor.video.ui.login.LoginActivity;
import com.solrolor.video.utils.ObservableUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Before
    public void servers() {
        StandInServers.start();
    }

    /**
     * Runs every task currently posted to the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Base activity: extras, layout and binding, readyGo from a click, then logout's clearToTop + readyGoThenKill. */
    @Test
    public void baseActivityThroughLoginAndWebScreens() {
        // setup drives the login screen to resumed. Clicking register records an intent, and the
        // web screen is built from that intent so it gets the same extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(com.solrolor.video.R.id.tv_register).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) web.findViewById(com.solrolor.video.R.id.ll_root);
        // The WebView is the first child of the root's last child.
        WebView page = (WebView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("index.php?c=register"));
        // Feeding a page title to the chrome client must show it in the title bar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "注册");
        assertEquals("注册", ((TextView) web.findViewById(com.solrolor.video.R.id.tv_title)).getText().toString());

        // After logout and a looper run, both screens are finishing and LoginActivity is started
        // again.
        web.logout();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(web.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Records each hook and event call in order so the test can compare the whole sequence.
     */
    public static class LazyFragment extends BaseLazyFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getContentViewLayoutID() {
            return com.solrolor.video.R.layout.item_tab;
        }

        @Override
        protected View getLoadingTargetView() {
            return null;
        }

        @Override
        protected void initViewsAndEvents() {
            calls.add("init");
        }

        @Override
        protected boolean isBindEventBusHere() {
            // Returning true makes the fragment register on BluetoothBus, which is how it receives
            // the posts below.
            return true;
        }

        @Override
        protected void onEventComming(EventCenter eventCenter) {
            calls.add("event " + eventCenter.getEventCode() + " " + eventCenter.getData());
        }

        @Override
        protected void onFirstUserVisible() {
            calls.add("first");
        }

        @Override
        protected void onUserVisible() {
            calls.add("visible");
        }

        @Override
        protected void onUserInvisible() {
            calls.add("invisible");
        }
    }

    @Test
    public void lazyFragmentHooksAndEventBus() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LazyFragment fragment = new LazyFragment();
        // commitNow runs the add at once, so init and first happen before the posts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BluetoothBus.getDefault().post(new EventCenter<>(7, "on"));
        // A post that is not an EventCenter leaves no entry.
        BluetoothBus.getDefault().post("not an EventCenter");
        idle();
        // Hide gives invisible, show gives visible, and remove gives invisible. Event 8, posted
        // after removal, is not recorded.
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        BluetoothBus.getDefault().post(new EventCenter<>(8));
        idle();
        assertEquals(Arrays.asList("init", "first", "event 7 on", "invisible", "visible", "invisible"), fragment.calls);
    }

    @Test
    public void varyViewHelperAndControllerDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        View target = new View(activity);
        TextView other = new TextView(activity);
        parent.addView(new View(activity));
        // The target sits at index 1 with 10x20 layout params.
        parent.addView(target, new LinearLayout.LayoutParams(10, 20));
        activity.setContentView(parent);
        VaryViewHelper helper = new VaryViewHelper(target);
        // showLayout puts other into target's slot with target's layout params, which is why its
        // height is 20, and detaches target. restoreView swaps them back and leaves two children.
        helper.showLayout(other);
        assertSame(other, parent.getChildAt(1));
        assertNull(target.getParent());
        assertEquals(20, other.getLayoutParams().height);
        helper.restoreView();
        assertSame(target, parent.getChildAt(1));
        assertEquals(2, parent.getChildCount());

        boolean[] clicked = new boolean[1];
        VaryViewHelperController controller = new VaryViewHelperController(target);
        // The network error dialog shows the network_error title, and its confirm button runs the
        // given click listener.
        controller.showNetworkError(v -> clicked[0] = true);
        SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.network_error), error.getTitleText());
        error.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(clicked[0]);
        // showLoading closes the error dialog and shows a loading dialog with the given title;
        // restore closes that one too.
        controller.showLoading("加载中");
        SweetAlertDialog loading = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(error.isShowing());
        assertEquals("加载中", loading.getTitleText());
        controller.restore();
        assertFalse(loading.isShowing());
    }

    @Test
    public void sharedPreferencesTypedByDefault() {
        Context app = RuntimeEnvironment.getApplication();
        // get returns a value of the default's type (String, int or boolean); a missing key gives
        // back the default.
        assertEquals("", SharedpreferenceUtils.get(app, "Token", ""));
        SharedpreferenceUtils.put(app, "Token", "token-1");
        SharedpreferenceUtils.put(app, "count", 3);
        SharedpreferenceUtils.put(app, "flag", true);
        assertEquals("token-1", SharedpreferenceUtils.get(app, "Token", ""));
        assertEquals(3, SharedpreferenceUtils.get(app, "count", 0));
        assertEquals(true, SharedpreferenceUtils.get(app, "flag", false));
        assertEquals(5, SharedpreferenceUtils.get(app, "missing", 5));
        assertEquals(false, SharedpreferenceUtils.get(app, "missing", false));
    }

    @Test
    public void jsonUtils() {
        ParamsModel model = new ParamsModel("标题", "http://www.portal.example/a");
        String json = JsonUtils.toJson(model);
        // Null fields are written out as null.
        assertTrue(json.contains("\"vid\":null"));
        assertEquals(model.url, JsonUtils.fromJson(json, ParamsModel.class).url);
        // Malformed JSON yields null rather than an exception, both for a class and for a Type.
        assertNull(JsonUtils.fromJson("{\"title\":", ParamsModel.class));
        assertNull(JsonUtils.fromJson("[1,", new TypeToken<List<Integer>>() { }.getType()));
        // A list survives list2Json and fromJsonArray, and json2Map reads an object into a typed
        // map.
        assertEquals(Arrays.asList("a", "b"), JsonUtils.fromJsonArray(JsonUtils.list2Json(Arrays.asList("a", "b")),
                new TypeToken<List<String>>() { }));
        Map<String, Integer> map = JsonUtils.json2Map("{\"a\":1}", new TypeToken<Map<String, Integer>>() { });
        assertEquals(Collections.singletonMap("a", 1), map);
    }

    @Test
    public void httpUtilsGet() {
        // A known video query answers with a SUCCESS body naming the vid, and a .invalid host
        // gives null.
        String answer = HttpUtils.get("https://www.video-site.example/api.php?c=video&vid=vid-course-001");
        assertTrue(answer, answer.startsWith("{\"code\":\"SUCCESS\"") && answer.contains("vid-course-001"));
        assertNull(HttpUtils.get("http://nothing.invalid/update.json"));
    }

    @Test
    public void installHelperCopiesFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] bytes = new byte[5000];
        // A fixed seed gives the same 5000 bytes every run; the copy must match them exactly.
        new java.util.Random(1).nextBytes(bytes);
        File from = new File(dir, "from.apk");
        File to = new File(dir, "to.apk");
        Files.write(from.toPath(), bytes);
        new InstallHelper().copyFile(from.getPath(), to.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));
        File none = new File(dir, "none.apk");
        // Copying a missing source creates no target file.
        new InstallHelper().copyFile(new File(dir, "missing.apk").getPath(), none.getPath());
        assertFalse(none.exists());
    }

    @Test
    public void observableUtilCountDownAndTimer() {
        TestScheduler clock = new TestScheduler();
        // Routes the computation scheduler to a TestScheduler so time only moves when the test
        // advances it. The finally block removes the hook for the other tests.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            List<Long> counts = new ArrayList<>();
            List<Long> timer = new ArrayList<>();
            // After one second the countdown from 3 has given 3 and 2. Five more seconds add 1 and
            // 0 and nothing after, and those values arrive without a looper run.
            ObservableUtil.countDownObservable(3).subscribe(counts::add);
            // The two-second timer gives a single 0, and it is delivered only once the main looper
            // runs.
            ObservableUtil.timer(2).subscribe(timer::add);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
            assertEquals(Arrays.asList(3L, 2L), counts);
            assertTrue(timer.isEmpty());
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            assertEquals(Arrays.asList(3L, 2L, 1L, 0L), counts);
            assertTrue(timer.isEmpty()); // queued on the main looper
            idle();
            assertEquals(Collections.singletonList(0L), timer);
        } finally {
            RxJavaHooks.setOnComputationScheduler(null);
        }
    }
}
