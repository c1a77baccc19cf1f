package com.solrolor.video;

import java.lang.reflect.Field;

/**
 * The application of every test (robolectric.properties). A device's process has one Application,
 * so VideoApplication keeps the first one in a static; Robolectric makes a new one for each test in
 * the same JVM, so the static is cleared first and each test's application is the one kept.
 */
public class TestVideoApplication extends VideoApplication {

    @Override
    public void onCreate() {
        try {
            // The name must match VideoApplication's static. If it is renamed, every test fails
            // here with IllegalStateException.
            Field application = VideoApplication.class.getDeclaredField("sApplication");
            application.setAccessible(true);
            application.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The field is cleared before super.onCreate, so the stored instance is this one.
        super.onCreate();
    }
}
