/*
 * Wraps the list of PlayInfo entries parsed from a JSON object's PlayInfo array.
 */
package com.aliyun.vodplayer.playinfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoList{

    private List<PlayInfo> playInfos;

    public PlayInfoList(List<PlayInfo> playInfos){
        this.playInfos = playInfos;
    }

    public static PlayInfoList fromJson(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        try {
            // getJSONArray throws if PlayInfo is absent or is not an array, and that case ends in
            // a null return rather than an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("PlayInfo");
            return new PlayInfoList(PlayInfo.parseList(jsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取播放列表
     * @return PlayInfo列表；可能为null或空List；
     */
    public List<PlayInfo> getPlayInfos(){
        return this.playInfos;
    }
}
