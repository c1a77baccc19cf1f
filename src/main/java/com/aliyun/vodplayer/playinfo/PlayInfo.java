/*
 * Models one playable stream entry and parses arrays of such entries from JSON. parseList walks a
 * JSONArray, hands each object element to the private fromJson, and keeps the non-null results.
 * fromJson copies the size, dimension, format, URL and definition fields, and reads rand,
 * plaintext and complexity only for encrypted entries. Getters and setters then expose the values
 * to callers.
 */
package com.aliyun.vodplayer.playinfo;

import com.aliyun.vodplayer.utils.JsonUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放地址实体
 */
public class PlayInfo {
    private static final String TAG = PlayInfo.class.getSimpleName();

    //视频长度
    private int duration;
    //视频高度
    private int height;
    //视频播放地址
    private String url;
    // fps
    private int fps;
    //宽
    private int width;
    //码率
    private int bitrate;
    //大小
    private int size;
    //格式
    private String format;
    //清晰度
    private String definition;

    // 加密方式 1:加密
    private int encryption = 0;

    private String activityName;

    /**
     * These stay empty strings unless the entry's encryption value is exactly 1, so unencrypted
     * entries never carry nulls in these three fields.
     */
    private String rand = "";
    private String plaintext = "";
    private String complexity = "";

    private static PlayInfo fromJson(JSONObject item) {
        if (item == null) {
            return null;
        }
        PlayInfo playInfo = new PlayInfo();
        playInfo.duration = JsonUtil.getInt(item, "duration");
        playInfo.height = JsonUtil.getInt(item, "height");
        playInfo.url = JsonUtil.getString(item, "Url");
        playInfo.fps = JsonUtil.getInt(item, "fps");
        playInfo.width = JsonUtil.getInt(item, "width");
        playInfo.bitrate = JsonUtil.getInt(item, "bitrate");
        playInfo.size = JsonUtil.getInt(item, "size");
        playInfo.format = JsonUtil.getString(item, "format");
        playInfo.definition = JsonUtil.getString(item, "definition");
        playInfo.encryption = JsonUtil.getInt(item, "encryption");
        playInfo.activityName = JsonUtil.getString(item, "activityName");
        // Only the value 1 counts as encrypted, the same test isEncrypted uses; an entry with
        // encryption 2 keeps the empty defaults for the three extra fields.
        if (playInfo.encryption == 1) {
            playInfo.rand = JsonUtil.getString(item, "rand");
            playInfo.plaintext = JsonUtil.getString(item, "plaintext");
            playInfo.complexity = JsonUtil.getString(item, "complexity");
        }
        return playInfo;
    }

    /**
     * Returns null for a null array and an empty list for an empty one. An element that is not a
     * JSON object makes getJSONObject throw; the catch skips only that element and the loop goes
     * on with the next index.
     */
    public static List<PlayInfo> parseList(JSONArray jsonArray) {
        if (jsonArray == null) {
            VcPlayerLog.w(TAG, "jsonArray == null ");
            return null;
        }
        List<PlayInfo> playInfos = new ArrayList<PlayInfo>();
        int length = jsonArray.length();
        VcPlayerLog.w(TAG, "getInfoArrayFromJson() length = " + length);
        for (int i = 0; i < length; i++) {
            JSONObject item = null;
            try {
                item = jsonArray.getJSONObject(i);
                PlayInfo playInfo = fromJson(item);
                if (playInfo != null) {
                    VcPlayerLog.w(TAG, "getInfoArrayFromJson() add = " + playInfo.getUrl());
                    playInfos.add(playInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        VcPlayerLog.w(TAG, "getInfoArrayFromJson() retunr length = " + playInfos.size());

        return playInfos;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duraion) {
        this.duration = duraion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setActivityName(String acitivtyName) {
        this.activityName = acitivtyName;
    }

    /**
     * Returns the larger side of the frame, so portrait and landscape streams compare alike; for
     * example, width 1280 and height 720 give 1280, and so do width 720 and height 1280.
     */
    public int getMaxDimension() {
        return Math.max(width, height);
    }

    public String getActivityName() {
        return activityName;
    }

    public boolean isEncrypted() {
        return this.encryption == 1;
    }

    public String getRand() {
        return rand;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public String getComplexity() {
        return complexity;
    }

    public int getSize() {
        return size;
    }
}
