/*
 * Picks one stream from a play info list by quality name and encryption preference. Each entry
 * gets a quality index from 0 to 6, matching QUALITY_NAMES, from markers in its activity name or
 * else from its largest dimension. resolveQuality walks QUALITY_OFFSETS outward from the requested
 * index to the nearest index some entry has. getPlayInfoWithPriority then groups the matching
 * entries by encryption and lower-cased format and returns the first mp4, flv or m3u8, trying the
 * encrypted group first when the preference allows it. The last resolved name is kept in
 * selectedQuality, and clientRand is only stored and returned.
 */
package com.aliyun.vodplayer.playback;

import android.text.TextUtils;

import com.aliyun.vodplayer.playinfo.PlayInfo;
import com.aliyun.vodplayer.playinfo.PlayInfoList;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 码流选择器，维护一份码流数据，按规则提供码流选择功能
 */
public class QualitySelector {
    /**
     * 先find画质，如果找不到，就按照画质偏移循环进行尝试
     */
    private static final int[] QUALITY_OFFSETS = new int[]{0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6};
    /**
     * The position in this array is the quality index; index 6, "OD", comes only from the name
     * markers, because qualityForResolution never returns 6.
     */
    private static final String[] QUALITY_NAMES = new String[]{"FD", "LD", "SD", "HD", "2K", "4K", "OD"};
    private static final String TAG = QualitySelector.class.getSimpleName();
    private PlayInfoList playInfoList;
    /**
     * Stays "OD" until a getPlayInfoWithPriority call resolves a non-empty name.
     */
    private String selectedQuality = "OD";
    private String clientRand;

    public QualitySelector(PlayInfoList plList, String clientRand) {
        playInfoList = plList;
        this.clientRand = clientRand;
    }

    /**
     * The upper bounds are inclusive: a largest dimension of 1280 gives 2 (SD) and 1281 gives 3
     * (HD); anything above 3840 gives -1, meaning no quality.
     */
    private static int qualityForResolution(int resolution) {
        int quality;
        if (resolution <= 640) {
            //FD，流畅
            quality = 0;
        }
        else if (resolution <= 960) {
            //LD，标清
            quality = 1;
        }
        else if (resolution <= 1280) {
            //SD，高清
            quality = 2;
        }
        else if (resolution <= 1920) {
            //HD，超清
            quality = 3;
        }
        else if (resolution <= 2560) {
            // Index 4, named "2K" in QUALITY_NAMES.
            quality = 4;
        }
        else if (resolution <= 3840) {
            // Index 5, named "4K" in QUALITY_NAMES.
            quality = 5;
        }
        else {
            quality = -1;
        }
        return quality;
    }

    /**
     * 根据画质名称，选出视频源支持的最接近的画质下标
     *
     * @param quality 画质名称
     * @return 画质下标，没有可选的画质时返回传入画质的下标
     */
    private int resolveQuality(String quality) {
        // An unknown name gives -1, but the offsets are still tried, so -1 + 1 = 0 can select FD.
        int index = indexOfQuality(quality);

        List<Integer> supportQualities = getSupportedQualities();
        // Negative offsets come before positive ones, so ties go to the lower quality; e.g. "HD"
        // (3) with supported {1, 5} tries 3, 2, 4, then 1 and returns 1, LD.
        for (int offsetIndex = 0; offsetIndex < QUALITY_OFFSETS.length; offsetIndex++) {
            int realIndex = index + QUALITY_OFFSETS[offsetIndex];
            if (supportQualities.contains(realIndex)) {
                // 优先选择视频源有的视频质量
                return realIndex;
            }
        }
        // Reached when no offset hits; the result may be -1 or an index that no entry has.
        return index;
    }

    public static String getQualityName(PlayInfo playInfo) {
        String name = null;
        if (playInfo != null) {
            int index = getQualityIndex(playInfo);
            // Skips -1 so that an entry with no quality index gives null instead of indexing past
            // the array.
            if (index != -1) {
                name = QUALITY_NAMES[index];
            }
        }
        return name;
    }

    private static int getQualityIndex(PlayInfo playInfo) {
        int index;
        if (playInfo == null) {
            index = -1;
        }
        else {
            // Name markers take precedence over the dimension, and they are the only route to
            // index 6.
            index = qualityIndexFromName(playInfo.getActivityName());
            if (index == -1) {
                index = QualitySelector.qualityForResolution(playInfo.getMaxDimension());
            }
        }
        return index;
    }

    private static int qualityIndexFromName(String name) {
        final int qualityIndex;
        // Either marker substring yields 6; otherwise -1 tells the caller to fall back to the
        // dimension.
        if (!TextUtils.isEmpty(name) && (name.contains("S00000001-100000") || name.contains("S00000001-200000"))) {
            qualityIndex = 6;
        }
        else {
            qualityIndex = -1;
        }
        return qualityIndex;
    }

    /**
     * The match is exact and case-sensitive, so "hd" gives -1.
     */
    private int indexOfQuality(String quality) {
        int index;
        if ("FD".equals(quality)) {
            index = 0;
        }
        else if ("LD".equals(quality)) {
            index = 1;
        }
        else if ("SD".equals(quality)) {
            index = 2;
        }
        else if ("HD".equals(quality)) {
            index = 3;
        }
        else if ("2K".equals(quality)) {
            index = 4;
        }
        else if ("4K".equals(quality)) {
            index = 5;
        }
        else if ("OD".equals(quality)) {
            index = 6;
        }
        else {
            index = -1;
        }
        return index;
    }

    private List<Integer> getSupportedQualities() {
        List<Integer> result = new ArrayList<>();
        List<PlayInfo> plInfos = playInfoList.getPlayInfos();
        if (playInfoList != null && plInfos != null) {
            for (PlayInfo pl : plInfos) {
                int qualityIndex = getQualityIndex(pl);
                // Each index is added once, and entries with no index are left out.
                if (qualityIndex != -1 && !result.contains(qualityIndex)) {
                    result.add(qualityIndex);
                }
            }
        }
        return result;
    }

    public PlayInfo getPlayInfo(String quality, boolean force) {
        // Uses EncryptionNormal: encrypted streams first, then plain ones.
        return getPlayInfoWithPriority(quality, force, SelectionPriority.EncryptionNormal);
    }

    /**
     * 给出画质名称，返回码流，按照码流加密优先，并且根据格式进行特性匹配 1.precess null; 2.encryption priority, if not have type,return null;
     * 3.not encyption priority, if not have type ,return null
     *
     * @param quality    画质名称，比如：FD LD这种
     * @param force      是否强制使用给出的画质，是的话不做画质匹配
     * @param preference 加密/非加密的选择优先级
     */
    public PlayInfo getPlayInfoWithPriority(final String quality, final boolean force, final SelectionPriority preference) {
        if (playInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }

        List<PlayInfo> plInfos = playInfoList.getPlayInfos();
        if (plInfos == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return null;
        }

        // 强制使用给出的画质时，跳过画质选择的计算
        final String finalQualityStr;
        // A forced name is used as given, even when no entry has that quality, in which case the
        // lookup below returns null.
        if (force) {
            finalQualityStr = quality;
        }
        else {
            int finalQualityInt = resolveQuality(quality);
            // A negative result becomes null and ends the call at the empty check below.
            finalQualityStr = finalQualityInt < 0 ? null : QUALITY_NAMES[finalQualityInt];
        }
        VcPlayerLog.w(TAG, "finalQualityStr == " + finalQualityStr);

        if (TextUtils.isEmpty(finalQualityStr)) {
            return null;
        }

        // Set before the stream lookup, so it changes even when no stream is found afterwards.
        selectedQuality = finalQualityStr;

        final int finalQualityInt = indexOfQuality(finalQualityStr);
        HashMap<String, PlayInfo> normalPlayInfoList = new HashMap<>();
        HashMap<String, PlayInfo> encryptPlayInfoList = new HashMap<>();

        // 按照加密和格式区分列出来
        for (PlayInfo pl : plInfos) {
            if (finalQualityInt == getQualityIndex(pl)) {
                if (pl.isEncrypted()) {
                    // The maps are keyed by lower-cased format, so a later entry with the same
                    // format and encryption replaces an earlier one.
                    encryptPlayInfoList.put(pl.getFormat().toLowerCase(), pl);
                }
                else {
                    normalPlayInfoList.put(pl.getFormat().toLowerCase(), pl);
                }
            }
        }

        // 有加密优先的话
        if (preference == SelectionPriority.EncryptionNormal || preference == SelectionPriority.EncryptionOnly) {
            // The fixed order is mp4, then flv, then m3u8; entries in any other format are never
            // returned.
            VcPlayerLog.w(TAG, "看看是否能播放加密视频");

            PlayInfo mp4Info = encryptPlayInfoList.get("mp4");
            VcPlayerLog.w(TAG, "mp4Info == " + mp4Info);
            if (mp4Info != null) {
                return mp4Info;
            }

            PlayInfo flvInfo = encryptPlayInfoList.get("flv");
            VcPlayerLog.w(TAG, "flvInfo == " + flvInfo);
            if (flvInfo != null) {
                return flvInfo;
            }

            PlayInfo m3u8Info = encryptPlayInfoList.get("m3u8");
            VcPlayerLog.w(TAG, "m3u8Info == " + m3u8Info);
            if (m3u8Info != null) {
                return m3u8Info;
            }
        }

        // With EncryptionOnly, plain streams are never tried.
        if (preference == SelectionPriority.EncryptionOnly) {
            return null;
        }

        // Plain streams are tried in the same format order, after the encrypted ones when the
        // preference is EncryptionNormal.
        if (preference == SelectionPriority.EncryptionNormal || preference == SelectionPriority.NormalOnly) {
            VcPlayerLog.w(TAG, "看看是否能播放不加密视频");

            PlayInfo mp4NormalInfo = normalPlayInfoList.get("mp4");
            VcPlayerLog.w(TAG, "mp4Info == " + mp4NormalInfo);
            if (mp4NormalInfo != null) {
                return mp4NormalInfo;
            }

            PlayInfo flvNormalInfo = normalPlayInfoList.get("flv");
            VcPlayerLog.w(TAG, "flvInfo == " + flvNormalInfo);
            if (flvNormalInfo != null) {
                return flvNormalInfo;
            }

            PlayInfo m3u8NormalInfo = normalPlayInfoList.get("m3u8");
            VcPlayerLog.w(TAG, "m3u8Info == " + m3u8NormalInfo);
            if (m3u8NormalInfo != null) {
                return m3u8NormalInfo;
            }
        }

        // This branch and the fallthrough below both return null.
        if (preference == SelectionPriority.NormalOnly) {
            return null;
        }

        VcPlayerLog.w(TAG, "return null ");
        return null;
    }

    public String getClientRand() {
        return clientRand;
    }


    /**
     * Filters by encryption but keeps the list's original order; encrypted entries are not moved
     * ahead under EncryptionNormal.
     */
    public List<PlayInfo> getPlayInfosByPriority(SelectionPriority preference) {
        if (playInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }

        List<PlayInfo> plInfos = playInfoList.getPlayInfos();
        if (plInfos == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return null;
        }

        boolean showEncryptItems = false;
        if (preference == SelectionPriority.EncryptionNormal || preference == SelectionPriority.EncryptionOnly) {
            showEncryptItems = true;
        }

        boolean showNormalItems = false;
        if (preference == SelectionPriority.EncryptionNormal || preference == SelectionPriority.NormalOnly) {
            showNormalItems = true;
        }

        List<PlayInfo> priorityPlInfos = new ArrayList<>();
        for (PlayInfo pl : plInfos) {
            // Each entry is kept only when its encryption kind is allowed; a null preference
            // leaves both flags false and returns an empty list.
            if (pl.isEncrypted() && showEncryptItems) {
                priorityPlInfos.add(pl);
            }
            else if (!pl.isEncrypted() && showNormalItems) {
                priorityPlInfos.add(pl);
            }
        }

        return priorityPlInfos;
    }

    /**
     * Returns the name from the last resolved selection, or "OD" before any selection has been
     * made.
     */
    public String getSelectedQuality() {
        return selectedQuality;
    }

    /**
     * 選擇優先級
     */
    public enum SelectionPriority {
        /** 仅选择非加密视频 */
        NormalOnly,

        /** 仅选择加密视频 */
        EncryptionOnly,

        /** 优先加密视频 */
        EncryptionNormal
    }
}
