/*
 * Checks how QualitySelector picks one stream from a play info list built from JSON. It covers the
 * nearest quality when the requested one is absent, encrypted streams before plain ones, format
 * order between equal qualities, and forced requests. Each stream's URL is set to a short label,
 * so a pick reads as "label/selected quality".
 */
package com.aliyun.vodplayer.playback;

import com.aliyun.vodplayer.playback.QualitySelector.SelectionPriority;
import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QualitySelectorTest {

    /** items: "url width format [enc]", the url naming the stream. */
    private static QualitySelector selector(String... items) throws Exception {
        StringBuilder json = new StringBuilder();
        for (String item : items) {
            String[] f = item.split(" ");
            // Builds one JSON entry per item and puts commas between entries. Height is always
            // 360, and encryption is 1 only when a fourth word is present. For example, "enc 1280
            // m3u8 enc" becomes {Url:'enc',width:1280,height:360,format:'m3u8',encryption:1}.
            json.append(json.length() == 0 ? "" : ",").append("{Url:'").append(f[0]).append("',width:").append(f[1])
                    .append(",height:360,format:'").append(f[2]).append("',encryption:").append(f.length > 3 ? 1 : 0).append("}");
        }
        return new QualitySelector(PlayInfoList.fromJson(new JSONObject("{PlayInfo:[" + json + "]}")), "rand");
    }

    private static String pick(QualitySelector selector, String quality, boolean force) {
        PlayInfo info = selector.getPlayInfo(quality, force);
        // Null when nothing is picked; otherwise the stream label, a slash and the quality the
        // selector settled on.
        return info == null ? null : info.getUrl() + "/" + selector.getSelectedQuality();
    }

    @Test
    public void picksNearestQualityLowerFirst() throws Exception {
        QualitySelector s = selector("fd 640 mp4", "sd 1280 mp4", "2k 2560 mp4");
        // Quality follows width here (640 reads as FD, 1280 as SD, 2560 as 2K). The missing LD
        // goes to FD, the missing HD steps down to SD, OD goes to 2K, and a null request gives FD.
        assertEquals("fd/FD", pick(s, "LD", false));
        assertEquals("sd/SD", pick(s, "HD", false));
        assertEquals("2k/2K", pick(s, "OD", false));
        assertEquals("fd/FD", pick(s, null, false));
        // A width of 1281 is already HD, so an exact HD match exists.
        assertEquals("hd/HD", pick(selector("sd 1280 mp4", "hd 1281 mp4"), "HD", false));
    }

    @Test
    public void encryptedStreamFirstThenFormatOrder() throws Exception {
        QualitySelector s = selector("plain 1280 mp4", "enc 1280 m3u8 enc", "flv 640 flv", "mp4 640 mp4");
        // Both SD streams exist; the encrypted one wins unless NormalOnly is asked for, and
        // EncryptionOnly finds no encrypted FD.
        assertEquals("enc/SD", pick(s, "SD", false));
        assertEquals("plain", s.getPlayInfoWithPriority("SD", false, SelectionPriority.NormalOnly).getUrl());
        assertNull(s.getPlayInfoWithPriority("FD", false, SelectionPriority.EncryptionOnly));
        // Between the two FD streams, mp4 is preferred to flv.
        assertEquals("mp4/FD", pick(s, "FD", false));
    }

    @Test
    public void forcedQualityIsTakenAsGiven() throws Exception {
        QualitySelector s = selector("fd 640 mp4", "sd 1280 mp4");
        assertEquals("sd/SD", pick(s, "SD", true));
        // A forced LD that does not exist gives null, yet the selected quality still reads LD.
        assertNull(pick(s, "LD", true));
        assertEquals("LD", s.getSelectedQuality());
        assertNull(pick(s, "XX", true));
        // no stream at all: nothing to pick, whatever the name
        assertNull(pick(selector(), null, false));
        assertNull(pick(selector(), "XX", false));
    }
}
