/*
 * Drives the tracks screen under Robolectric. Each test starts from AppRun.reset and a fresh
 * studio, saves takes through the studio's record-and-save flow with saveTake, then opens the
 * tracks screen and checks its rows, the playback state reported by DataManager and the swipe
 * actions. Rows are read through the RecyclerView's view holders, so only positions that are laid
 * out can be checked. Swipe actions go through swipeAndPress, which drags a row open with
 * synthetic touch events, clicks a button in its bottom view and returns the newest dialog.
 */
package com.fendaro.voicetuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.data.storage.database.model.Record;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;
import com.fendaro.voicetuner.presentation.tracks.TracksActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The tracks screen, opened from the studio's records button.
 */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    /**
     * Reassigned when a test relaunches the app; saveTake and openTracks always act on the current
     * instance.
     */
    private StudioActivity studio;
    private TracksActivity tracks;

    @Before
    public void setUp() throws Exception {
        // Runs before each launch; emptyListKeepsTheHint expects zero rows, so takes from earlier
        // tests must not carry over.
        AppRun.reset();
        studio = AppRun.<StudioActivity>launch().get();
    }

    private void saveTake(String name, long millis) throws InterruptedException {
        AppRun.recordTake(studio, millis);
        AppRun.save(studio, name);
        AppRun.tap(studio, R.string.ok);
        // Idles the main looper for a second after confirming, so each save finishes before the
        // next take is recorded or the list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View row(int position) {
        RecyclerView list = tracks.findViewById(R.id.track_list);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // makes this throw, so callers ask only for visible rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int rowCount() {
        return ((RecyclerView) tracks.findViewById(R.id.track_list)).getAdapter().getItemCount();
    }

    /**
     * Starts 10 px inside the row's right edge and drags left in five moves of 60 px each, 300 px
     * in all. That is far past the touch slop and purely horizontal, so SwipeLayout takes the
     * drag, and on release it snaps open because more than half of the bottom view shows.
     */
    private AlertDialog swipeAndPress(int position, int action) {
        SwipeLayout swipe = row(position).findViewById(R.id.swipe);
        float x = swipe.getWidth() - 10;
        float y = swipe.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x - step * 60, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
        View bottom = swipe.findViewById(R.id.bottom_wraper);
        // Fully open means the surface has moved left by the whole bottom width and the bottom
        // view's translation is 0, which holds in either show mode (in pull-out mode, -w minus
        // -w).
        assertEquals(-bottom.getWidth(), swipe.getSurfaceView().getTranslationX(), 0.5);
        assertEquals(0, bottom.getTranslationX(), 0.5);
        swipe.findViewById(action).performClick();
        // Null when the pressed action opens no dialog; the share test ignores the result.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsSavedTakesAlsoAfterARestart() throws Exception {
        // A 1100 ms take shows as 00:01 and a 300 ms take as 00:00, so durations are cut to whole
        // seconds; rows follow the order the takes were saved.
        saveTake("first", 1100);
        saveTake("second", 300);
        tracks = AppRun.openTracks(studio);

        assertEquals(2, rowCount());
        assertEquals("first", text(row(0), R.id.name_track_list));
        assertEquals("00:01", text(row(0), R.id.duration_track_list));
        assertEquals("second", text(row(1), R.id.name_track_list));
        assertEquals("00:00", text(row(1), R.id.duration_track_list));
        assertEquals(View.INVISIBLE, tracks.findViewById(R.id.makeRecordText).getVisibility());

        // Finishing both activities and launching a new studio checks that the takes are reloaded
        // from storage rather than kept by the old screen.
        tracks.finish();
        studio.finish();
        studio = AppRun.<StudioActivity>launch().get();
        tracks = AppRun.openTracks(studio);
        assertEquals(2, rowCount());
        assertEquals("second", text(row(1), R.id.name_track_list));
    }

    @Test
    public void emptyListKeepsTheHint() {
        tracks = AppRun.openTracks(studio);
        assertEquals(0, rowCount());
        for (int id : new int[]{R.id.recordListEmpty, R.id.makeRecordText, R.id.arrowImage}) {
            assertEquals(View.VISIBLE, tracks.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rowPlaysAndPausesItsTakeAndAnotherRowTakesOver() throws Exception {
        saveTake("first", 1300);
        saveTake("second", 1300);
        tracks = AppRun.openTracks(studio);
        View first = row(0).findViewById(R.id.play_pause_track_list);

        first.performClick();
        assertTrue(DataManager.getInstance().isPlaying());
        assertEquals(R.drawable.pause, AppRun.imageOf(first));
        // The 1300 ms take still shows 00:01 right after play starts. After 300 ms of real time
        // and a looper idle it shows 00:00, so the label counts down the time left in whole
        // seconds.
        assertEquals("00:01", text(row(0), R.id.duration_track_list));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("00:00", text(row(0), R.id.duration_track_list));

        first.performClick();
        assertFalse(DataManager.getInstance().isPlaying());
        assertEquals(R.drawable.play, AppRun.imageOf(first));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Duration.ZERO means nothing is left queued on the main looper, so pausing stops the
        // periodic time updates.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Resumes the first take. Starting the second must then stop it, leaving the pause icon on
        // the second row only.
        first.performClick();
        View second = row(1).findViewById(R.id.play_pause_track_list);
        second.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(DataManager.getInstance().isPlaying());
        assertEquals(R.drawable.play, AppRun.imageOf(row(0).findViewById(R.id.play_pause_track_list)));
        assertEquals(R.drawable.pause, AppRun.imageOf(row(1).findViewById(R.id.play_pause_track_list)));
    }

    @Test
    public void playingRowKeepsItsTimeWhenItsViewShowsAnotherRow() throws Exception {
        saveTake("long", 2500);
        // Eleven short takes after the long one let scrolling move the long take's view holder off
        // screen, so its view can be rebound to other rows.
        for (int take = 1; take < 12; take++) {
            saveTake("short" + take, 100);
        }
        tracks = AppRun.openTracks(studio);
        row(0).findViewById(R.id.play_pause_track_list).performClick();
        // After 1100 ms of the 2500 ms take about 1400 ms remain, shown as 00:01. Each 100 ms take
        // shows 00:00, so a view that still received the playing row's updates would stand out.
        Thread.sleep(1100);

        RecyclerView list = tracks.findViewById(R.id.track_list);
        for (int step = 0; step < 12; step++) {
            // Scrolls one row height per step and idles 40 ms, so recycling and timer callbacks
            // interleave.
            list.scrollBy(0, row(step).getHeight());
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
        assertTrue(DataManager.getInstance().isPlaying());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("00:00", text(list.getChildAt(i), R.id.duration_track_list));
        }
    }

    @Test
    public void swipeEditRenamesTheTake() throws Exception {
        saveTake("first", 300);
        tracks = AppRun.openTracks(studio);

        AlertDialog dialog = swipeAndPress(0, R.id.Edit);
        EditText input = dialog.findViewById(R.id.input_text);
        // The edit dialog opens pre-filled with the current name.
        assertEquals("first", input.getText().toString());
        input.setText("renamed");
        AppRun.press(DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("renamed", text(row(0), R.id.name_track_list));
        // Reopening the screen reloads the list, which shows the new name was stored and not only
        // drawn.
        tracks.finish();
        tracks = AppRun.openTracks(studio);
        assertEquals("renamed", text(row(0), R.id.name_track_list));
    }

    @Test
    public void swipeDeleteRemovesRowFileAndDatabaseRowOnlyWhenConfirmed() throws Exception {
        saveTake("first", 1100);
        saveTake("second", 300);
        tracks = AppRun.openTracks(studio);
        File wav = new File(studio.getFilesDir(), "first.wav");
        // The take is still playing when it is deleted. The last steps check that the remaining
        // take then plays with its own stored duration.
        row(0).findViewById(R.id.play_pause_track_list).performClick();

        swipeAndPress(0, R.id.Delete);
        // Cancelling leaves both the row and first.wav in the files directory.
        AppRun.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rowCount());
        assertTrue(wav.exists());

        swipeAndPress(0, R.id.Delete);
        AppRun.press(DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, rowCount());
        assertEquals("second", text(row(0), R.id.name_track_list));
        assertFalse(wav.exists());
        List<Record> stored = DataManager.getInstance().getTrackList();
        assertEquals(1, stored.size());
        assertEquals("second", stored.get(0).getName());

        row(0).findViewById(R.id.play_pause_track_list).performClick();
        assertTrue(DataManager.getInstance().isPlaying());
        assertEquals(stored.get(0).getDuration(), DataManager.getInstance().getDuration(), 0.0);
    }

    @Test
    public void swipeShareOffersTheTakeAsMp3() throws Exception {
        saveTake("first", 300);
        tracks = AppRun.openTracks(studio);

        swipeAndPress(0, R.id.Share);

        // The started intent carries the send intent in EXTRA_INTENT. The take must already exist
        // as a non-empty first.mp3 in the files directory and is offered through a content URI
        // from the app's provider.
        Intent send = AppRun.awaitStarted(tracks).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(tracks.getFilesDir(), "first.mp3").length() > 0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.fendaro.voicetuner.provider/files/first.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void studioButtonReturnsToTheStudio() {
        tracks = AppRun.openTracks(studio);
        // Passes null as the clicked view; the button must finish the tracks screen to return to
        // the studio.
        tracks.onStudio(null);
        assertTrue(tracks.isFinishing());
    }
}
