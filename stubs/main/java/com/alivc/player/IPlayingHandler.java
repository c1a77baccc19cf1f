// Stand-in for the native player SDK's callback interface com.alivc.player.IPlayingHandler
// (not on Maven Central): the player reports its events through onStatus.
package com.alivc.player;

public interface IPlayingHandler {
    int onStatus(int what, int arg0, int arg1, String obj_id);
}
