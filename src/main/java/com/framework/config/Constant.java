/*
 * Holds the shared log tag string used across the framework package.
 */
package com.framework.config;

public class Constant {
    public static final String TAG = "framework";
}
