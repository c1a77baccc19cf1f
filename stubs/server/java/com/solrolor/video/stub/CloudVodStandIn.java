// Stands in for the cloud video service the player library calls (test scope):
// https://vod.cn-shanghai.aliyuncs.com/ (Action GetVideoPlayInfo, GetVideoConfig), the media
// service https://mts.<region>.aliyuncs.com/ (Action PlayInfo) and the play report endpoint
// https://vod.cn-shanghai.aliyuncs.com/report. Each RPC call is checked as the cloud checks it (the
// signature recomputed by the public RPC scheme with the key's secret, known key, security token
// of temporary keys, known VideoId/MediaId, a valid AuthInfo for PlayInfo) and answered from
// StandInCatalogue; errors come with an HTTP error status and {"RequestId","HostId","Code","Message"}.
package com.solrolor.video.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

import static com.solrolor.video.stub.StandInCatalogue.*;

final class CloudVodStandIn {

    static final String VOD_HOST = "vod.cn-shanghai.aliyuncs.com";

    /** Every report URL received, in order of arrival. */
    static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    private CloudVodStandIn() {
    }

    static boolean handles(String host) {
        return host.equals(VOD_HOST) || host.matches("mts\\.[a-z0-9-]+\\.aliyuncs\\.com");
    }

    /** rawQuery: the query as sent (still percent-encoded), or null. */
    static MockResponse answer(String method, String host, String path, String rawQuery) {
        if (host.equals(VOD_HOST) && path.equals("/report")) {
            REPORTS.add("https://" + host + path + (rawQuery == null ? "" : "?" + rawQuery));
            return json(200, requestId());
        }
        Map<String, String> params = decode(rawQuery);
        String action = params.get("Action");
        boolean vod = host.equals(VOD_HOST);
        if (!path.equals("/") || !(vod ? Arrays.asList("GetVideoPlayInfo", "GetVideoConfig").contains(action)
                : "PlayInfo".equals(action))) {
            return error(host, 404, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.");
        }
        // Timestamp and SignatureNonce are only checked for being present in this stub; the real
        // service also rejects a timestamp outside its allowed window and a nonce it has already
        // seen.
        for (String name : Arrays.asList("AccessKeyId", "Signature", "SignatureMethod", "SignatureVersion",
                "SignatureNonce", "Timestamp", "Version", vod ? "VideoId" : "MediaId")) {
            if (params.get(name) == null || params.get(name).isEmpty()) {
                return error(host, 400, "MissingParameter", "The input parameter \"" + name + "\" that is mandatory for processing this request is not supplied.");
            }
        }
        String keyId = params.get("AccessKeyId");
        String secret = ACCESS_KEY_ID.equals(keyId) ? ACCESS_KEY_SECRET
                : STS_ACCESS_KEY_ID.equals(keyId) ? STS_ACCESS_KEY_SECRET : null;
        if (secret == null) {
            return error(host, 404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.");
        }
        if (!"HMAC-SHA1".equals(params.get("SignatureMethod")) || !"1.0".equals(params.get("SignatureVersion"))) {
            return error(host, 400, "InvalidParameter", "SignatureMethod must be HMAC-SHA1 and SignatureVersion 1.0.");
        }
        if (!signature(method, params, secret).equals(params.get("Signature"))) {
            return error(host, 400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.");
        }
        if (STS_ACCESS_KEY_ID.equals(keyId) && !SECURITY_TOKEN.equals(params.get("SecurityToken"))) {
            return error(host, 403, "InvalidSecurityToken.Mismatch", "Specified SecurityToken is not valid.");
        }
        Video video = video(params.get(vod ? "VideoId" : "MediaId"));
        if (video == null) {
            return vod ? error(host, 404, "InvalidVideo.NotFound", "The video does not exist.")
                    : error(host, 404, "InvalidMedia.NotFound", "The media does not exist.");
        }
        if ("GetVideoConfig".equals(action)) {
            JsonObject body = requestId();
            body.addProperty("DownloadSwitch", video.downloadSwitch);
            return json(200, body);
        } else if ("GetVideoPlayInfo".equals(action)) {
            return playAuthInfo(video);
        }
        String authError = checkAuthInfo(params.get("AuthInfo"), video.vid);
        if (authError != null) {
            return error(host, authError.startsWith("Missing") ? 400 : 403, authError, "AuthInfo is missing, invalid or expired.");
        }
        return mediaList(video, params.get("Formats"), params.get("Rand"));
    }

    /** GetVideoPlayInfo: temporary credentials for the media service, and the video's meta. */
    private static MockResponse playAuthInfo(Video video) {
        JsonObject playInfo = new JsonObject();
        playInfo.addProperty("AccessKeyId", STS_ACCESS_KEY_ID);
        playInfo.addProperty("AccessKeySecret", STS_ACCESS_KEY_SECRET);
        playInfo.addProperty("AuthInfo", authInfo(video.vid));
        playInfo.addProperty("SecurityToken", SECURITY_TOKEN);
        playInfo.addProperty("Region", REGION);
        playInfo.addProperty("PlayDomain", PLAY_DOMAIN);
        JsonObject videoInfo = video.meta();
        videoInfo.addProperty("CustomerId", CUSTOMER_ID);
        videoInfo.addProperty("Duration", (double) video.duration);
        JsonObject body = requestId();
        body.add("PlayInfo", playInfo);
        body.add("VideoInfo", videoInfo);
        return json(200, body);
    }

    /** PlayInfo: the renditions in the asked formats ("mp4|m3u8|flv"; all when absent). */
    private static MockResponse mediaList(Video video, String formats, String encryptRand) {
        String clientRand = encryptRand == null ? "" : encryptRand;
        try {
            clientRand = new String(Base64.getDecoder().decode(clientRand), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            // kept as sent
        }
        JsonArray list = new JsonArray();
        for (Rendition rendition : video.renditions) {
            if (formats != null && !Arrays.asList(formats.split("\\|")).contains(rendition.format)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("Url", rendition.url());
            item.addProperty("duration", video.duration);
            item.addProperty("width", rendition.width);
            item.addProperty("height", rendition.height);
            item.addProperty("fps", 25);
            item.addProperty("bitrate", rendition.size * 8L / 1000 / video.duration);
            item.addProperty("size", rendition.size);
            item.addProperty("format", rendition.format);
            item.addProperty("definition", rendition.quality);
            item.addProperty("encryption", rendition.encrypted ? 1 : 0);
            item.addProperty("activityName", "");
            if (rendition.encrypted) {
                item.addProperty("rand", hex(sha1(clientRand + ":" + rendition.url())).substring(0, 32));
                item.addProperty("plaintext", hex(sha1(rendition.url() + ":plaintext")).substring(0, 32));
                item.addProperty("complexity", "2");
            }
            list.add(item);
        }
        JsonObject playInfoList = new JsonObject();
        playInfoList.add("PlayInfo", list);
        JsonObject body = requestId();
        body.add("PlayInfoList", playInfoList);
        return json(200, body);
    }

    /** Null when the AuthInfo is one the service issued for that media and not yet expired. */
    private static String checkAuthInfo(String authInfo, String vid) {
        if (authInfo == null || authInfo.isEmpty()) {
            return "MissingAuthInfo";
        }
        try {
            JsonObject json = JsonParser.parseString(authInfo).getAsJsonObject();
            String expire = json.get("ExpireTime").getAsString();
            if (!vid.equals(json.get("MediaId").getAsString())
                    || !authSignature(vid, expire).equals(json.get("Signature").getAsString())) {
                return "InvalidAuthInfo.Mismatch";
            }
            return expire.compareTo(now()) < 0 ? "InvalidAuthInfo.Expired" : null;
        } catch (RuntimeException e) {
            return "InvalidAuthInfo.Malformed";
        }
    }

    /**
     * The cloud's RPC signature: every parameter but Signature, sorted by key, each key and value
     * percent-encoded (RFC 3986, UTF-8) and joined by "&"; StringToSign = METHOD + "&" + "%2F" +
     * "&" + percentEncode(that); Base64(HMAC-SHA1(secret + "&", StringToSign)).
     */
    static String signature(String method, Map<String, String> params, String secret) {
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("Signature")) {
                canonical.append(canonical.length() == 0 ? "" : "&")
                        .append(percentEncode(entry.getKey())).append('=').append(percentEncode(entry.getValue()));
            }
        }
        String stringToSign = method + "&" + percentEncode("/") + "&" + percentEncode(canonical.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String percentEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> decode(String rawQuery) {
        Map<String, String> params = new TreeMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static String now() {
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso8601.format(new Date());
    }

    private static JsonObject requestId() {
        JsonObject body = new JsonObject();
        body.addProperty("RequestId", UUID.randomUUID().toString().toUpperCase(Locale.US));
        return body;
    }

    private static MockResponse error(String host, int status, String code, String message) {
        JsonObject body = requestId();
        body.addProperty("HostId", host);
        body.addProperty("Code", code);
        body.addProperty("Message", message);
        return json(status, body);
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json;charset=utf-8").setBody(body.toString());
    }
}
