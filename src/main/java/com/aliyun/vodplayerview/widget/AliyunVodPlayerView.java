/*
 * Wraps a VodPlayerImpl in a FrameLayout that stacks a full-size cover ImageView above a full-size
 * SurfaceView. The constructor ties the player to the surface lifecycle: the prepared event is
 * passed on to the caller's listener, and the first frame hides the cover. Setting a local source
 * or a play auth starts preparation, and auto play is on, so playback follows without a start
 * call. stop, resume and destroy map onto the player, with resume replaying a stopped play.
 */
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.playback.VodPlayerImpl;
import com.bumptech.glide.Glide;

/**
 * 播放器视图：SurfaceView 上的 VodPlayerImpl，准备完成后自动播放；封面显示到首帧出现为止
 */
public class AliyunVodPlayerView extends FrameLayout {

    private SurfaceView surfaceView;
    private ImageView coverView;
    private VodPlayerImpl player;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private IAliyunVodPlayer.OnPreparedListener preparedListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added second, so it is drawn on top of the video until it is hidden.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        player = new VodPlayerImpl(context);
        player.setAutoPlay(true);
        // The wrapper reads preparedListener when the event fires, so setOnPreparedListener works
        // whether it is called before or after a source is set.
        player.setOnPreparedListener(() -> {
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        // Once hidden, the cover is shown again only by setCoverUri.
        player.setOnFirstFrameStartListener(() -> coverView.setVisibility(View.GONE));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                player.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the player's output when the surface goes away; the next surfaceCreated
                // attaches the new holder.
                player.setSurface(null);
            }
        });
    }

    public void setLocalSource(AliyunLocalSource source) {
        player.prepareAsync(source);
    }

    public void setAuthInfo(AliyunPlayAuth playAuth) {
        player.prepareAsync(playAuth);
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void enableNativeLog() {
        player.enableNativeLog();
    }

    /**
     * Continues a paused play; a stopped one (see stop) is played again from its source.
     */
    public void resume() {
        if (player.getPlayerState() == IAliyunVodPlayer.PlayerState.Stopped) {
            player.replay();
        } else {
            player.resume();
        }
    }

    public void stop() {
        player.stop();
    }

    public void destroy() {
        // The player is created only in the constructor, so this view cannot play again once
        // destroyed.
        player.release();
    }

    /**
     * An empty AliyunMediaInfo until a source is prepared.
     */
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo mediaInfo = player.getMediaInfo();
        return mediaInfo != null ? mediaInfo : new AliyunMediaInfo();
    }

    /**
     * Shows the cover image until the first frame.
     */
    public void setCoverUri(String uri) {
        coverView.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously into the view, so the cover can appear after this
        // call returns.
        Glide.with(getContext()).load(uri).into(coverView);
    }

    /**
     * Lays the view out again with the layout params the caller has changed for the mode.
     */
    public void changeScreenMode(AliyunScreenMode mode) {
        screenMode = mode;
        requestLayout();
    }

    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }
}
