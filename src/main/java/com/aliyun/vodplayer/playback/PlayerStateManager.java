/*
 * Tracks the player's current state, which starts at Idle and changes only through the
 * package-private setState. canPerform checks a requested action against that state using a fixed
 * table. It logs a warning when the action is refused and a debug line when it is allowed. Callers
 * are expected to ask canPerform before acting; the class itself never changes state.
 */
package com.aliyun.vodplayer.playback;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * 播放器的状态管理。
 */
public class PlayerStateManager {
    private static final String TAG = PlayerStateManager.class.getSimpleName();
    /**
     * Idle is the starting state, so before any setState call only Prepare, Stop, Release and
     * NoLimit pass canPerform.
     */
    private IAliyunVodPlayer.PlayerState state = IAliyunVodPlayer.PlayerState.Idle;

    public IAliyunVodPlayer.PlayerState getState() {
        return state;
    }

    /**
     * Stores any state without checking that the move from the old state is allowed; canPerform
     * decides the next action only from whatever was stored last.
     */
    void setState(IAliyunVodPlayer.PlayerState state) {
        this.state = state;
    }

    /**
     * 在不同状态下允许进行不同的操作。 如当前播放器处在Started状态下时，可以进行Pause操作。 播放器状态可参考{@link IAliyunVodPlayer.PlayerState}， 具体的支持状态见下面的判断语句
     *
     * @param action 操作名称
     * @return 当前状态下是否支持所传入的操作
     * @see PlayerAction
     */
    public boolean canPerform(PlayerAction action) {
        // Starts as refused, so a null action or one not matched by any branch below returns false
        // and logs a warning.
        boolean canDo = false;
        // Prepare is allowed from a fresh, stopped, replay or quality-change state, so a quality
        // switch can re-prepare the player.
        if (action == PlayerAction.Prepare) {
            if (state == IAliyunVodPlayer.PlayerState.Idle
                    || state == IAliyunVodPlayer.PlayerState.Stopped
                    || state == IAliyunVodPlayer.PlayerState.Replay
                    || state == IAliyunVodPlayer.PlayerState.ChangeQuality) {
                canDo = true;
            }
            else {
                canDo = false;
            }
        }
        else if (action == PlayerAction.Start) {
            // Start is allowed only after preparing or while paused; Started itself is refused, so
            // a second start logs a warning.
            if (state == IAliyunVodPlayer.PlayerState.Prepared
                    || state == IAliyunVodPlayer.PlayerState.Paused) {
                canDo = true;
            }
            else {
                canDo = false;
            }
        }
        else if (action == PlayerAction.Seek) {
            // Seek differs from ChangeQuality in also allowing Prepared, so a position can be set
            // before playback begins.
            if (state == IAliyunVodPlayer.PlayerState.Started
                    || state == IAliyunVodPlayer.PlayerState.Paused
                    || state == IAliyunVodPlayer.PlayerState.Prepared) {
                canDo = true;
            }
            else {
                canDo = false;
            }
        }
        else if (action == PlayerAction.ChangeQuality) {
            // Quality can change only while playing or paused, not in Prepared.
            if (state == IAliyunVodPlayer.PlayerState.Started
                    || state == IAliyunVodPlayer.PlayerState.Paused) {
                canDo = true;
            }
            else {
                canDo = false;
            }
        }
        else if (action == PlayerAction.Pause) {
            // Pause is allowed only from Started; pausing again while Paused is refused.
            if (state == IAliyunVodPlayer.PlayerState.Started){
                canDo = true;
            }
            else {
                canDo = false;
            }
        }
        else if (action == PlayerAction.Stop) {
            // Stop and Release pass in every state, including Error, so the player can always be
            // shut down.
            canDo = true;
        }
        else if (action == PlayerAction.Release) {
            canDo = true;
        }
        else if (action == PlayerAction.NoLimit) {
            // NoLimit passes in every state except Error.
            if (state != IAliyunVodPlayer.PlayerState.Error) {
                canDo = true;
            }
            else {
                canDo = false;
            }
        }

        // The log names both the state and the action, e.g. a Pause in Idle warns that Pause
        // cannot run in Idle.
        if (!canDo) {
            VcPlayerLog.w(TAG, "播放器无法在" + state + "状态下进行" + action + "的操作");
        }
        else {
            VcPlayerLog.d(TAG, "播放器进行" + action);
        }

        return canDo;
    }

    /**
     * 操作列表
     */
    enum PlayerAction {
        /**
         * 准备
         */
        Prepare,
        /**
         * 开始
         */
        Start,
        /**
         * 暂停
         */
        Pause,
        /**
         * 释放
         */
        Release,
        /**
         * 停止
         */
        Stop,
        /**
         * 定位
         */
        Seek,
        /**
         * 切换画质
         */
        ChangeQuality,
        /**
         * 不受限制
         */
        NoLimit
    }
}
