/*
 * Performs a blocking GET with 15-second connect and read timeouts and returns the body as UTF-8
 * text; ReportSender calls it from its background thread. doHttpGet picks the input or error
 * stream by status, and readText drains and closes whichever stream it got.
 */
package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET 请求
 */
public class HttpClientUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Returns the body of a 200 answer. Any other status gives the JSON text
     * {"StatusCode": status, "ResponseStr": body}, the error form the request classes check for.
     * Network failures throw.
     */
    public static String doHttpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            // For status 400 and up, getInputStream would throw, so the error stream is read
            // instead; it can be null, which gives an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : readText(in);
            // For example, a 404 with body x yields {"StatusCode":404,"ResponseStr":"x"}; a 204 is
            // wrapped the same way.
            if (status == HttpURLConnection.HTTP_OK) {
                return body;
            }
            JSONObject error = new JSONObject();
            error.put("StatusCode", status);
            error.put("ResponseStr", body);
            return error.toString();
        } finally {
            // Runs even when reading the body or building the JSON throws.
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
