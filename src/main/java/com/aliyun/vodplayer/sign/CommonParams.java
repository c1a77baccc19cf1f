package com.aliyun.vodplayer.sign;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 云端 RPC 接口的公共请求参数
 */
public class CommonParams {

    /**
     * The media service's API version; callers of the video service put their own "Version".
     */
    private static final String DEFAULT_VERSION = "2014-06-18";

    private String accessKeyId;

    /**
     * The secret is not a parameter; it only signs (UrlSigner).
     */
    public CommonParams(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
    }

    /**
     * A new modifiable map per call, with a fresh nonce and the current UTC time.
     */
    public Map<String, String> getParams() {
        // SimpleDateFormat is not thread-safe, so a new one is made per call. Locale.US keeps the
        // digits ASCII, and the UTC zone matches the literal 'Z'.
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("Format", "JSON");
        params.put("Version", DEFAULT_VERSION);
        params.put("AccessKeyId", accessKeyId);
        params.put("SignatureMethod", "HMAC-SHA1");
        params.put("SignatureVersion", "1.0");
        // A new nonce per call means each map should sign only one request. Reusing the map would
        // repeat the nonce.
        params.put("SignatureNonce", UUID.randomUUID().toString());
        params.put("Timestamp", iso8601.format(new Date()));
        return params;
    }
}
