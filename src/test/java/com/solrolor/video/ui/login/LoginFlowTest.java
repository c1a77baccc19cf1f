/*
 * Drives the login screens under Robolectric: the splash launch with and without permissions and a
 * token, login success and refusal, the password checkbox, and the register and forgot-password
 * links. Each test builds an activity, feeds it input through the helpers, then checks the toasts,
 * the started intents and the stored "Token" preference. The helpers idle the main looper by hand,
 * because Butter Knife's click guard, Rx timers and HTTP answers all deliver work there.
 * StandInServers.start runs before every test.
 */
package com.solrolor.video.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.framework.util.JsonUtils;
import com.framework.util.SharedpreferenceUtils;
import com.solrolor.video.R;
import com.solrolor.video.model.ParamsModel;
import com.solrolor.video.stub.StandInCatalogue;
import com.solrolor.video.stub.StandInServers;
import com.solrolor.video.ui.home.MainActivity;
import com.solrolor.video.ui.home.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private Application app;

    @Before
    public void setUp() {
        StandInServers.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchSetsUpDownloadsAsksPermissionsAndOpensLoginOrMain() throws Exception {
        // These files exist before any activity is built here, so the app sets them up on start.
        assertTrue(new File(app.getFilesDir(), "download").isDirectory());
        assertTrue(new File(app.getFilesDir(), "encryptedApp.dat").isFile());
        // The first launch has no permissions and no token, so it asks and then opens the login
        // screen.
        assertEquals(LoginActivity.class.getName(), launch(true));
        shadowOf(app).grantPermissions(PERMISSIONS);
        SharedpreferenceUtils.put(app, "Token", "t1");
        // With both permissions granted and a token stored, the splash screen asks nothing and
        // goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch(false));
    }

    /** Starts the launcher activity, answers its permission request if asked; asserts it waits 2 s, returns the screen it opens. */
    private String launch(boolean asks) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long start = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // This is null when the splash screen asked for nothing, which is how asks is checked.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(asks, request != null);
        if (asks) {
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            // Takes the permission screen off the started-activity queue so that next() sees only
            // the screen the splash opens.
            shadowOf(splash).getNextStartedActivity(); // the system's permission screen
            // The 2 s wait counts from the permission answer, so the clock restarts here.
            start = System.currentTimeMillis();
            // 0 is PackageManager.PERMISSION_GRANTED, so both permissions count as granted.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        }
        // Nothing may open at once; the next screen must wait for the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = next(splash);
        // 1990 ms is the 2 s wait less 10 ms of slack. The splash screen must also finish itself.
        assertTrue(System.currentTimeMillis() - start >= 1990 && splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void loginStoresTokenAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        submit(login, StandInCatalogue.USER_MOBILE, StandInCatalogue.USER_PASSWORD);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The stored token must be the one the server gives for this phone number.
        assertEquals(StandInCatalogue.tokenFor(StandInCatalogue.USER_MOBILE), SharedpreferenceUtils.get(app, "Token", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksInputAndToastsRefusal() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        submit(login, "", "");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // A password of one space counts as missing, the same as an empty one.
        submit(login, StandInCatalogue.USER_MOBILE, " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Each of the two submits above showed exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());
        submit(login, StandInCatalogue.USER_MOBILE, "wrong");
        // The refusal toast comes only after the HTTP answer, so the looper is run for up to 10 s
        // until a third toast appears.
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.shownToastCount() < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the token preference unset, so the default "" comes back.
        assertEquals("", SharedpreferenceUtils.get(app, "Token", ""));
    }

    @Test
    public void passwordCheckboxAndRegisterAndForgotLinks() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText pwd = (EditText) login.findViewById(R.id.edt_pwd);
        CheckBox show = (CheckBox) login.findViewById(R.id.chk_pwd);
        show.setChecked(true);
        // When checked, the password shows as plain text; when unchecked, it is masked again.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.setChecked(false);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.tv_register);
        assertWebScreen(login, "https://www.videosite.example/index.php?c=register");
        click(login, R.id.tv_pwd_forgot);
        assertWebScreen(login, "https://www.videosite.example/index.php?c=login&f=getpass");
    }

    private static void assertWebScreen(Activity from, String url) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The web screen gets its URL in the "webview_data" extra, as ParamsModel JSON.
        assertEquals(url, JsonUtils.fromJson(intent.getStringExtra("webview_data"), ParamsModel.class).url);
    }

    private static void submit(Activity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(pwd);
        // Both fields are set before the click, so a submit always sends the pair given.
        click(login, R.id.tv_login);
    }

    /** Butter Knife ignores clicks until its re-enabling post has run on the main looper. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without this idle, a second click in the same test would be dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (Rx timers and HTTP answers arrive on real time) until the activity starts another. */
    private static Intent next(Activity activity) throws InterruptedException {
        // On a 10 s timeout this returns null, so the caller then fails at getComponent.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }
}
