/*
 * Builds the query parameters for a GetVideoPlayInfo call for one video and signs them with the
 * play key.
 */
package com.aliyun.vodplayer.playinfo.request;

import com.aliyun.vodplayer.utils.EncodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayInfoParams {

    private String vid;
    private String apiKey;


    public PlayInfoParams(String vid, String apiKey) {
        this.vid = vid;
        this.apiKey = apiKey;
    }

    /**
     * Sorts the keys, prints the map, turns colons into equals signs and drops spaces. It then
     * Base64-encodes that text without line breaks, appends the key and returns the MD5. For video
     * v at time 5, the text is
     * {Channel=Android,ClientTS=5,ClientVersion=0.0.1,SignVersion=0.0.1,VideoId=v}.
     */
    private String computeSign(Map<String, String> params) {
        List<String> paramKeys = new ArrayList<String>();
        paramKeys.addAll(params.keySet());
        Collections.sort(paramKeys);
        Map<String, String> newParams = new LinkedHashMap<>();
        for (String key : paramKeys) {
            newParams.put(key, params.get(key));
        }
        String paramString = newParams.toString().replace(":", "=").replace(" ", "");
        String base64Str = EncodeUtils.getBase64(paramString).replaceAll("\n", "").replaceAll("\r", "") + apiKey;
        return EncodeUtils.getMD5(base64Str);
    }


    public Map<String, String> buildParams() {

        Map<String, String> params = new HashMap<>();
        params.put("Channel", "Android");
        params.put("ClientTS", System.currentTimeMillis() + "");
        params.put("ClientVersion", "0.0.1");
        params.put("SignVersion", "0.0.1");
        params.put("VideoId", vid);

        // PlaySign and Action are added after signing, so they are not covered by the signature.
        String playSign = computeSign(params);

        params.put("PlaySign", playSign);
        params.put("Action", "GetVideoPlayInfo");

        return params;
    }

}
