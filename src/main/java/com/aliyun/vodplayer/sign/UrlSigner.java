package com.aliyun.vodplayer.sign;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云端 RPC 接口签名：参数按键排序、逐个百分号编码后以 & 连接，
 * StringToSign = METHOD + "&" + percentEncode("/") + "&" + percentEncode(canonicalized)，
 * Signature = Base64(HMAC-SHA1(AccessKeySecret + "&", StringToSign))。
 */
public class UrlSigner {

    private String accessKeySecret;

    /**
     * The key id travels as the AccessKeyId parameter (CommonParams); only the secret signs.
     */
    public UrlSigner(String accessKeyId, String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    /**
     * endPoint + "?" + the canonicalized query + "&Signature=" + the encoded signature. Both maps
     * are merged (params win); keys with a null value are left out.
     */
    public String signUrl(String endPoint, String method, Map<String, String> commonParams, Map<String, String> params) {
        // Copied so that neither of the caller's maps is modified.
        Map<String, String> all = new HashMap<String, String>(commonParams);
        all.putAll(params);
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            // Null values are skipped before sorting, so they appear neither in the query nor in
            // the string to sign. percentEncode would throw on them.
            if (entry.getValue() != null) {
                keys.add(entry.getKey());
            }
        }
        // Natural String order compares UTF-16 units, so upper case sorts before lower case.
        // "Format" sorts before "Formats", and "AccessKeyId" before "Action".
        Collections.sort(keys);
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(percentEncode(key)).append('=').append(percentEncode(all.get(key)));
        }
        // The canonical query is encoded a second time here. '=' becomes %3D, '&' becomes %26, and
        // an existing %20 becomes %2520.
        String stringToSign = method + "&" + percentEncode("/") + "&" + percentEncode(query.toString());
        // The URL carries the query encoded once, so the server rebuilds the same pairs that were
        // signed.
        return endPoint + "?" + query + "&Signature=" + percentEncode(sign(stringToSign));
    }

    private String sign(String stringToSign) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the secret with '&' appended. Changing that suffix invalidates every
            // signature.
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the signature on one line, so no line break is percent-encoded into
            // the URL.
            return Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RFC 3986: UTF-8, space as %20, "*" as %2A, "~" unencoded.
     */
    private static String percentEncode(String value) {
        try {
            // '+' is replaced first, because a literal '+' was already turned into %2B. For
            // example, "a b*~" becomes a+b*%7E and then a%20b%2A~.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
