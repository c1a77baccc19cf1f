/*
 * Turns a play-auth JSON response into a PlayAuthInfo that holds the request id and a PlayInfoList
 * parsed from its PlayInfoList object. clientRand is not read from the JSON; callers fill it in
 * later through setClientRand.
 */
package com.aliyun.vodplayer.playinfo;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAuthInfo{

    private String requestId;
    private PlayInfoList playInfoList;
    private String clientRand;

    private PlayAuthInfo() {
    }

    public static PlayAuthInfo fromJson(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }
        PlayAuthInfo playAuthInfo = new PlayAuthInfo();
        playAuthInfo.requestId = JsonUtil.getString(jsonData, "RequestId");
        try {
            // org.json getJSONObject throws when PlayInfoList is missing or is not an object. The
            // exception is only printed, so the object is still returned with a null list.
            playAuthInfo.playInfoList = PlayInfoList.fromJson(jsonData
                    .getJSONObject("PlayInfoList"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playAuthInfo;
    }

    /**
     * 获取播放列表；PlayInfoList可能为null
     * @return PlayInfoList 播放列表
     */
    public PlayInfoList getPlayInfoList() {
        return playInfoList;
    }

    public void setClientRand(String clientRand){
        this.clientRand = clientRand;
    }

    public String getClientRand(){
        return clientRand;
    }
}
