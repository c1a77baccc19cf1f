/*
 * Application entry point that keeps the first created instance for global access and sets up the
 * download helper at startup.
 */
package com.solrolor.video;

import com.framework.application.BaseApplication;
import com.solrolor.video.helper.VideoDownloadHelper;

public class VideoApplication extends BaseApplication{

    private static VideoApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        if (sApplication == null) {
            sApplication = this;
        }

        VideoDownloadHelper.getInstance().setDownloadDirAndPassword();
    }

    /**
     * Throws until onCreate has stored the instance.
     */
    public static VideoApplication getInstance() {
        if (sApplication == null) {
            throw new RuntimeException("Application is null!");
        }
        return sApplication;
    }
}
