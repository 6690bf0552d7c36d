package com.fendaro.voicetuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.data.audio.AudioManager;
import com.fendaro.voicetuner.presentation.tracks.TracksActivity;
import com.huawei.hms.iap.IapClient;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does and reads what it posts. Tests share one sandbox, so the app's
 * singletons and FileProvider's cached roots from an earlier test, with its own files dir, are reset
 * first.
 */
public final class AppRun {

    private AppRun() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field repository = EcosystemDependencyFactory.class.getDeclaredField("ecosystemRepository");
        repository.setAccessible(true);
        repository.set(EcosystemDependencyFactory.INSTANCE, null);
        Field fileProviders = FileProvider.class.getDeclaredField("sCache");
        fileProviders.setAccessible(true);
        ((Map<?, ?>) fileProviders.get(null)).clear();
        IapClient.setPaid(false);
        ShadowLog.clear();
    }

    /**
     * The activity that the manifest marks as launcher, created, started and resumed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Feeds the microphone 160 samples of the value every 10 ms, as a 16 kHz microphone would.
     */
    public static void feedMicrophone(short value) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                int samples = Math.min(160, sizeInShorts);
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + samples, value);
                return samples;
            }
        });
    }

    /**
     * Records for about the given real time from the studio, with permissions granted, and lets the
     * player panel slide in.
     */
    public static void recordTake(Activity studio, long millis) throws InterruptedException {
        grantPermissions();
        feedMicrophone((short) 1000);
        studio.findViewById(R.id.recButton).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(millis);
        studio.findViewById(R.id.recButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Touches the view as a finger would: down and up at the centre of its place in the window,
     * through the window's decor view, and lets the click run.
     */
    public static void tap(Activity activity, View view) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        float x = place[0] + view.getWidth() / 2f;
        float y = place[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Touches the shown button whose text is the string, as a user finds a button by its word.
     */
    public static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        tap(activity, found.get(0));
    }

    /**
     * Saves the take in the studio under the name with a touch on Save, and lets the progress run
     * to the end.
     */
    public static void save(Activity studio, String name) {
        ((TextView) studio.findViewById(R.id.recordName)).setText(name);
        tap(studio, R.string.save);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Opens the tracks screen with the studio's records button.
     */
    public static TracksActivity openTracks(Activity studio) {
        studio.findViewById(R.id.record_button).performClick();
        TracksActivity tracks = Robolectric.buildActivity(TracksActivity.class,
                shadowOf(studio).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return tracks;
    }

    /**
     * The activity that the given one starts on the main thread within five seconds, as a share
     * does once its MP3 is encoded.
     */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int wait = 0; wait < 500; wait++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Presses the button of the dialog shown last and lets its listener run.
     */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The resource that the image view shows.
     */
    public static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The app's audio manager, which holds the effect and key last sent to the player.
     */
    public static AudioManager audioManager() throws ReflectiveOperationException {
        Field field = DataManager.class.getDeclaredField("audioManager");
        field.setAccessible(true);
        return (AudioManager) field.get(DataManager.getInstance());
    }

    /**
     * The analytics events posted so far.
     */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytic")) {
            events.add(item.msg);
        }
        return events;
    }
}
