/*
 * Tests the studio screen: recording a take to its WAV file, the player that opens after a take,
 * pause and seeking, effect and key buttons, and stopping a recording when the screen is left.
 * Each test resets shared state and launches the studio. Helpers in AppRun drive the shadow
 * microphone, the looper and real sleeps so the recording thread writes samples.
 */
package com.fendaro.voicetuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Recording, the player, effects and keys on the studio screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {

    /**
     * Kept so the last test can pause, resume and destroy the studio.
     */
    private ActivityController<StudioActivity> controller;
    private StudioActivity studio;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        controller = AppRun.launch();
        studio = controller.get();
    }

    private TextView text(int id) {
        return studio.findViewById(id);
    }

    @Test
    public void recordsTakeThenOpensAndPlaysIt() throws Exception {
        AppRun.grantPermissions();
        // A distinctive sample value lets the first and last samples in the file prove they came
        // from the microphone feed.
        AppRun.feedMicrophone((short) 1234);
        studio.findViewById(R.id.recButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:00", text(R.id.timer).getText().toString());
        // The timer is driven by the main looper, so advancing the looper by one second moves it
        // from 00:00 to 00:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", text(R.id.timer).getText().toString());
        // Real time for the recording thread, which reads 160 samples per 10 ms from the fed
        // microphone.
        Thread.sleep(300);

        studio.findViewById(R.id.recButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File wav = new File(studio.getFilesDir(), "audio_record_for_library_10_000.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The WAV header is 44 bytes, and offset 40 holds the data size in little-endian order; it
        // must equal the file length minus the header once recording stops.
        assertEquals(bytes.length - 44, data.getInt(40));
        // More than 1600 two-byte samples, which is ten reads or 100 ms of the 16 kHz feed.
        assertTrue(bytes.length > 44 + 2 * 1600);
        assertEquals(1234, data.getShort(44));
        assertEquals(1234, data.getShort(bytes.length - 2));

        assertTrue(text(R.id.recordName).getText().toString()
                .matches("Record_\\d\\d\\.\\d\\d\\.\\d{4}_\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.INVISIBLE, studio.findViewById(R.id.recButton).getVisibility());
        assertEquals(View.INVISIBLE, studio.findViewById(R.id.premium_button).getVisibility());
        assertTrue(DataManager.getInstance().isPlaying());
        assertEquals(R.drawable.pause, AppRun.imageOf(studio.findViewById(R.id.playButton)));
        // At 16 kHz with two bytes per sample, 32000 data bytes make one second: 44800 bytes give
        // 1400 ms.
        int length = (bytes.length - 44) * 1000 / 32000;
        assertEquals(length, ((SeekBar) studio.findViewById(R.id.seekBar)).getMax());
        // The duration label shows whole seconds, so 1400 ms reads 00:01.
        assertEquals(String.format("00:%02d", length / 1000), text(R.id.duration).getText().toString());
    }

    @Test
    public void deniedPermissionShowsToastAndRecordsNothing() throws Exception {
        studio.findViewById(R.id.recButton).performClick();
        // The click asks for permissions instead of recording, because none were granted.
        String[] asked = shadowOf(studio).getLastRequestedPermission().requestedPermissions;

        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Only the first requested permission is denied, which is enough to block recording.
        results[0] = PackageManager.PERMISSION_DENIED;
        studio.onRequestPermissionsResult(0, asked, results);
        // Two seconds of looper time let the toast post and give any recording time to start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(studio.getString(R.string.permissions), ShadowToast.getTextOfLatestToast());
        assertEquals(studio.getString(R.string.rec), text(R.id.timer).getText().toString());
        assertFalse(new File(studio.getFilesDir(), "audio_record_for_library_10_000.wav").exists());
    }

    @Test
    public void playPausesAndSeekBarSeeks() throws Exception {
        // A 1.2 second take leaves room to pause, seek and keep playing.
        AppRun.recordTake(studio, 1200);
        View play = studio.findViewById(R.id.playButton);

        // A real touch through the decor view, so the button's touch handling runs and not just
        // its click listener.
        AppRun.tap(studio, play);
        assertFalse(DataManager.getInstance().isPlaying());
        assertEquals(R.drawable.play, AppRun.imageOf(play));
        double paused = DataManager.getInstance().getPosition();
        Thread.sleep(100);
        // While paused, the position must stay exactly the same over real time.
        assertEquals(paused, DataManager.getInstance().getPosition(), 0.0);

        SeekBar seekBar = studio.findViewById(R.id.seekBar);
        // Tapping the centre of the bar seeks to about half, and the player position must equal
        // the bar's progress.
        AppRun.tap(studio, seekBar);
        int sought = seekBar.getProgress();
        assertTrue(sought > 0);
        assertEquals(sought, DataManager.getInstance().getPosition(), 0.0);

        AppRun.tap(studio, play);
        assertTrue(DataManager.getInstance().isPlaying());
        assertEquals(R.drawable.pause, AppRun.imageOf(play));
        Thread.sleep(100);
        // Real time lets playback advance, and the looper idle lets the progress update post to
        // the bar.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(seekBar.getProgress() > sought);
    }

    @Test
    public void freeEffectsApplyAndLight() throws Exception {
        // Pairs of a view and the effect value it sends; not_fx sends 0.
        int[][] effects = {{R.id.chipmunk_solo, 15}, {R.id.memento, 17}, {R.id.evil_lord, 18}, {R.id.not_fx, 0}};
        for (int[] effect : effects) {
            studio.findViewById(effect[0]).performClick();
            assertEquals(effect[1], AppRun.audioManager().getFx());
            assertEquals(R.drawable.mask_oval, shadowOf(studio.findViewById(effect[0]).getBackground()).getCreatedFromResId());
        }
        // Picking another effect unlights the one before, so only the last pick stays lit.
        assertEquals(R.drawable.mask_oval_off, shadowOf(studio.findViewById(R.id.memento).getBackground()).getCreatedFromResId());
    }

    @Test
    public void lockedEffectsPostEventAndKeepTheEffect() throws Exception {
        // An effect is chosen first so the test can show that locked clicks keep it.
        studio.findViewById(R.id.memento).performClick();
        for (int id : new int[]{R.id.studio, R.id.clear_voice, R.id.on_the_road, R.id.power_synth}) {
            studio.findViewById(id).performClick();
            assertEquals(17, AppRun.audioManager().getFx());
            assertEquals(R.drawable.mask_oval_off, shadowOf(studio.findViewById(id).getBackground()).getCreatedFromResId());
        }
        // Each of the four locked clicks posts the event once.
        assertEquals(4, AppRun.events().stream().filter("locked.effect"::equals).count());
    }

    @Test
    public void keyButtonSendsItsValueAndClearsOnSecondPress() throws Exception {
        Button keyA = studio.findViewById(R.id.keyA);
        keyA.performClick();
        assertEquals(300, AppRun.audioManager().getKey());
        assertEquals(R.drawable.key_on, shadowOf(keyA.getBackground()).getCreatedFromResId());

        // Another key replaces the value and unlights the key before.
        studio.findViewById(R.id.keyFd).performClick();
        assertEquals(600, AppRun.audioManager().getKey());
        assertEquals(R.drawable.key_off, shadowOf(keyA.getBackground()).getCreatedFromResId());

        // Pressing the lit key again clears the value to 0 and unlights it.
        studio.findViewById(R.id.keyFd).performClick();
        assertEquals(0, AppRun.audioManager().getKey());
        assertEquals(R.drawable.key_off, shadowOf(studio.findViewById(R.id.keyFd).getBackground()).getCreatedFromResId());

        studio.findViewById(R.id.keyF).performClick();
        assertEquals(700, AppRun.audioManager().getKey());
    }

    /**
     * Starts a recording with a constant sample of 1, granting permissions first so the click
     * records at once.
     */
    private void startRecording() {
        AppRun.grantPermissions();
        AppRun.feedMicrophone((short) 1);
        studio.findViewById(R.id.recButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void leavingTheStudioStopsTheRecording() throws Exception {
        File wav = new File(studio.getFilesDir(), "audio_record_for_library_10_000.wav");
        startRecording();
        // Pausing stops the recording: the file stops growing and its header already holds the
        // final data size.
        controller.pause();
        long length = wav.length();
        Thread.sleep(100);
        assertEquals(length, wav.length());
        assertEquals(length - 44, ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(40));
        controller.resume();

        startRecording();
        studio.onBackPressed();
        assertTrue(studio.isFinishing());
        // Gives the writer time to stop before the length is measured.
        Thread.sleep(50);
        long afterBack = wav.length();
        Thread.sleep(100);
        assertEquals(afterBack, wav.length());

        // A new launch is needed because the first studio is finishing; destroying it also stops
        // the recording and logs End_Session.
        ActivityController<StudioActivity> other = AppRun.launch();
        studio = other.get();
        startRecording();
        other.pause().stop().destroy();
        long afterDestroy = wav.length();
        Thread.sleep(100);
        assertEquals(afterDestroy, wav.length());
        assertTrue(AppRun.events().contains("End_Session"));
    }
}
