/*
 * Drives OldVideoActivity and VideoDownloadActivity under Robolectric against the videos described
 * by StandInCatalogue. It covers online and local preparation, rotation, the download choices and
 * the download list's start, stop, remove and play. The helper video builds the player screen from
 * a JSON bundle. choices prepares it online, clicks download and takes the intent it starts, and
 * downloads opens the download screen with that intent. row, text and click find a list row by its
 * rendition quality. Results come from background threads, so waitFor repeatedly runs the main
 * looper until a condition or toast appears. The download manager singleton and ShadowToast's
 * record are state shared across steps.
 */
package com.solrolor.video.ui.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.solrolor.video.R;
import com.solrolor.video.helper.VideoDownloadHelper;
import com.solrolor.video.stub.StandInCatalogue;
import com.solrolor.video.stub.StandInServers;
import com.solrolor.video.ui.home.adapter.VideoDownloadAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static com.solrolor.video.stub.StandInCatalogue.VID_DEMO;
import static com.solrolor.video.stub.StandInCatalogue.VID_ENCRYPTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    /**
     * Catalogue entry for VID_DEMO; its title and renditions are the expected values for the
     * download screens.
     */
    private static final StandInCatalogue.Video DEMO = StandInCatalogue.video(VID_DEMO);

    @Before
    public void setUp() {
        StandInServers.start();
        // The download manager is a singleton: drop what earlier tests downloaded.
        for (AliyunDownloadMediaInfo info : AliyunDownloadManager.getInstance(RuntimeEnvironment.getApplication()).getSavedDownloadInfos()) {
            VideoDownloadHelper.getInstance().removeDownload(info);
        }
    }

    @Test
    public void onlineVideoPreparesWithCoverLessonsAndComments() {
        // setup() runs the activity through create, start and resume.
        OldVideoActivity activity = video(VID_DEMO).get();
        waitToast("在线视频准备成功");
        AliyunVodPlayerView player = (AliyunVodPlayerView) activity.findViewById(R.id.video_view);
        assertEquals(VID_DEMO, player.getMediaInfo().getVideoId());
        // Child 1 of the player view is taken as the cover ImageView. It is polled because the
        // drawable is not set right after setup.
        waitFor("cover", () -> ((ImageView) player.getChildAt(1)).getDrawable() != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_icon)).getDrawable());
        // The lessons list holds one row per catalogue video.
        assertEquals(StandInCatalogue.VIDEOS.size(), ((RecyclerView) activity.findViewById(R.id.rv_lessons)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_comments)).getAdapter().getItemCount());
    }

    @Test
    public void completedDownloadPlaysLocally() {
        // Builds the FD mp4 download by hand rather than from a prepared screen, then opens the
        // screen once the helper reports a local copy.
        AliyunDownloadMediaInfo fd = new AliyunDownloadMediaInfo();
        fd.setVid(VID_DEMO);
        fd.setQuality("FD");
        fd.setFormat("mp4");
        fd.setTitle(DEMO.title);
        VideoDownloadHelper helper = VideoDownloadHelper.getInstance();
        helper.startDownload(fd);
        // queryLocalVideoByVid returns a String, and it is non-empty once the download is recorded
        // as local.
        waitFor("download", () -> !helper.queryLocalVideoByVid(VID_DEMO).isEmpty());
        video(VID_DEMO);
        waitToast("本地视频准备成功");
    }

    @Test
    public void rotationSwitchesScreenMode() {
        ActivityController<OldVideoActivity> controller = video(VID_DEMO);
        OldVideoActivity activity = controller.get();
        AliyunVodPlayerView player = (AliyunVodPlayerView) activity.findViewById(R.id.video_view);
        // Adds the landscape qualifier; configurationChange then hands the new configuration to
        // the controller's activity. The assertions read the same activity object afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertEquals(AliyunScreenMode.Full, player.getScreenMode());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        // Portrait height is 9/16 of the screen width, truncated to int. A width of 320 gives 180,
        // and 321 gives 180.56, which truncates to 180.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 9f / 16), player.getLayoutParams().height);
        assertEquals(AliyunScreenMode.Small, player.getScreenMode());
    }

    @Test
    public void downloadOffersTheRenditionsOfThePreparedVideo() {
        Intent intent = choices(VID_DEMO);
        assertEquals(VideoDownloadActivity.class.getName(), intent.getComponent().getClassName());
        TreeSet<String> offered = new TreeSet<>();
        TreeSet<String> catalogue = new TreeSet<>();
        // download_data carries the offered renditions as JSON. Both sides become sorted sets of
        // "vid quality format", so order and duplicates do not matter.
        for (AliyunDownloadMediaInfo info : AliyunDownloadMediaInfo.getInfosFromJson(intent.getStringExtra("download_data"))) {
            offered.add(info.getVid() + " " + info.getQuality() + " " + info.getFormat());
        }
        for (StandInCatalogue.Rendition rendition : DEMO.renditions) {
            catalogue.add(VID_DEMO + " " + rendition.quality + " " + rendition.format);
        }
        assertEquals(catalogue, offered);
    }

    @Test
    public void downloadListDownloadsARenditionAndPlaysIt() throws Exception {
        VideoDownloadActivity activity = downloads(VID_DEMO);
        // One row per catalogue rendition, each starting in status Prepare.
        assertEquals(DEMO.renditions.size(), adapter(activity).getItemCount());
        assertEquals(DEMO.title, text(activity, "FD", R.id.title));
        assertEquals("Prepare", text(activity, "FD", R.id.status));
        click(activity, "FD", R.id.start);
        waitFor("FD complete", () -> "Complete".equals(text(activity, "FD", R.id.status)));
        assertEquals(100, ((ProgressBar) row(activity, "FD").findViewById(R.id.progressbar)).getProgress());
        // The saved file must match the catalogue rendition byte for byte.
        assertArrayEquals(DEMO.rendition("FD", "mp4").bytes(), Files.readAllBytes(new File(info(activity, "FD").getSavePath()).toPath()));
        click(activity, "FD", R.id.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldVideoActivity.class.getName(), play.getComponent().getClassName());
        // The play intent is consumed above and used to build the player screen, which must
        // prepare from the local file.
        Robolectric.buildActivity(OldVideoActivity.class, play).setup();
        waitToast("本地视频准备成功");
    }

    @Test
    public void downloadRowStopsMidwayStartsAgainAndRemoves() throws Exception {
        VideoDownloadActivity activity = downloads(VID_DEMO);
        click(activity, "SD", R.id.start);
        // Waits for some progress so that the stop lands partway through the download.
        waitFor("SD progress", () -> ((ProgressBar) row(activity, "SD").findViewById(R.id.progressbar)).getProgress() > 0);
        click(activity, "SD", R.id.stop);
        waitFor("SD stopped", () -> "Stop".equals(text(activity, "SD", R.id.status)));
        File file = new File(info(activity, "SD").getSavePath());
        byte[] sd = DEMO.rendition("SD", "mp4").bytes();
        // A stopped download leaves a partial file. The helper does not report it as a local
        // video, so its query gives "".
        assertTrue(file.length() < sd.length);
        assertEquals("", VideoDownloadHelper.getInstance().queryLocalVideoByVid(VID_DEMO));
        // Starting again completes the same file at the same save path with the full bytes.
        click(activity, "SD", R.id.start);
        waitFor("SD complete", () -> "Complete".equals(text(activity, "SD", R.id.status)));
        assertArrayEquals(sd, Files.readAllBytes(file.toPath()));
        click(activity, "SD", R.id.remove);
        // Runs the main looper so the removal is applied before the file and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertNull(info(activity, "SD"));
        assertEquals(DEMO.renditions.size() - 1, adapter(activity).getItemCount());
        // Clears the earlier online-prepared toast from choices, so the wait below can only pass
        // on a toast from the new screen.
        ShadowToast.reset();
        video(VID_DEMO);
        waitToast("在线视频准备成功");
    }

    @Test
    public void encryptedRenditionDownloadsWithTheShippedSecretFile() throws Exception {
        VideoDownloadActivity activity = downloads(VID_ENCRYPTED);
        // isEncripted gives 1 for this vid's SD rendition; the full download must still equal the
        // catalogue bytes.
        assertEquals(1, info(activity, "SD").isEncripted());
        click(activity, "SD", R.id.start);
        waitFor("SD complete", () -> "Complete".equals(text(activity, "SD", R.id.status)));
        assertArrayEquals(StandInCatalogue.video(VID_ENCRYPTED).rendition("SD", "mp4").bytes(),
                Files.readAllBytes(new File(info(activity, "SD").getSavePath()).toPath()));
    }

    @Test
    public void videoScreenErrorsAreToasted() {
        // "vid-none" is not in the catalogue. Clicking download before any preparation toasts at
        // once, and preparation later toasts its own error.
        OldVideoActivity activity = video("vid-none").get();
        activity.findViewById(R.id.tv_download).performClick();
        assertEquals("VideoId不存在", ShadowToast.getTextOfLatestToast());
        waitToast("视频不存在");
    }

    private static ActivityController<OldVideoActivity> video(String vid) {
        // The vid is spliced into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldVideoActivity.class)
                .putExtras(OldVideoActivity.getBundle("{\"vid\":\"" + vid + "\",\"title\":\"课程\"}"));
        return Robolectric.buildActivity(OldVideoActivity.class, intent).setup();
    }

    /** The video's screen, prepared online, 下载 clicked: the screen it starts. */
    private static Intent choices(String vid) {
        OldVideoActivity activity = video(vid).get();
        waitToast("在线视频准备成功");
        activity.findViewById(R.id.tv_download).performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below
        // consumes it.
        waitFor("download screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static VideoDownloadActivity downloads(String vid) {
        return Robolectric.buildActivity(VideoDownloadActivity.class, choices(vid)).setup().get();
    }

    private static VideoDownloadAdapter adapter(VideoDownloadActivity activity) {
        return (VideoDownloadAdapter) ((RecyclerView) activity.findViewById(R.id.rv_downloads)).getAdapter();
    }

    /**
     * First row whose quality matches, or null. If two renditions share a quality, only the first
     * is found.
     */
    private static AliyunDownloadMediaInfo info(VideoDownloadActivity activity, String quality) {
        for (AliyunDownloadMediaInfo info : adapter(activity).getData()) {
            if (info.getQuality().equals(quality)) {
                return info;
            }
        }
        return null;
    }

    private static View row(VideoDownloadActivity activity, String quality) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_downloads);
        // With no matching info, indexOf gives -1. The holder is also null when the row is not
        // laid out, and the assertion names the quality in both cases.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapter(activity).getData().indexOf(info(activity, quality)));
        assertNotNull(quality + " row", holder);
        return holder.itemView;
    }

    private static String text(VideoDownloadActivity activity, String quality, int id) {
        return ((TextView) row(activity, quality).findViewById(id)).getText().toString();
    }

    private static void click(VideoDownloadActivity activity, String quality, int id) {
        row(activity, quality).findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        // showedToast matches any toast with this text since the last ShadowToast.reset, not only
        // the latest.
        waitFor(text, () -> ShadowToast.showedToast(text));
    }

    /** Runs the main looper until done (background threads post to it) or 20 s have passed. */
    private static void waitFor(String what, BooleanSupplier done) {
        // The main looper is run before each check, so a condition met by already-posted work
        // passes on the first pass.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The failure message includes the latest toast, which usually shows why the awaited
            // state never came.
            assertTrue("timed out waiting for " + what + " (toast " + ShadowToast.getTextOfLatestToast() + ")",
                    System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // BooleanSupplier polling cannot throw checked exceptions, so an interrupt fails
                // the test as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }
}
