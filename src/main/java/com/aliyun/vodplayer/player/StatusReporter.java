/*
 * Sends periodic playback reports from one background scheduler while playback runs, using the
 * position and numeric player properties that subclasses supply. Each tick builds an interval
 * report and a render-time report from these values. startReporting creates a scheduler when none
 * exists or the old one has been shut down. stopReporting shuts the scheduler down and drops it,
 * so a start after a stop always gets a fresh scheduler.
 */
package com.aliyun.vodplayer.player;

import android.content.Context;

import com.aliyun.vodplayer.report.IntervalReporter;
import com.aliyun.vodplayer.report.RenderTimeReporter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 播放器上报类
 *
 */
public abstract class StatusReporter {
    private Context context;
    /**
     * Null before the first start and again after stopReporting; startReporting replaces it when
     * it has already been shut down.
     */
    private ScheduledExecutorService scheduler;

    public StatusReporter(Context context) {
        this.context = context;
    }

    public void startReporting() {
        if (null == scheduler || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // The first run is immediate (delay 0) and then repeats every 30 000 ms. The task runs on
        // the scheduler thread, so getPosition and getProperty are called off the caller's thread.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // do Interval Reporter
                final long interval = 30;
                final int position = getPosition();
                IntervalReporter.IntervalInfo intervalInfo = new IntervalReporter.IntervalInfo();
                intervalInfo.interval = interval;
                intervalInfo.videoTime = position;
                IntervalReporter.report(intervalInfo, context);

                RenderTimeReporter.RenderTimeInfo renderTimeInfo = new RenderTimeReporter.RenderTimeInfo();
                // Integer division of the long property by 1000 truncates, e.g. 2500 becomes 2.
                renderTimeInfo.videoRenderTime = getProperty(20011, 0) / 1000;
                renderTimeInfo.audioRenderTime = getProperty(20017, 0) / 1000;
                RenderTimeReporter.report(renderTimeInfo, context);
            }
        }, 0, 30 * 1000, TimeUnit.MILLISECONDS);
    }

    public abstract long getProperty(int key, long defaultValue);

    public abstract int getPosition();

    public void stopReporting() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // After shutdown no further periodic runs start; nulling the field makes the next
            // startReporting build a new scheduler.
            scheduler.shutdown();
            scheduler = null;
        }
    }
}
