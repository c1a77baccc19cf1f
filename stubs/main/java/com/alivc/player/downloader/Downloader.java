// Stands in for the native downloader library (not on Maven Central): a plain Java downloader that
// fetches the media over HTTP (HttpURLConnection, so the JVM's default ProxySelector applies) on its
// own thread and reports through IDownloadHandler.onStatus in the codes the native library uses.
// The bytes are saved as served; the source key is kept but not applied.
package com.alivc.player.downloader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {

    /** Message type of every status report. */
    public static final int MSG_STATUS = 9;
    /** Info types: progress (JSON url + progress), error (JSON url + msg), info (codes below). */
    public static final int STATUS_PROGRESS = 24;
    public static final int STATUS_ERROR = 25;
    public static final int STATUS_INFO = 26;
    /** Info codes: completion, start, stop (customData = the url) and m3u8 index (JSON url + index). */
    public static final int INFO_COMPLETION = 12;
    public static final int INFO_START = 13;
    public static final int INFO_STOP = 14;
    public static final int INFO_M3U8_INDEX = 16;
    /** Error code of a failed transfer (network, HTTP status or file). */
    public static final int ERROR_DOWNLOAD = 1;

    private final IDownloadHandler handler;
    private String saveMp4Path;
    private String m3u8Name;
    private String m3u8Dir;
    private String sourceKey;
    private int circleCount;
    private volatile boolean stopped;
    private Thread thread;
    private int lastProgress;
    private volatile int segmentCount;

    public Downloader(IDownloadHandler handler) {
        this.handler = handler;
    }

    public void setSaveMp4Path(String saveMp4Path) {
        this.saveMp4Path = saveMp4Path;
    }

    public void setSaveM3u8Path(String m3u8Name, String saveDir) {
        this.m3u8Name = m3u8Name;
        this.m3u8Dir = saveDir;
    }

    public void setDownloadSourceKey(String key, int circleCount) {
        this.sourceKey = key;
        this.circleCount = circleCount;
    }

    /**
     * Starts the transfer thread and returns 0 at once. An m3u8 download skips the segments
     * before m3u8Index, which an earlier run saved.
     */
    public int startDownloadMedia(final String url, final String format, final int m3u8Index) {
        stopped = false;
        lastProgress = -1;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onStatus(MSG_STATUS, STATUS_INFO, INFO_START, url);
                try {
                    if ("m3u8".equalsIgnoreCase(format)) {
                        downloadM3u8(url, m3u8Index);
                    } else {
                        downloadFile(url, new File(saveMp4Path), url, 0, 100);
                    }
                    handler.onStatus(MSG_STATUS, STATUS_INFO, stopped ? INFO_STOP : INFO_COMPLETION, url);
                } catch (IOException e) {
                    if (stopped) {
                        handler.onStatus(MSG_STATUS, STATUS_INFO, INFO_STOP, url);
                    } else {
                        report(STATUS_ERROR, ERROR_DOWNLOAD, url, "msg", String.valueOf(e));
                    }
                }
            }
        }, "Downloader");
        thread.start();
        return 0;
    }

    /**
     * Ends the transfer: the thread stops at its next buffer and reports the stop; this returns
     * once the thread has ended.
     */
    public void stopDownloadMedia() {
        stopped = true;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Deletes what was saved: the mp4 file, or the m3u8 playlist and its segments.
     */
    public void clearDownloadMedias() {
        if (saveMp4Path != null) {
            new File(saveMp4Path).delete();
        }
        if (m3u8Name != null) {
            new File(m3u8Dir, m3u8Name + ".m3u8").delete();
            for (int i = 0; i < segmentCount; i++) {
                new File(m3u8Dir, segmentName(i)).delete();
            }
        }
    }

    private String segmentName(int index) {
        return m3u8Name + "_" + index + ".ts";
    }

    /**
     * Saves the playlist with its segment lines pointing at the local segment files, then the
     * segments from startIndex on, reporting the index (segments saved) after each one.
     */
    private void downloadM3u8(String url, int startIndex) throws IOException {
        HttpURLConnection connection = open(url);
        List<String> segments = new ArrayList<>();
        StringBuilder playlist = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    segments.add(new URL(new URL(url), line.trim()).toString());
                    line = segmentName(segments.size() - 1);
                }
                playlist.append(line).append('\n');
            }
        } finally {
            connection.disconnect();
        }
        segmentCount = segments.size();
        new File(m3u8Dir).mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(m3u8Dir, m3u8Name + ".m3u8")), "UTF-8")) {
            writer.write(playlist.toString());
        }
        for (int i = startIndex; i < segments.size() && !stopped; i++) {
            downloadFile(segments.get(i), new File(m3u8Dir, segmentName(i)), url,
                    i * 100 / segments.size(), 100 / segments.size());
            if (!stopped) {
                report(STATUS_INFO, INFO_M3U8_INDEX, url, "index", i + 1);
            }
        }
    }

    /**
     * Saves one URL to the file until done or stopped; progress (base .. base + span percent of
     * the whole download) is reported under reportUrl each time its whole percent changes.
     */
    private void downloadFile(String sourceUrl, File file, String reportUrl, int base, int span) throws IOException {
        HttpURLConnection connection = open(sourceUrl);
        long total = connection.getContentLengthLong();
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    reportProgress(reportUrl, base + (int) (span * done / total));
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!stopped) {
            reportProgress(reportUrl, base + span);
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    private void reportProgress(String url, int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;
            report(STATUS_PROGRESS, 0, url, "progress", progress);
        }
    }

    private void report(int infoType, int code, String url, String key, Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put(key, value);
            handler.onStatus(MSG_STATUS, infoType, code, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
