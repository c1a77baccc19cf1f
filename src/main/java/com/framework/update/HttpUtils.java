/*
 * Performs a blocking HTTP GET and returns the whole response body as one string, or null when
 * anything fails.
 */
package com.framework.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static String get(String url) {
        String result = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            // No charset is given, so the platform default decodes the body.
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String temp;

            // readLine strips line terminators, so a multi-line body comes back joined with no
            // newlines.
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }

            result = sb.toString();

        } catch (Exception e) {
            // Any failure, including a malformed URL, is only logged and leaves result null.
            Log.e(Constants.TAG, "http post error");
        } finally {
            // Close failures are ignored; the reader is closed first, then the raw stream, then
            // the connection is released.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

}
