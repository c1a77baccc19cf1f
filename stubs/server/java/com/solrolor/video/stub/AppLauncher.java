// Stands in for a device starting the app (test scope, run by the README's start command, not by the
// normal test run): with the stand-in servers up, Robolectric launches the manifest's launcher
// activity, lets its clock and background work run, logs in as a catalogue user when the login
// screen comes, and prints each screen reached ("screen: ..."); then launches once more with the
// stored token, which goes straight to the main screen.
package com.solrolor.video.stub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solrolor.video.R;
import com.solrolor.video.VideoApplication;
import com.solrolor.video.ui.home.MainActivity;
import com.solrolor.video.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = VideoApplication.class)
public class AppLauncher {

    private static final long SCREEN_TIMEOUT_MS = 20000;

    private int toastsShown;

    @Test
    public void launch() throws Exception {
        StandInServers.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());

        System.out.println("launch 1: no token stored");
        Activity activity = show(launcher);
        while (!(activity instanceof MainActivity)) {
            if (activity instanceof LoginActivity) {
                System.out.println("login: " + StandInCatalogue.USER_MOBILE);
                ((EditText) activity.findViewById(R.id.edt_phone)).setText(StandInCatalogue.USER_MOBILE);
                ((EditText) activity.findViewById(R.id.edt_pwd)).setText(StandInCatalogue.USER_PASSWORD);
                activity.findViewById(R.id.tv_login).performClick();
            }
            activity = show(nextScreen(activity));
        }

        System.out.println("launch 2: token stored");
        activity = show(launcher);
        while (!(activity instanceof MainActivity)) {
            activity = show(nextScreen(activity));
        }
    }

    /** Builds and shows the intent's activity and prints it. */
    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        System.out.println("screen: " + type.getSimpleName() + describe(activity));
        return activity;
    }

    /**
     * Runs the main looper and waits (background threads and Rx timers run on real time) until the
     * activity starts another one; prints the latest toast whenever one more was shown.
     */
    private Intent nextScreen(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + SCREEN_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen after " + activity.getClass().getSimpleName());
    }

    /** The main screen's tab titles. */
    private static String describe(Activity activity) {
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        if (tabs == null) {
            return "";
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_textview)).getText().toString());
        }
        return " tabs " + titles;
    }
}
