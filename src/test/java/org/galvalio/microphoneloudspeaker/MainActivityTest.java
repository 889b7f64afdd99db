/*
 * Robolectric tests that start MainActivity and check its microphone-to-speaker audio, equalizer
 * presets, layout padding, back dialog, interstitial ad and release on destroy. Each test calls
 * start(), which stores the controller that later pause, resume and destroy calls use, and the
 * @After method reads it too. A test that skips start() leaves controller null, so stopAudio
 * throws. Audio runs on its own thread, so tests wait with awaitRecording, and main-looper work
 * (ad loads, dialog clicks) is run on demand by idling the looper.
 */
package org.galvalio.microphoneloudspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // setup() drives create, start, resume and makes the activity visible, so tests begin from
        // a running screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void stopAudio() {
        // Runs after every test, including those that already destroyed or finished the activity.
        controller.get().closeAll();
    }

    private static void awaitRecording(MainActivity activity) throws InterruptedException {
        // Recording starts on another thread, so this polls up to 500 times at 10 ms, about 5
        // seconds. If recording begins after 120 ms, the loop ends after about 12 sleeps. If it
        // never begins, the assertion below fails.
        for (int i = 0; i < 500 && activity.recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING; i++) {
            Thread.sleep(10);
        }
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.recorder.getRecordingState());
        // The track is checked only once the recorder reports recording, with no wait of its own.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.track.getPlayState());
    }

    private static void assertStopped(MainActivity activity) {
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, activity.recorder.getRecordingState());
        assertEquals(AudioManager.MODE_NORMAL, activity.am.getMode());
    }

    /**
     * The background is matched by the resource id it was inflated from. Levels are compared from
     * band 0 upward, so passing fewer levels than bands checks only the leading ones. band is a
     * short because getBandLevel takes a short.
     */
    private static void assertPreset(MainActivity activity, int drawable, int... levels) {
        assertEquals(drawable, shadowOf(activity.layoutid.getBackground()).getCreatedFromResId());
        for (short band = 0; band < levels.length; band++) {
            assertEquals(levels[band], activity.mEqualizer.getBandLevel(band));
        }
    }

    @Test
    public void startPlaysTheMicrophoneWithTheTheatrePresetOnLayoutHigh() throws Exception {
        MainActivity activity = start();

        awaitRecording(activity);
        assertEquals(AudioManager.MODE_IN_CALL, activity.am.getMode());
        assertPreset(activity, R.drawable.theatre_screen, 200, 700, 1100, 700, 200);
        assertTrue(activity.mEqualizer.getEnabled());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // layout_high pads by 16dp, layout_medium by 8dp; the default screen is 320dp wide at mdpi.
        assertEquals(16, activity.layoutid.getPaddingTop());
    }

    /** A device that supports none of the app's sample rates for recording. */
    @Implements(AudioRecord.class)
    public static class NoSampleRateRecord {
        /**
         * Reporting ERROR_BAD_VALUE for every buffer-size query makes each sample rate the
         * activity tries fail.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Test
    @Config(shadows = NoSampleRateRecord.class)
    public void startFinishesWhenNoSampleRateGivesARecorder() {
        assertTrue(start().isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp")
    public void widthsFrom380To499UseLayoutMedium() {
        // At the default mdpi density 1dp is 1px, so the 8dp padding of layout_medium reads as 8.
        assertEquals(8, start().layoutid.getPaddingTop());
    }

    @Test
    public void eachPresetSetsItsLevelsAndBackground() {
        MainActivity activity = start();

        // Theatre is pressed last, after four other presets, so its levels must be re-applied
        // rather than left over from start.
        activity.noise.performClick();
        assertPreset(activity, R.drawable.noise_screen, 1100, 1100, 0, -600, -1100);
        activity.sports.performClick();
        assertPreset(activity, R.drawable.sports_screen, 100, 0, 0, 600, 900);
        activity.meeting.performClick();
        assertPreset(activity, R.drawable.meeting_screen, 400, 800, 550, 0, -250);
        activity.conversation.performClick();
        assertPreset(activity, R.drawable.conversation_screen, 0, 0, 0, 0, 0);
        activity.theatre.performClick();
        assertPreset(activity, R.drawable.theatre_screen, 200, 700, 1100, 700, 200);
    }

    @Test
    public void stopEndsTheAudioAndAPresetStartsItAgain() throws Exception {
        MainActivity activity = start();
        awaitRecording(activity);
        // Casting through Object compiles whatever the field's declared type is, and throws
        // ClassCastException at run time if the object is not a Thread.
        Thread audio = (Thread) (Object) activity.audio;

        activity.stop.performClick();
        // join returns after 5 seconds even if the thread still runs, so isAlive tells a real stop
        // from a timeout.
        audio.join(5000);
        assertFalse(audio.isAlive());
        assertStopped(activity);
        assertEquals(R.drawable.stop_screen, shadowOf(activity.layoutid.getBackground()).getCreatedFromResId());

        activity.sports.performClick();
        awaitRecording(activity);
    }

    @Test
    public void leavingTheScreenStopsTheAudioUntilAPresetIsPressed() throws Exception {
        MainActivity activity = start();
        awaitRecording(activity);

        // Pause then resume, after which the audio must still be stopped, not restarted by resume.
        controller.pause().resume();
        assertStopped(activity);

        activity.meeting.performClick();
        awaitRecording(activity);
    }

    @Test
    public void aClosedInterstitialIsReplacedSoStopOnceAndBackShowOne() {
        MainActivity activity = start();
        // The load posted during setup has already run, because setup idles the main looper.
        assertTrue(activity.mInterstitialAd.isLoaded());

        activity.stop.performClick();
        assertFalse(activity.mInterstitialAd.isLoaded());
        // Closing the shown ad posts a new load, and it only completes once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mInterstitialAd.isLoaded());

        activity.stop.performClick();
        // The second stop leaves the replaced ad loaded, so stop shows an ad only once.
        assertTrue(activity.mInterstitialAd.isLoaded());

        pressBack(activity);
        assertFalse(activity.mInterstitialAd.isLoaded());
    }

    private AlertDialog pressBack(MainActivity activity) {
        activity.onBackPressed();
        // The cast assumes the last dialog created is the quit prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs anything the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = start();

        AlertDialog dialog = pressBack(activity);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        press(pressBack(activity), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // A released recorder reports STATE_UNINITIALIZED, so quitting also released it.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.recorder.getState());
    }

    @Test
    public void rateUsOpensTheStoreAppOrElseTheStorePage() {
        MainActivity activity = start();
        String details = "details?id=org.galvalio.microphoneloudspeaker";

        press(pressBack(activity), AlertDialog.BUTTON_NEUTRAL);
        // Without checkActivities, Robolectric records any started intent, so the market URI is
        // captured even though no app handles it.
        assertEquals(Uri.parse("market://" + details), shadowOf(activity).getNextStartedActivity().getData());

        // From here startActivity throws when no activity resolves the intent. The market intent
        // then fails and only the registered web page resolves, which forces the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + details));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        press(pressBack(activity), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void destroyReleasesTheRecorderTrackAndEqualizer() {
        MainActivity activity = start();

        controller.pause().stop().destroy();

        assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.recorder.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.track.getState());
        // A released equalizer throws IllegalStateException on any call, which shows it was
        // released.
        assertThrows(IllegalStateException.class, () -> activity.mEqualizer.getEnabled());
    }
}
