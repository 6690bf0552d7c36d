/*
 * Tests what can be done with a finished take on the studio screen: rename through a dialog,
 * discard with confirmation, save to the track list with a progress panel, and share as MP3. Each
 * test resets shared state, launches the studio and records a 600 ms take, which leaves the player
 * panel shown. Buttons are found by their text and touched through AppRun, as a user would.
 */
package com.fendaro.voicetuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.data.storage.database.model.Record;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rename, discard, save and share of a take on the studio screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeTest {

    private StudioActivity studio;
    /**
     * The working file every new take is written to; tests check whether it survives discard, save
     * and OK.
     */
    private File recording;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        studio = AppRun.<StudioActivity>launch().get();
        recording = new File(studio.getFilesDir(), "audio_record_for_library_10_000.wav");
        AppRun.recordTake(studio, 600);
    }

    private String name() {
        return ((TextView) studio.findViewById(R.id.recordName)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pencilRenamesTheTakeAndCancelKeepsTheName() {
        String recorded = name();
        AppRun.tap(studio, R.string.rename);
        EditText input = dialog().findViewById(R.id.input_text);
        assertEquals(recorded, input.getText().toString());
        // The rename field opens holding the name, with the cursor at its end.
        assertEquals(recorded.length(), input.getSelectionStart());
        input.setText("take one");
        AppRun.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("take one", name());

        AppRun.tap(studio, R.string.rename);
        ((EditText) dialog().findViewById(R.id.input_text)).setText("other");
        // Cancel leaves the name as it was.
        AppRun.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("take one", name());
    }

    @Test
    public void discardDeletesTheTakeOnlyWhenConfirmed() throws Exception {
        studio.findViewById(R.id.chipmunk_solo).performClick();
        studio.findViewById(R.id.keyA).performClick();

        // Opening the discard dialog already stops playback and clears the effect and key, before
        // any choice is made.
        AppRun.tap(studio, R.string.discard);
        assertFalse(DataManager.getInstance().isPlaying());
        assertEquals(0, AppRun.audioManager().getFx());
        assertEquals(0, AppRun.audioManager().getKey());
        // Cancel keeps the file and leaves the player shown, with the record button still hidden.
        AppRun.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(recording.exists());
        assertEquals(View.INVISIBLE, studio.findViewById(R.id.recButton).getVisibility());

        studio.findViewById(R.id.keyB).performClick();
        AppRun.tap(studio, R.string.discard);
        // The key chosen after cancelling is cleared and unlit again by the next discard dialog.
        assertEquals(0, AppRun.audioManager().getKey());
        assertEquals(R.drawable.key_off, shadowOf(studio.findViewById(R.id.keyB).getBackground()).getCreatedFromResId());
        AppRun.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes the take, and one second of looper time lets the panel slide out and
        // the studio buttons return.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(recording.exists());
        for (int id : new int[]{R.id.recButton, R.id.record_button, R.id.studio_button, R.id.premium_button}) {
            assertEquals(View.VISIBLE, studio.findViewById(id).getVisibility());
        }
    }

    @Test
    public void saveStoresTheRowAndRendersTheTake() throws Exception {
        // Read before saving so it can be compared with the stored row.
        int length = (int) DataManager.getInstance().getDuration();
        AppRun.save(studio, "take");

        List<Record> records = DataManager.getInstance().getTrackList();
        assertEquals(1, records.size());
        Record record = records.get(0);
        assertEquals("take", record.getName());
        // Saving copies the take to a file named after the take in the files dir, and leaves the
        // working file in place.
        assertEquals(new File(studio.getFilesDir(), "take.wav").getAbsolutePath(), record.getFilePath());
        assertEquals(length, record.getDuration());
        assertTrue(System.currentTimeMillis() - record.getDate().getTime() < 60_000);
        assertTrue(Arrays.equals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(record.getFilePath()).toPath())));

        // The save progress ends at 99, not 100.
        assertEquals(99, ((ProgressBar) studio.findViewById(R.id.progressBar)).getProgress());
        assertEquals(studio.getString(R.string.savingDone), ((TextView) studio.findViewById(R.id.savingTrack)).getText().toString());
        assertEquals(View.VISIBLE, studio.findViewById(R.id.saveButton).getVisibility());
        assertEquals(R.drawable.done, AppRun.imageOf(studio.findViewById(R.id.loadingSaving)));
        assertTrue(AppRun.events().contains("save"));

        // Saving again under the same name adds no second row.
        AppRun.save(studio, "take");
        assertEquals(1, DataManager.getInstance().getTrackList().size());
    }

    @Test
    public void okOnSavedPanelReturnsToRecording() throws Exception {
        AppRun.save(studio, "take");
        AppRun.tap(studio, R.string.ok);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // OK deletes the working file and resets the saving panel for a new recording.
        assertFalse(recording.exists());
        assertEquals(View.VISIBLE, studio.findViewById(R.id.recButton).getVisibility());
        assertEquals(View.INVISIBLE, studio.findViewById(R.id.savingTrack_include).getVisibility());
        assertEquals(View.INVISIBLE, studio.findViewById(R.id.saveButton).getVisibility());
        assertEquals(0, ((ProgressBar) studio.findViewById(R.id.progressBar)).getProgress());
        assertEquals(R.drawable.load, AppRun.imageOf(studio.findViewById(R.id.loadingSaving)));

        AppRun.tap(studio, studio.findViewById(R.id.recButton));
        assertEquals("00:00", ((TextView) studio.findViewById(R.id.timer)).getText().toString());
        Thread.sleep(100);
        // The new recording writes past the 44-byte header.
        assertTrue(recording.length() > 44);
        // Stops the recording again so its thread does not keep writing after the test.
        AppRun.tap(studio, studio.findViewById(R.id.recButton));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void shareOffersTheSavedTakeAsMp3() throws Exception {
        AppRun.save(studio, "take");
        AppRun.tap(studio, R.string.share);
        // Encoding runs off the main thread, so the chooser is awaited rather than read at once.
        Intent chooser = AppRun.awaitStarted(studio);

        File mp3 = new File(studio.getFilesDir(), "take.mp3");
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertTrue(bytes.length > 0);
        // An MP3 starts either with an ID3 tag or with a frame sync: 0xFF, then a byte whose top
        // three bits are set.
        assertTrue(new String(bytes, 0, 3).equals("ID3") || (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xE0) == 0xE0);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority under its files root, not as
        // a file path.
        assertEquals("content://com.fendaro.voicetuner.provider/files/take.mp3", uri.toString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
