/*
 * Lists the two display sizes of the player view, which AliyunVodPlayerView.changeScreenMode
 * stores.
 */
package com.aliyun.vodplayerview.widget;

/**
 * 播放器显示模式：小屏、全屏
 */
public enum AliyunScreenMode {
    Small,
    Full
}
