/*
 * Drives VodPlayerImpl through local files, play auth and Vid+STS sources served by
 * StandInServers. Every listener appends a tagged string to events, and await runs the main looper
 * until an event with the wanted prefix appears. It removes that event so the same kind can be
 * awaited again. The tests cover preparing and starting, prepare errors, a release during prepare,
 * which actions each player state accepts, quality change codes and mute. Each test's player is
 * released in tearDown.
 */
package com.aliyun.vodplayer.playback;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnChangeQualityListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayer.play.flow.BasePlayFlow;
import com.solrolor.video.stub.StandInCatalogue;
import com.solrolor.video.stub.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.solrolor.video.stub.StandInCatalogue.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerImplTest {

    /**
     * Copy-on-write, so callbacks from other threads can append while await iterates and removes
     * without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private VodPlayerImpl player;

    @Before
    public void setUp() {
        StandInServers.start();
        app = RuntimeEnvironment.getApplication();
        player = new VodPlayerImpl(app);
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnFirstFrameStartListener(() -> events.add("first"));
        player.setOnSeekCompleteListener(() -> events.add("seek"));
        player.setOnCompletionListener(() -> events.add("done"));
        player.setOnRePlayListener(() -> events.add("replay"));
        // Error events carry both the code and the message, so tests can match the code prefix and
        // look for text in the message.
        player.setOnErrorListener((what, extra, msg) -> events.add("error " + what + " " + msg));
        player.setOnChangeQualityListener(new OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String quality) {
                // Success is tagged cq+ with the new quality, failure cq- with its code.
                events.add("cq+" + quality);
            }

            @Override
            public void onChangeQualityFail(int code, String msg) {
                events.add("cq-" + code);
            }
        });
    }

    @After
    public void tearDown() {
        player.release();
    }

    /** Runs the main looper until an event starting with prefix comes; removes and returns it. */
    private String await(String prefix) throws InterruptedException {
        // Ten second limit. Only the first match is removed, so two events of one kind must be
        // awaited one at a time.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    events.remove(event);
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    private AliyunLocalSource localSource() throws Exception {
        // Writes the FD mp4 bytes to the app's files directory and registers a 5000 ms duration
        // for that path with ShadowMediaMetadataRetriever. That is the duration the local tests
        // then read back.
        File file = new File(app.getFilesDir(), "lesson.mp4");
        Files.write(file.toPath(), video(VID_DEMO).rendition("FD", "mp4").bytes());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return new AliyunLocalSource.AliyunLocalSourceBuilder().setSource(file.getPath()).setTitle("第一课").build();
    }

    private void prepareLocal() throws Exception {
        player.prepareAsync(localSource());
        await("prepared");
    }

    private void preparePlayAuth(String quality) throws Exception {
        // The builder sets only the play auth string and quality; the vid asserted later comes
        // from inside the play auth.
        player.prepareAsync(new AliyunPlayAuth.AliyunPlayAuthBuilder().setPlayAuth(StandInCatalogue.playAuth(VID_DEMO))
                .setQuality(quality).build());
        await("prepared");
    }

    private void startPlaying() throws InterruptedException {
        player.start();
        // Starting counts as done only once the first frame is reported; the state must then be
        // Started.
        await("first");
        assertEquals(PlayerState.Started, player.getPlayerState());
    }

    @Test
    public void localFilePreparesAndStarts() throws Exception {
        prepareLocal();
        assertEquals(PlayerState.Prepared, player.getPlayerState());
        assertEquals("第一课", player.getMediaInfo().getTitle());
        // The media info carries the title from the builder and the 5000 ms duration registered
        // for the file.
        assertEquals(5000, player.getMediaInfo().getDuration());
        startPlaying();
        assertEquals(5000, player.getDuration());
    }

    /** With runInThread off, a local source flow reports before prepare returns. */
    @Test
    public void localFlowNotInThreadPreparesOnTheCallersThread() throws Exception {
        // The flow is built on its own. With runInThread off, prepare reports synchronously, so
        // events are read right after it without idling the looper.
        BasePlayFlow flow = BasePlayFlow.fromLocalSource(localSource());
        flow.setRunInThread(false);
        flow.setListener(new BasePlayFlow.Listener() {
            @Override
            public void onSuccess() {
                events.add("flow ok");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("flow error " + code);
            }
        });
        flow.prepare();
        // Exactly one event, the success.
        assertEquals("[flow ok]", events.toString());
        assertEquals(5000, flow.getMediaInfo().getDuration());
    }

    @Test
    public void playAuthPreparesThroughCloudPlayInfoAndStarts() throws Exception {
        preparePlayAuth("LD");
        assertEquals("LD", player.getCurrentQuality());
        assertEquals(VID_DEMO, player.getMediaInfo().getVideoId());
        assertEquals(video(VID_DEMO).title, player.getMediaInfo().getTitle());
        assertEquals(video(VID_DEMO).duration, player.getMediaInfo().getDuration());
        startPlaying();
    }

    @Test
    public void playAuthThatIsNotBase64IsADataError() throws Exception {
        // "abcde" is not Base64, so prepare fails with the data error code followed by a message.
        player.prepareAsync(new AliyunPlayAuth.AliyunPlayAuthBuilder().setPlayAuth("abcde").setQuality("LD").build());
        String error = await("error");
        assertTrue(error, error.startsWith("error " + AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode() + " "));
    }

    /** A release while the play info is on its way drops that prepare; the next one runs alone. */
    @Test
    public void releaseDuringPrepareLetsTheNextPrepareRun() throws Exception {
        // Releases straight after an LD prepare. The SD prepare's await consumes its "prepared"
        // event, and after a 300 ms pause and a looper run the list must be empty. So the dropped
        // LD prepare never reports, and the quality stays SD.
        player.prepareAsync(new AliyunPlayAuth.AliyunPlayAuthBuilder().setPlayAuth(StandInCatalogue.playAuth(VID_DEMO))
                .setQuality("LD").build());
        player.release();
        preparePlayAuth("SD");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());
        assertEquals("SD", player.getCurrentQuality());
    }

    /** The Vid+STS source's PlayInfo call is signed with its secret: a wrong one is refused, and the player can prepare again. */
    @Test
    public void vidSourceSignedWithItsSecretPreparesAndStarts() throws Exception {
        AliyunVidSource source = new AliyunVidSource();
        source.setVid(VID_DEMO);
        source.setAcId(STS_ACCESS_KEY_ID);
        // A wrong secret comes first: the signed request is refused with 4010 and
        // SignatureDoesNotMatch. The same source object is then given the right secret and
        // prepared again.
        source.setAcKey("wrongSecret");
        source.setStsToken(SECURITY_TOKEN);
        source.setDomainRegion(REGION);
        source.setDomain(PLAY_DOMAIN);
        source.setAuthInfo(StandInCatalogue.authInfo(VID_DEMO));
        source.setQuality("SD");
        player.prepareAsync(source);
        String error = await("error");
        assertTrue(error, error.startsWith("error 4010 ") && error.contains("SignatureDoesNotMatch"));

        source.setAcKey(STS_ACCESS_KEY_SECRET);
        player.prepareAsync(source);
        await("prepared");
        assertEquals("SD", player.getCurrentQuality());
        startPlaying();
    }

    @Test
    public void actionsFollowPlayerStateRules() throws Exception {
        // Before any prepare, start and pause leave the player Idle.
        player.start();
        player.pause();
        assertEquals(PlayerState.Idle, player.getPlayerState());

        prepareLocal();
        // Pause in Prepared changes nothing, while a seek is accepted and reports completion.
        player.pause();
        assertEquals(PlayerState.Prepared, player.getPlayerState());
        player.seekTo(1000);
        await("seek");
        startPlaying();
        // Pause then start returns to Started, a second pause stays Paused, and resume goes back
        // to Started.
        player.pause();
        player.start();
        assertEquals(PlayerState.Started, player.getPlayerState());
        player.pause();
        player.pause();
        assertEquals(PlayerState.Paused, player.getPlayerState());
        player.resume();
        assertEquals(PlayerState.Started, player.getPlayerState());

        // After stop, start, resume and seekTo all leave the state Stopped.
        player.stop();
        player.start();
        player.resume();
        player.seekTo(2000);
        assertEquals(PlayerState.Stopped, player.getPlayerState());
        // Clears older events so that a stale "seek" cannot appear. Replay must report replay and
        // a first frame but no seek.
        events.clear();
        player.replay();
        await("replay");
        await("first");
        assertFalse(events.toString(), events.contains("seek"));
        assertEquals(PlayerState.Started, player.getPlayerState());

        // plays to its end: the position then reads as the duration
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Advancing the looper clock by the 5000 ms duration ends playback.
        await("done");
        assertEquals(5000, player.getCurrentPosition());
    }

    @Test
    public void changeQualityFailCodesAndNearestSwitch() throws Exception {
        // Failure codes as asserted: 1 before any prepare, 2 while prepared but not started and
        // again after stop, 3 for the current quality LD and for an empty string.
        player.changeQuality("SD");
        assertEquals("cq-1", await("cq"));
        preparePlayAuth("LD");
        player.changeQuality("SD");
        assertEquals("cq-2", await("cq"));
        startPlaying();
        player.changeQuality("LD");
        assertEquals("cq-3", await("cq"));
        player.changeQuality("");
        assertEquals("cq-3", await("cq"));

        // Seeks to 30 s first. 4K is not offered, so the switch goes to the nearest SD and keeps
        // playing from at least that position.
        player.seekTo(30000);
        await("seek");
        player.changeQuality("4K");
        assertEquals("cq+SD", await("cq"));
        assertEquals("SD", player.getCurrentQuality());
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertTrue(player.getCurrentPosition() >= 30000);

        player.stop();
        player.changeQuality("FD");
        assertEquals("cq-2", await("cq"));
    }

    @Test
    public void unmuteRestoresHalfVolume() throws Exception {
        prepareLocal();
        // The value read back after setVolume is kept instead of assuming 50; mute reads 0, and
        // unmute restores that same value.
        player.setVolume(50);
        int half = player.getVolume();
        player.setMuteMode(true);
        assertEquals(0, player.getVolume());
        player.setMuteMode(false);
        assertEquals(half, player.getVolume());
    }
}
