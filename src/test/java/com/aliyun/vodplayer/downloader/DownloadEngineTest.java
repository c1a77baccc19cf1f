/*
 * Runs the download manager end to end against the servers StandInServers starts. Each test
 * prepares a video by play auth or data source and picks one prepared rendition with choice. It
 * then starts or stops that rendition and polls the main looper until the shared listener has
 * recorded the expected event. The listener turns each callback into a short string in events and
 * keeps the info it was given in last, so tests assert on names such as "complete" or "error 4013"
 * and on the saved files. The refresh-auth callback counts its calls and, when two latches are
 * armed, holds the download thread so a test can stop a task mid-fetch.
 */
package com.aliyun.vodplayer.downloader;

import android.os.Looper;

import com.alivc.player.downloader.Downloader;
import com.alivc.player.downloader.IDownloadHandler;
import com.aliyun.vodplayer.download.DownloadBridge;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo.Status;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.solrolor.video.stub.StandInCatalogue;
import com.solrolor.video.stub.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.solrolor.video.stub.StandInCatalogue.VID_DEMO;
import static com.solrolor.video.stub.StandInCatalogue.VID_ENCRYPTED;
import static com.solrolor.video.stub.StandInCatalogue.VID_NO_DOWNLOAD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    /**
     * Each test gets a new empty folder, deleted afterwards, as its download directory, so saved
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AliyunDownloadManager manager;
    private String dir;
    /**
     * Event names in arrival order. They are checked with contains and are only cleared by the
     * stop test, so a later await also matches an event left from earlier in the same test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Renditions from the latest onPrepared; choice searches this list and returns its own
     * objects, not copies.
     */
    private List<AliyunDownloadMediaInfo> prepared;
    /**
     * The info from the most recent callback that goes through record; onPrepared and onProgress
     * leave it unchanged.
     */
    private AliyunDownloadMediaInfo last;
    /**
     * Last percent from onProgress, used to wait until some bytes have arrived before stopping.
     */
    private int progress;
    /**
     * Counts refresh-auth calls: the play-auth download expects at least one, the data-source
     * download expects none.
     */
    private int refreshes;
    /** When set, the refresh callback (on the download thread) waits here until the test stops the task. */
    private volatile CountDownLatch fetching, stopped;

    @Before
    public void setUp() throws Exception {
        // The servers must be up before any prepare or download asks them for play info or media
        // bytes.
        StandInServers.start();
        dir = tmp.newFolder().getAbsolutePath();
        AliyunDownloadConfig config = new AliyunDownloadConfig();
        config.setDownloadDir(dir);
        // The secret image path names a file inside the new folder that no test writes, so an
        // encrypted download finds no such file there.
        config.setSecretImagePath(new File(dir, "encryptedApp.dat").getAbsolutePath());
        manager = AliyunDownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setDownloadConfig(config);
        // Called for each refresh; answers with a new play auth for the same vid, built from the
        // catalogue's play auth string.
        manager.setRefreshAuthCallBack((vid, quality, format, title, encript) -> {
            refreshes++;
            // The latches are set only in the second half of the stop test. There the callback
            // signals that the fetch has begun, then blocks up to 10 s until the test has stopped
            // the task. If the test never counts down, the wait simply times out.
            if (fetching != null) {
                fetching.countDown();
                try {
                    stopped.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return new AliyunPlayAuth.AliyunPlayAuthBuilder().setVid(vid).setPlayAuth(StandInCatalogue.playAuth(vid)).build();
        });
        manager.addDownloadInfoListener(listener);
    }

    @After
    public void tearDown() {
        // Unregisters the listener that setUp added to the manager.
        manager.removeDownloadInfoListener(listener);
    }

    @Test
    public void playAuthDownloadCompletesWithTheCataloguesBytes() throws Exception {
        AliyunDownloadMediaInfo choice = prepare(VID_DEMO, "LD", "mp4");
        manager.startDownloadMedia(choice);
        await("complete");
        assertEquals(Status.Complete, last.getStatus());
        // The saved path must equal the one createSavePath derives from the same info and
        // directory.
        assertEquals(AliyunDownloadManager.createSavePath(choice, dir), last.getSavePath());
        assertArrayEquals(StandInCatalogue.video(VID_DEMO).rendition("LD", "mp4").bytes(),
                Files.readAllBytes(new File(last.getSavePath()).toPath()));
        // The completed path is also found by vid alone.
        assertEquals(last.getSavePath(), manager.getCompletedSavePath(VID_DEMO));
        // A play-auth download goes through the refresh callback at least once.
        assertTrue(refreshes > 0);
    }

    @Test
    public void stopGivesStopAndAStopBeforeTheInfoIsFetchedStartsNothing() throws Exception {
        AliyunDownloadMediaInfo choice = prepare(VID_DEMO, "SD", "mp4");
        manager.startDownloadMedia(choice);
        // Waits until progress is above zero so that the stop lands mid-transfer and the saved
        // file is still shorter than the rendition.
        assertTrue(poll(() -> progress > 0, 20000));
        manager.stopDownloadMedia(choice);
        await("stop");
        assertEquals(Status.Stop, last.getStatus());
        long partial = new File(last.getSavePath()).length();
        assertTrue(partial < StandInCatalogue.video(VID_DEMO).rendition("SD", "mp4").size);
        // Polling 300 ms with no "complete", and a file length that stays the same, shows that the
        // stopped task wrote nothing more.
        assertFalse(poll(() -> events.contains("complete"), 300));
        assertEquals(partial, new File(last.getSavePath()).length());

        // Arms the latches before the restart so that the refresh callback blocks on the download
        // thread.
        fetching = new CountDownLatch(1);
        stopped = new CountDownLatch(1);
        // Clears the first phase's events so that its "start" cannot satisfy the check below.
        events.clear();
        manager.startDownloadMedia(choice);
        // The download thread is now inside the refresh callback, held on stopped.
        assertTrue(fetching.await(10, TimeUnit.SECONDS));
        manager.stopDownloadMedia(choice);
        // Lets the callback return only after the stop has been requested.
        stopped.countDown();
        // A second with no "start" shows that a task stopped during its fetch never begins.
        assertFalse(poll(() -> events.contains("start"), 1000));
    }

    @Test
    public void dataSourceDownloadFollowsTheDownloadSwitch() throws Exception {
        // Preparing the vid whose download switch is off yields error 4012. The same manager then
        // prepares the demo vid normally.
        manager.prepareDownloadMedia(source(VID_NO_DOWNLOAD));
        await("error 4012");
        manager.prepareDownloadMedia(source(VID_DEMO));
        await("prepared");
        AliyunDownloadMediaInfo choice = choice("FD", "mp4");
        manager.startDownloadMedia(choice);
        await("complete");
        assertArrayEquals(StandInCatalogue.video(VID_DEMO).rendition("FD", "mp4").bytes(),
                Files.readAllBytes(new File(last.getSavePath()).toPath()));
        // The data-source path never calls the refresh-auth callback.
        assertEquals(0, refreshes);
    }

    @Test
    public void noMatchAndMissingSecretFileAreErrors() throws Exception {
        AliyunDownloadMediaInfo encrypted = prepare(VID_ENCRYPTED, "SD", "mp4");
        // Takes the prepared LD m3u8 entry and rewrites its format to mp4, so the info asks for a
        // pairing that starting it answers with error 4013.
        AliyunDownloadMediaInfo noMatch = choice("LD", "m3u8");
        noMatch.setFormat("mp4");
        manager.startDownloadMedia(noMatch);
        await("error 4013");
        // isEncripted returns an int, 1 for this rendition.
        assertEquals(1, encrypted.isEncripted());
        manager.startDownloadMedia(encrypted);
        await("error 4014");
        // The failed encrypted start leaves no file at the derived save path.
        assertFalse(new File(AliyunDownloadManager.createSavePath(encrypted, dir)).exists());
    }

    @Test
    public void m3u8DownloadSavesThePlaylistAndItsSegmentsAndRemoveDeletesThemAll() throws Exception {
        manager.startDownloadMedia(prepare(VID_ENCRYPTED, "LD", "m3u8"));
        await("complete");
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        List<File> files = new ArrayList<>();
        // Lines that do not start with '#' are segment file names relative to the download
        // directory. Concatenating those files in playlist order must give back the rendition's
        // bytes.
        for (String line : Files.readAllLines(new File(last.getSavePath()).toPath())) {
            if (!line.startsWith("#")) {
                files.add(new File(dir, line));
                media.write(Files.readAllBytes(new File(dir, line).toPath()));
            }
        }
        assertArrayEquals(StandInCatalogue.video(VID_ENCRYPTED).rendition("LD", "m3u8").bytes(), media.toByteArray());
        // One index update per segment, 1 through 4, and the saved info ends with download index
        // 4.
        assertTrue(events.containsAll(Arrays.asList("index 1", "index 2", "index 3", "index 4")));
        assertEquals(4, manager.getSavedDownloadInfos().get(0).getDownloadIndex());

        // Adds the playlist itself so the removal check covers it as well.
        files.add(new File(last.getSavePath()));
        // Removing the saved info must delete the playlist and every segment, and empty the saved
        // list.
        manager.removeDownloadMedia(manager.getSavedDownloadInfos().get(0));
        for (File file : files) {
            assertFalse(file + " left", file.exists());
        }
        assertTrue(manager.getSavedDownloadInfos().isEmpty());
    }

    @Test
    public void bridgeProgressNeverGoesDown() throws Exception {
        // Reads the bridge's private downloadHandler by reflection and feeds it status messages
        // directly, so no real download is needed.
        DownloadBridge bridge = new DownloadBridge();
        List<Integer> seen = new ArrayList<>();
        bridge.setProgressListener((url, percent) -> seen.add(percent));
        Field field = DownloadBridge.class.getDeclaredField("downloadHandler");
        field.setAccessible(true);
        IDownloadHandler handler = (IDownloadHandler) field.get(bridge);
        // Sends 30, 25 and 40; the listener sees 30, 30, 40, because a lower percent is reported
        // as the highest seen so far.
        for (int percent : new int[]{30, 25, 40}) {
            handler.onStatus(Downloader.MSG_STATUS, Downloader.STATUS_PROGRESS, 0, "{\"url\":\"u\",\"progress\":" + percent + "}");
        }
        // Runs anything posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(30, 30, 40), seen);
    }

    /**
     * Prepares vid with a play auth from the catalogue, waits for "prepared" and returns the
     * rendition for quality and format.
     */
    private AliyunDownloadMediaInfo prepare(String vid, String quality, String format) throws Exception {
        manager.prepareDownloadMedia(new AliyunPlayAuth.AliyunPlayAuthBuilder()
                .setVid(vid).setPlayAuth(StandInCatalogue.playAuth(vid)).build());
        await("prepared");
        return choice(quality, format);
    }

    /**
     * Linear search returning the first prepared entry that matches both fields. Throws an
     * AssertionError naming the pair when none matches.
     */
    private AliyunDownloadMediaInfo choice(String quality, String format) {
        for (AliyunDownloadMediaInfo info : prepared) {
            if (quality.equals(info.getQuality()) && format.equals(info.getFormat())) {
                return info;
            }
        }
        throw new AssertionError("no " + quality + " " + format + " prepared");
    }

    /**
     * Data source for vid using the catalogue's access key id, secret and play key, with no play
     * auth.
     */
    private static AliyunDataSource source(String vid) {
        return new AliyunDataSource.AliyunDataSourceBuilder(RuntimeEnvironment.getApplication()).setVideoId(vid)
                .setAccessKeyId(StandInCatalogue.ACCESS_KEY_ID).setAccessKeySecret(StandInCatalogue.ACCESS_KEY_SECRET)
                .setPlayKey(StandInCatalogue.PLAY_KEY).build();
    }

    /**
     * Waits up to 20 s; the failure message lists every event seen, which helps when a different
     * error code came instead.
     */
    private void await(String event) throws InterruptedException {
        assertTrue("no " + event + " in " + events, poll(() -> events.contains(event), 20000));
    }

    /** Runs the main looper until the condition holds (true) or the time is up (false). */
    private static boolean poll(BooleanSupplier condition, long millis) throws InterruptedException {
        // Wall-clock deadline. Each round runs the main looper, checks the condition, then sleeps
        // 10 ms so download threads can progress.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * The listener is created with the test instance, before setUp registers it.
     */
    private final AliyunDownloadInfoListener listener = new AliyunDownloadInfoListener() {
        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            prepared = infos;
            events.add("prepared");
        }

        @Override
        public void onStart(AliyunDownloadMediaInfo info) {
            record("start", info);
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
            // Progress is stored, not recorded as an event, so it never changes last.
            progress = percent;
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo info) {
            record("stop", info);
        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo info) {
            record("complete", info);
        }

        @Override
        public void onError(AliyunDownloadMediaInfo info, int code, String msg) {
            record("error " + code, info);
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo info) {
            record("wait", info);
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
            record("index " + index, info);
        }

        // Appends the event name and keeps the info it came with for later assertions.
        private void record(String event, AliyunDownloadMediaInfo info) {
            events.add(event);
            last = info;
        }
    };
}
