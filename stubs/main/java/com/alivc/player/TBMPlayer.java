// Stand-in for the native decoder/renderer com.alivc.player.TBMPlayer of the player SDK (not on
// Maven Central). It does not decode or render: prepare checks the source and reads its duration
// and video size through MediaMetadataRetriever, a clock gives the position, and the events are
// reported through IPlayingHandler.onStatus(what, arg0, arg1, obj), posted on the main looper as
// the native player posts from its own thread:
//   (3, 3, 0)   prepared
//   (3, 2, 6)   no input: empty URL or missing local file (prepare returns -1)
//   (6, w, h)   video size, after prepare when the size is known
//   (8, 0, 0)   first frame, on the first start after a prepare
//   (2, 17, 0)  seek complete
//   (2, 16, 0)  stopped
//   (2, 18, 1)  completion, when the clock reaches a known duration
// The key functions are plain deterministic computations, not a cipher.
package com.alivc.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.aliyun.vodplayer.utils.EncodeUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;

public class TBMPlayer {

    private static final String TAG = "TBMPlayer";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static volatile boolean nativeLogEnabled = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;

    private volatile IPlayingHandler playingHandler;
    private Surface surface;

    private int duration;
    private int videoWidth;
    private int videoHeight;
    /* position (ms) when the clock last started or stopped */
    private int basePosition;
    /* uptime (ms) when the clock last started */
    private long startedAt;
    private boolean prepared;
    private boolean playing;
    private boolean paused;
    private boolean firstFrameSent;

    public TBMPlayer(Surface surface, IPlayingHandler playingHandler) {
        this.surface = surface;
        this.playingHandler = playingHandler;
    }

    /**
     * A random 16-hex-digit value.
     */
    public static String getClientRand() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * Base64 of the client random (no line breaks).
     */
    public static String getEncryptRand(String clientRand) {
        return Base64.encodeToString(String.valueOf(clientRand).getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * MD5 hex of clientRand:rand:plainText.
     */
    public static String getKey(String clientRand, String rand, String plainText) {
        return EncodeUtils.getMD5(clientRand + ":" + rand + ":" + plainText);
    }

    /**
     * 1 to 10, from the hash of clientRand:rand:complexity.
     */
    public static int getCircleCount(String clientRand, String rand, String complexity) {
        return 1 + Math.abs((clientRand + ":" + rand + ":" + complexity).hashCode() % 10);
    }

    public static void enableNativeLog() {
        nativeLogEnabled = true;
    }

    public static void disableNativeLog() {
        nativeLogEnabled = false;
    }

    /**
     * decodeMode, key and circleCount are accepted and not used: nothing is decoded.
     */
    public synchronized int prepare(String url, int seekPosition, int decodeMode, String key, int circleCount) {
        stopClock();
        prepared = false;
        paused = false;
        firstFrameSent = false;
        boolean local = url != null && (!url.contains("://") || url.startsWith("file://"));
        if (url == null || url.isEmpty() || (local && !new File(url.replaceFirst("^file://", "")).exists())) {
            post(3, 2, 6);
            return -1;
        }
        readMetadata(local ? url.replaceFirst("^file://", "") : url, local);
        basePosition = clamp(seekPosition);
        prepared = true;
        if (videoWidth > 0 && videoHeight > 0) {
            post(6, videoWidth, videoHeight);
        }
        post(3, 3, 0);
        return 0;
    }

    private void readMetadata(String source, boolean local) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (local) {
                retriever.setDataSource(source);
            } else {
                retriever.setDataSource(source, new HashMap<String, String>());
            }
            duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            duration = 0;
            videoWidth = 0;
            videoHeight = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        startClock();
        if (!firstFrameSent) {
            firstFrameSent = true;
            post(8, 0, 0);
        }
    }

    public synchronized void pause(int bufferTimeout) {
        if (playing) {
            stopClock();
            paused = true;
        }
    }

    public synchronized boolean paused() {
        return paused;
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            startClock();
        }
    }

    public synchronized void seek_to(int position) {
        boolean wasPlaying = playing;
        stopClock();
        basePosition = clamp(position);
        if (wasPlaying) {
            startClock();
        }
        post(2, 17, 0);
    }

    public synchronized int stop() {
        stopClock();
        prepared = false;
        paused = false;
        basePosition = 0;
        post(2, 16, 0);
        return 0;
    }

    /**
     * No callbacks after this, including ones already posted.
     */
    public synchronized void release() {
        stopClock();
        prepared = false;
        playingHandler = null;
    }

    public synchronized int getCurrentPosition() {
        return playing ? clamp(basePosition + (int) (SystemClock.uptimeMillis() - startedAt)) : basePosition;
    }

    public synchronized int getTotalDuration() {
        return duration;
    }

    /**
     * The whole media counts as buffered once prepared.
     */
    public synchronized int getBufferPosition() {
        return prepared ? duration : 0;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    /**
     * No native properties: the fallback is returned.
     */
    public double getPropertyDouble(int key, double fallback) {
        return fallback;
    }

    public long getPropertyLong(int key, long fallback) {
        return fallback;
    }

    public synchronized void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void releaseVideoSurface() {
        surface = null;
    }

    /* Nothing is rendered, cached or buffered, so these settings have no effect here. */

    public void setSurfaceChanged() {
    }

    public void setPlayingCache(boolean enabled, String dir, int maxDuration, long maxSize) {
    }

    public void setMaxBufferDuration(int duration) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setTimeout(int milliseconds) {
    }

    private int clamp(int position) {
        int min = Math.max(position, 0);
        return duration > 0 ? Math.min(min, duration) : min;
    }

    private void startClock() {
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        if (duration > 0) {
            mainHandler.postDelayed(completion, Math.max(duration - basePosition, 0));
        }
    }

    private void stopClock() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
        }
        mainHandler.removeCallbacks(completion);
    }

    private synchronized void complete() {
        if (playing) {
            stopClock();
            basePosition = duration;
            post(2, 18, 1);
        }
    }

    private void post(final int what, final int arg0, final int arg1) {
        if (nativeLogEnabled) {
            Log.d(TAG, "onStatus " + what + ", " + arg0 + ", " + arg1);
        }
        mainHandler.post(() -> {
            IPlayingHandler handler = playingHandler;
            if (handler != null) {
                handler.onStatus(what, arg0, arg1, null);
            }
        });
    }
}
