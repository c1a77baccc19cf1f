/*
 * Keeps the shared fields of the current play session in static volatile fields, which static
 * setters fill in. Each instance only supplies the Context used for the app package name when
 * buildUrl builds a report URL from those fields. init starts a session with a random UUID, and
 * reset sets seq back to 0, so the next URL carries seq=1. Every buildUrl call uses up one
 * sequence number, whether or not the URL is sent.
 */
package com.aliyun.vodplayer.report;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放会话的公共上报字段，每个上报都带上它们，并构造上报地址：
 * REPORT_URL?event_id=&lt;事件ID&gt;&amp;session_id=&lt;init()生成的会话ID&gt;&amp;play_url=&lt;准备的播放地址&gt;
 * &amp;playing_url=&lt;正在播放的地址，停止后为空&gt;&amp;definition=&lt;清晰度&gt;&amp;cache_key=&lt;缓存键(CustomerId)&gt;
 * &amp;source=&lt;record()记录的来源&gt;&amp;seq=&lt;本次播放的上报序号，reset()清零&gt;&amp;app=&lt;应用包名&gt;
 * &amp;ts=&lt;发送时间 ms&gt;&amp;args=&lt;事件参数，已由 ReportSender.encodeArgs 编码&gt;
 * 每个值都经过 URL 编码，null 记为空串。
 */
public class PlayCacheUtil {

    public static final String REPORT_URL = "https://vod.cn-shanghai.aliyuncs.com/report";

    /**
     * These start empty, so early reports carry empty values; a setter can still store null, which
     * encode also turns into an empty value.
     */
    private static volatile String sessionId = "";
    private static volatile String playUrl = "";
    private static volatile String playingUrl = "";
    private static volatile String definition = "";
    private static volatile String cacheKey = "";
    private static volatile String source = "";
    /**
     * Shared by all instances; incrementAndGet gives concurrent callers distinct numbers.
     */
    private static final AtomicInteger seq = new AtomicInteger();

    private Context context;

    public PlayCacheUtil(Context context) {
        this.context = context;
    }

    /**
     * Starts a new session (a new session id); called on every prepare.
     */
    public static void init() {
        sessionId = UUID.randomUUID().toString();
    }

    public static void setPlayUrl(String url) {
        playUrl = url;
    }

    /**
     * The URL being played now; null once stopped.
     */
    public static void updatePlayUrl(String url) {
        playingUrl = url;
    }

    public static void setDefinition(String def) {
        definition = def;
    }

    public static void setCacheKey(String key) {
        cacheKey = key;
    }

    public static void record(String src) {
        source = src;
    }

    /**
     * Restarts the report sequence of the current play.
     */
    public static void reset() {
        seq.set(0);
    }

    public String buildUrl(String eventId, String args) {
        // args is appended without encoding because callers pass it already encoded by
        // ReportSender.encodeArgs; encoding it here would double its percent signs.
        return REPORT_URL + "?event_id=" + encode(eventId)
                + "&session_id=" + encode(sessionId)
                + "&play_url=" + encode(playUrl)
                + "&playing_url=" + encode(playingUrl)
                + "&definition=" + encode(definition)
                + "&cache_key=" + encode(cacheKey)
                + "&source=" + encode(source)
                + "&seq=" + seq.incrementAndGet()
                + "&app=" + encode(context.getPackageName())
                + "&ts=" + System.currentTimeMillis()
                + "&args=" + args;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
