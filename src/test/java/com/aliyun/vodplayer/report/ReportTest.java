/*
 * Checks the report URLs the player sends, as recorded by StandInServers. reset clears earlier
 * reports, await runs the main looper until its supplier returns a non-null value, and report
 * finds the first recorded URL with matching event_id and play_url parameters. One test plays a
 * play-auth video and checks the session fields of two report kinds. The other prepares a missing
 * local file and checks its error report.
 */
package com.aliyun.vodplayer.report;

import android.app.Application;
import android.os.Looper;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.playback.VodPlayerImpl;
import com.solrolor.video.stub.StandInCatalogue;
import com.solrolor.video.stub.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import okhttp3.HttpUrl;

import static com.solrolor.video.stub.StandInCatalogue.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private VodPlayerImpl player;

    @Before
    public void setUp() {
        StandInServers.start();
        // Clears reports left by earlier tests, so only this test's reports can match.
        StandInServers.reset();
        app = RuntimeEnvironment.getApplication();
        player = new VodPlayerImpl(app);
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnErrorListener((what, extra, msg) -> events.add("error " + what));
    }

    @After
    public void tearDown() {
        player.release();
    }

    /** Runs the main looper until found gives a value. */
    private <T> T await(Supplier<T> found) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        // On timeout the message shows both the player events and every recorded report.
        throw new AssertionError("timed out: " + events + StandInServers.reports());
    }

    /** The first report received of that event id and play URL, or null. */
    private static HttpUrl report(String eventId, String playUrl) {
        for (String report : StandInServers.reports()) {
            // Each recorded report is parsed as a URL so its query parameters can be compared.
            HttpUrl url = HttpUrl.parse(report);
            if (eventId.equals(url.queryParameter("event_id")) && playUrl.equals(url.queryParameter("play_url"))) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void playingSendsReportsWithTheSessionFields() throws Exception {
        player.prepareAsync(new AliyunPlayAuth.AliyunPlayAuthBuilder().setPlayAuth(StandInCatalogue.playAuth(VID_DEMO))
                .setQuality("LD").build());
        String ld = video(VID_DEMO).rendition("LD", "mp4").url();
        // The URL is returned only as a non-null marker that "prepared" has arrived.
        await(() -> events.contains("prepared") ? ld : null);
        player.start();
        // Event 9001 for the LD URL carries a session id, the playing URL, quality LD, the
        // customer id as cache_key and the app package. Its args must read vt followed by digits,
        // then interval=30.
        HttpUrl interval = await(() -> report("9001", ld));
        assertFalse(interval.queryParameter("session_id").isEmpty());
        assertEquals(ld, interval.queryParameter("playing_url"));
        assertEquals("LD", interval.queryParameter("definition"));
        assertEquals(CUSTOMER_ID, interval.queryParameter("cache_key"));
        assertEquals(app.getPackageName(), interval.queryParameter("app"));
        assertTrue(interval.queryParameter("args"), interval.queryParameter("args").matches("vt=\\d+&interval=30"));
        HttpUrl render = await(() -> report("9004", ld));
        // The 9004 report belongs to the same session as the 9001 one.
        assertEquals(interval.queryParameter("session_id"), render.queryParameter("session_id"));
    }

    @Test
    public void failedPrepareSendsErrorReport() throws Exception {
        // The file is never created, so prepare fails with 4002. A 4001 report keyed by the file
        // path must follow, with definition OD and args holding vt=0, the code and the message.
        String missing = new File(app.getFilesDir(), "missing.mp4").getPath();
        player.prepareAsync(new AliyunLocalSource.AliyunLocalSourceBuilder().setSource(missing).build());
        HttpUrl error = await(() -> events.contains("error 4002") ? report("4001", missing) : null);
        assertEquals("OD", error.queryParameter("definition"));
        assertEquals("vt=0&error_code=4002&error_msg=没有设置播放源或播放地址为空", error.queryParameter("args"));
    }
}
