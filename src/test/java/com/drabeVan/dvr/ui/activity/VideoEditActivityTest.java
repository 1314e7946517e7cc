/*
 * Robolectric tests for the trim screen, run on local clips whose metadata is registered with
 * ShadowMediaMetadataRetriever, so the activity reads a duration, type and size without real
 * media. The `open` helper starts VideoEditActivity and waits until the clip has loaded or a
 * dialog has appeared. The `trim` helper then runs a cut and waits for the question about deleting
 * the source. The tests check the SHARE file written to the video folder, what happens to the
 * source on each answer, and the PlaybackSourceEvent posts gathered in `sources` while the test
 * instance is registered on the default EventBus.
 */
package com.drabeVan.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drabeVan.dvr.PhoneHost;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.events.PlaybackSourceEvent;

import dvr.oneed.com.ait_wifi_lib.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    /**
     * Events are added in arrival order; tests read only the first entry or check that none
     * arrived.
     */
    private final ArrayList<String> sources = new ArrayList<>();

    @Subscribe
    public void on(PlaybackSourceEvent event) {
        sources.add(event.source);
    }

    @Before
    public void setUp() throws Exception {
        // Storage is reset before each test so that clips and SHARE files from an earlier test
        // cannot satisfy this test's existence checks.
        PhoneHost.resetStorage();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Each test runs on a new instance, so without this unregister the default bus would keep
        // delivering to instances from finished tests.
        EventBus.getDefault().unregister(this);
    }

    /** Opens the trim screen on a clip the phone's media framework reads (duration in ms, video and sound), or not (null). */
    private VideoEditActivity open(File source, String duration) throws Exception {
        String path = source.getAbsolutePath();
        // A null duration registers no metadata for the path, so the retriever finds nothing and
        // the activity takes its read-failure path; only the unreadable-video test uses this.
        if (duration != null) {
            // The duration string is in milliseconds: "20000" is a 20 s clip and "120000" is a 2
            // min clip.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        // setup() runs the activity through create, start and resume; "from" is the value that
        // later comes back in PlaybackSourceEvent.source.
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("inPath", path).putExtra("from", "local_from")).setup().get();
        // The wait ends on either outcome: a readable clip sets fileLoaded, and an unreadable one
        // shows its message dialog.
        PhoneHost.idleUntil(() -> activity.fileLoaded || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    /** Picks a range, starts and waits for the question whether to delete the source. */
    private Dialog trim(VideoEditActivity activity) throws Exception {
        activity.a(2000000L);
        activity.b(8000000L);
        activity.findViewById(R.id.buttonStart).performClick();
        String question = activity.getString(R.string.dvr_cut_video_delet_source);
        // Waiting for any showing dialog is not enough, because another dialog may be the latest,
        // so the wait also matches the message text against the delete-source question.
        PhoneHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && question.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString()));
        // The output takes the source's number into the video folder: both FILE0007.MP4 and
        // EVENT0007.MP4 produce SHARE0007.MP4, which is why both trim tests use 0007.
        assertTrue(new File(AppConfig.VIDEO_DIR, "SHARE0007.MP4").exists());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void trimsIntoTheShareFolderThenDeletesTheSourceWhenAsked() throws Exception {
        File source = PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR, "FILE0007.MP4", 1000);
        VideoEditActivity activity = open(source, "20000");
        assertTrue(activity.findViewById(R.id.buttonStart).isEnabled());
        // Confirming deletes the source, posts the "from" value and closes the screen, and the
        // three asserts that follow check each of these.
        trim(activity).findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(source.exists());
        assertEquals("local_from", sources.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepingTheSourceStaysOnTheScreen() throws Exception {
        // The source comes from the event folder, which shows that a kept source stays where it is
        // whatever its folder.
        File source = PhoneHost.file(AppConfig.EVENT_VIDEO_DIR, "EVENT0007.MP4", 1000);
        VideoEditActivity activity = open(source, "20000");
        trim(activity).findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(source.exists());
        // Keeping the source posts no PlaybackSourceEvent.
        assertTrue(sources.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aClipLongerThanTheTimelineCanBeTrimmed() throws Exception {
        // A 120000 ms clip (two minutes) must still leave the start button enabled.
        VideoEditActivity activity = open(PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR, "FILE0009.MP4", 1000), "120000");
        assertTrue(activity.findViewById(R.id.buttonStart).isEnabled());
    }

    @Test
    public void anUnreadableVideoClosesTheScreenAfterItsMessage() throws Exception {
        VideoEditActivity activity = open(PhoneHost.file(AppConfig.CYCLE_VIDEO_DIR, "FILE0008.MP4", 1000), null);
        assertFalse(activity.findViewById(R.id.buttonStart).isEnabled());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.video_read_fail),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the only way out of the message.
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
