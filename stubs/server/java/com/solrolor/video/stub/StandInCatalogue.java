// Stands in for the data behind the site's API and the cloud video service (test scope): the site's
// users, the cloud account's access keys, the temporary (STS) credentials a PlayAuth carries, and a
// small catalogue of videos with their renditions and generated media bytes.
package com.solrolor.video.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInCatalogue {

    /** The site's users: mobile to password. */
    public static final String USER_MOBILE = "13800000000";
    public static final String USER_PASSWORD = "123456";
    public static final Map<String, String> USERS;

    /** The cloud account's key pair (an AliyunDataSource's AccessKeyId / AccessKeySecret). */
    public static final String ACCESS_KEY_ID = "LTAIstandInAccess01";
    public static final String ACCESS_KEY_SECRET = "standInAccessSecret0001";
    /** A data source's play key; it only feeds PlaySign, which is not checked. */
    public static final String PLAY_KEY = "standInPlayKey0001";

    /** The temporary credentials every PlayAuth (and GetVideoPlayInfo) hands out. */
    public static final String STS_ACCESS_KEY_ID = "STS.standInTemp01";
    public static final String STS_ACCESS_KEY_SECRET = "standInTempSecret0001";
    public static final String SECURITY_TOKEN = "standInSecurityToken0001";

    public static final String REGION = "cn-shanghai";
    public static final String PLAY_DOMAIN = "media.video-site.example";
    public static final String CUSTOMER_ID = "1000001";

    /** Three mp4 renditions FD/LD/SD, plain; DownloadSwitch on-normal; SD (1 MB) is served slowly. */
    public static final String VID_DEMO = "vid-course-001";
    /** FD mp4 plain, LD m3u8 plain (4 segments), SD mp4 encrypted; DownloadSwitch on-encryption. */
    public static final String VID_ENCRYPTED = "vid-course-002";
    /** One FD mp4; DownloadSwitch off. */
    public static final String VID_NO_DOWNLOAD = "vid-course-003";

    public static final Map<String, Video> VIDEOS;

    /** Secret of the AuthInfo the service issues; never leaves the stand-in. */
    private static final String AUTH_INFO_KEY = "standInAuthInfoKey";
    private static final long AUTH_INFO_MILLIS = 7200 * 1000L;

    static {
        Map<String, String> users = new LinkedHashMap<>();
        users.put(USER_MOBILE, USER_PASSWORD);
        users.put("13900000001", "abc12345");
        USERS = Collections.unmodifiableMap(users);

        Map<String, Video> videos = new LinkedHashMap<>();
        videos.put(VID_DEMO, new Video(VID_DEMO, "第一课 课程介绍", 120, "on-normal",
                new Rendition("FD", "mp4", 640, 360, 64 * 1024, false),
                new Rendition("LD", "mp4", 960, 540, 256 * 1024, false),
                new Rendition("SD", "mp4", 1280, 720, 1024 * 1024, false)));
        videos.put(VID_ENCRYPTED, new Video(VID_ENCRYPTED, "第二课 加密播放", 90, "on-encryption",
                new Rendition("FD", "mp4", 640, 360, 48 * 1024, false),
                new Rendition("LD", "m3u8", 960, 540, 4 * 32 * 1024, false),
                new Rendition("SD", "mp4", 1280, 720, 320 * 1024, true)));
        videos.put(VID_NO_DOWNLOAD, new Video(VID_NO_DOWNLOAD, "第三课 课后练习", 60, "off",
                new Rendition("FD", "mp4", 640, 360, 32 * 1024, false)));
        VIDEOS = Collections.unmodifiableMap(videos);
    }

    private StandInCatalogue() {
    }

    public static Video video(String vid) {
        return vid == null ? null : VIDEOS.get(vid);
    }

    /** The token the site's login answers for a user (stable per mobile). */
    public static String tokenFor(String mobile) {
        return "token-" + hex(sha1(mobile + "@video-site")).substring(0, 24);
    }

    /** A fresh PlayAuth for a catalogue video, as the site's video API gives it. */
    public static String playAuth(String vid) {
        Video video = video(vid);
        JsonObject json = new JsonObject();
        json.addProperty("AccessKeyId", STS_ACCESS_KEY_ID);
        json.addProperty("AccessKeySecret", STS_ACCESS_KEY_SECRET);
        json.addProperty("AuthInfo", authInfo(vid));
        json.addProperty("SecurityToken", SECURITY_TOKEN);
        json.addProperty("Region", REGION);
        json.addProperty("PlayDomain", PLAY_DOMAIN);
        json.addProperty("CustomerId", CUSTOMER_ID);
        JsonObject meta = video.meta();
        meta.addProperty("Duration", (double) video.duration);
        json.add("VideoMeta", meta);
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The AuthInfo for one media: its id, an expiry time and the service's signature over both. */
    public static String authInfo(String vid) {
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expire = iso8601.format(new Date(new Date().getTime() + AUTH_INFO_MILLIS));
        JsonObject json = new JsonObject();
        json.addProperty("MediaId", vid);
        json.addProperty("ExpireTime", expire);
        json.addProperty("Signature", authSignature(vid, expire));
        return json.toString();
    }

    static String authSignature(String vid, String expire) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(AUTH_INFO_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal((vid + "\n" + expire).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static final class Video {
        public final String vid;
        public final String title;
        /** Seconds. */
        public final int duration;
        /** What GetVideoConfig answers: on-normal, on-encryption or off. */
        public final String downloadSwitch;
        public final List<Rendition> renditions;

        Video(String vid, String title, int duration, String downloadSwitch, Rendition... renditions) {
            this.vid = vid;
            this.title = title;
            this.duration = duration;
            this.downloadSwitch = downloadSwitch;
            this.renditions = Collections.unmodifiableList(Arrays.asList(renditions));
            for (Rendition rendition : renditions) {
                rendition.video = this;
            }
        }

        public String coverUrl() {
            return "http://" + PLAY_DOMAIN + "/" + vid + "/cover.png";
        }

        /** The rendition of that quality and format, or null. */
        public Rendition rendition(String quality, String format) {
            for (Rendition rendition : renditions) {
                if (rendition.quality.equals(quality) && rendition.format.equals(format)) {
                    return rendition;
                }
            }
            return null;
        }

        JsonObject meta() {
            JsonObject meta = new JsonObject();
            meta.addProperty("VideoId", vid);
            meta.addProperty("Title", title);
            meta.addProperty("CoverURL", coverUrl());
            meta.addProperty("Status", "Normal");
            return meta;
        }
    }

    public static final class Rendition {
        /** An m3u8 rendition's media is split into this many .ts segments. */
        public static final int SEGMENTS = 4;

        public final String quality;
        /** mp4 or m3u8. */
        public final String format;
        public final int width;
        public final int height;
        /** Bytes of the media (for m3u8: of all segments). */
        public final int size;
        public final boolean encrypted;
        Video video;

        Rendition(String quality, String format, int width, int height, int size, boolean encrypted) {
            this.quality = quality;
            this.format = format;
            this.width = width;
            this.height = height;
            this.size = size;
            this.encrypted = encrypted;
        }

        public String fileName() {
            return quality.toLowerCase(Locale.US) + (encrypted ? "-enc" : "") + "." + format;
        }

        public String url() {
            return "http://" + PLAY_DOMAIN + "/" + video.vid + "/" + fileName();
        }

        /** The media bytes (for m3u8: the segments one after the other), the same on every call. */
        public byte[] bytes() {
            byte[] bytes = new byte[size];
            // The bytes are seeded from the URL, so each rendition repeats its own bytes. The
            // encrypted flag changes only the file name: these bytes are plain random data, not an
            // encrypted stream.
            new Random(url().hashCode()).nextBytes(bytes);
            // Only mp4 gets a header: a 24-byte ftyp box, then an mdat box whose size field covers
            // the rest of the file. For example, 64 KB gives 65536 - 24 = 65512. A real mp4 also
            // needs a moov box, and this one has none, so it will not play.
            byte[] header = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'd', 'a', 't'};
            if ("mp4".equals(format)) {
                int mdat = size - 24;
                header[24] = (byte) (mdat >>> 24);
                header[25] = (byte) (mdat >>> 16);
                header[26] = (byte) (mdat >>> 8);
                header[27] = (byte) mdat;
                System.arraycopy(header, 0, bytes, 0, header.length);
            }
            return bytes;
        }

        /** One segment of an m3u8 rendition. */
        public byte[] segment(int index) {
            // Each segment is an equal slice of bytes(), and any remainder is dropped. For LD,
            // 131072 / 4 = 32768 bytes each. The slices are random bytes, not MPEG-TS packets.
            int length = size / SEGMENTS;
            return Arrays.copyOfRange(bytes(), index * length, (index + 1) * length);
        }

        /** The playlist of an m3u8 rendition; its segment lines are relative to the playlist URL. */
        public String playlist() {
            // Every segment is listed at the rounded-up share of the duration. For 90 s that is 23
            // s each, so the four segments add up to 92 s, more than Duration.
            int seconds = (video.duration + SEGMENTS - 1) / SEGMENTS;
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n");
            for (int i = 0; i < SEGMENTS; i++) {
                sb.append("#EXTINF:").append(seconds).append(".0,\n").append(segmentName(i)).append('\n');
            }
            return sb.append("#EXT-X-ENDLIST\n").toString();
        }

        public String segmentName(int index) {
            return quality.toLowerCase(Locale.US) + "-" + index + ".ts";
        }
    }

    /** A 1x1 grey PNG (the cover image). */
    public static byte[] coverPng() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 0, 0, 0, 0});
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[]{0, (byte) 0x80});
        deflater.finish();
        byte[] idat = new byte[64];
        chunk(png, "IDAT", Arrays.copyOf(idat, deflater.deflate(idat)));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
