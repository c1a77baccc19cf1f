/*
 * An empty Application subclass that adds nothing to the platform default.
 */
package com.framework.application;

import android.app.Application;

public class BaseApplication extends Application {
}
