/*
 * Maps a 0.0–1.0 volume onto the integer steps of the device music stream through AudioManager.
 * The step count is read once, at construction.
 */
package com.aliyun.vodplayer.player;

import android.content.Context;
import android.media.AudioManager;

/**
 *
 * 音量调节类
 *
 */
public class VolumeController {
    /** Android环境上下文 */
    private Context context = null;
    /** 音频管理器 */
    private AudioManager audioManager;
    /** 最大音量 */
    private int maxVolume = 0;

    /**
     * 构造音量管理
     *
     * @param context
     *          上下文对象
     */
    public VolumeController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前音量
     *
     * @return 音量
     */
    public float getVolume() {
        // Divides the current step by the stored maximum, e.g. step 5 of 15 gives about 0.33.
        return ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) * 1.0f / maxVolume);
    }

    /**
     * 设置语音音量
     *
     * @param value
     *          音量（取值范围0.0 - 1.0）
     */
    public void setVolume(float value) {
        // The cast truncates, so 0.5 with 15 steps gives step 7. The flags value 0 passes no extra
        // AudioManager flags.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * value), 0);
    }
}
