package com.aliyun.vodplayer.download;

import android.text.TextUtils;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The saved download records: one JSON file in the download dir, one record per vid, quality and
 * format. Every store on the same dir shares the file, so access is locked on the class.
 */
public class DownloadInfoStore {

    /**
     * Both read and write use this fixed charset, so the file decodes the same whatever the device
     * default is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private File file;

    public DownloadInfoStore(String downloadDir) {
        // The file is not created here; load treats a missing file as an empty list, and write
        // creates the dir.
        this.file = new File(downloadDir, "downloads.json");
    }

    /**
     * Replaces the record of the same vid, quality and format, or adds one.
     */
    public void save(AliyunDownloadMediaInfo info) {
        // Load, change and write run under one lock, so two saves cannot both read the old list
        // and drop each other's record.
        synchronized (DownloadInfoStore.class) {
            List<AliyunDownloadMediaInfo> infos = load();
            removeSame(infos, info);
            infos.add(info);
            write(infos);
        }
    }

    public void delete(AliyunDownloadMediaInfo info) {
        synchronized (DownloadInfoStore.class) {
            List<AliyunDownloadMediaInfo> infos = load();
            removeSame(infos, info);
            write(infos);
        }
    }

    /**
     * All saved records; an empty list when there is no file yet.
     */
    public List<AliyunDownloadMediaInfo> load() {
        synchronized (DownloadInfoStore.class) {
            if (!file.isFile()) {
                return new ArrayList<>();
            }
            // The whole file is read at once, and the length is cast to int, so the file must stay
            // well under 2 GB.
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            } catch (IOException e) {
                // An I/O failure reaches the caller unchecked instead of being read as an empty
                // list.
                throw new RuntimeException(e);
            }
            return AliyunDownloadMediaInfo.getInfosFromJson(new String(bytes, UTF_8));
        }
    }

    /**
     * Records match on vid, quality and format only, and TextUtils.equals counts two nulls as
     * equal. Every match is removed, so duplicates go too.
     */
    private static void removeSame(List<AliyunDownloadMediaInfo> infos, AliyunDownloadMediaInfo info) {
        Iterator<AliyunDownloadMediaInfo> it = infos.iterator();
        while (it.hasNext()) {
            AliyunDownloadMediaInfo saved = it.next();
            if (TextUtils.equals(saved.getVid(), info.getVid()) && TextUtils.equals(saved.getQuality(), info.getQuality())
                    && TextUtils.equals(saved.getFormat(), info.getFormat())) {
                it.remove();
            }
        }
    }

    /**
     * Takes no lock of its own; it is only called from save and delete, which already hold the
     * class lock.
     */
    private void write(List<AliyunDownloadMediaInfo> infos) {
        // Covers a download dir that does not exist yet. The file is then truncated and rewritten
        // in full.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AliyunDownloadMediaInfo.getJsonFromInfos(infos).getBytes(UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
