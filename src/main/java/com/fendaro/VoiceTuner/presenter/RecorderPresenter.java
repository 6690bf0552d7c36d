/*
 * Runs recording in StudioActivity. It checks permissions, starts and stops recording through
 * DataManager, shows an elapsed-time counter, and when recording stops animates the screen over to
 * playback of the new take. startStopRecord flips flag on each call, so calls alternate between
 * start and stop, while isActive and timerHandler end the timer thread. attachView and then
 * initRecView must run before recording starts, because the timer, indicator and record button
 * views come from them. A private PlayerPresenter is attached during the stop animation and starts
 * playback.
 */
package com.fendaro.VoiceTuner.presenter;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.DataManager;
import com.fendaro.VoiceTuner.view.StudioActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecorderPresenter {
    /**
     * When flag is true, the next startStopRecord call starts a recording. The timer thread reads
     * isActive to decide whether to keep running.
     */
    private boolean flag = true, isActive;
    private TextView timer;
    private ImageView indicatorRec;
    private ImageButton rec;
    private Handler timerHandler;
    /**
     * seconds and min hold the elapsed time shown by the timer; both are reset at the start of
     * each recording.
     */
    private int seconds = 0, min = 0;
    private StudioActivity studioActivity;
    private PlayerPresenter playerPresenter = new PlayerPresenter();

    public void attachView(StudioActivity studioActivity) { this.studioActivity = studioActivity; }

    public void initRecView() {
        timer = studioActivity.findViewById(R.id.timer);
        indicatorRec = studioActivity.findViewById(R.id.indicatorRec);
        rec = studioActivity.findViewById(R.id.recButton);
    }

    public void checkPermissionsAndStart() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // If any of the three permissions is missing, all three are requested together with
        // request code 0, and the method returns without starting a recording.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(studioActivity, p) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(studioActivity, permissions, 0);
                return;
            }
        }
        startStopRecord();
    }

    public void startStopRecord() {
        if (flag) {
            flag = false;
            isActive = true;
            timer();
            indicatorRec.setVisibility(View.GONE);
            DataManager.getInstance().startRecord(studioActivity);

        } else {
            flag = true;
            isActive = false;
            DataManager.getInstance().stopRecord();
            setAnimRecVoiceLayout();
        }
    }

    /**
     * The worker thread only sleeps and posts. All counting and text updates run in the posted
     * runnables, on the thread that created timerHandler.
     */
    private void timer() {
        seconds = 0;
        min = 0;
        timerHandler = new Handler();
        final Handler handler = timerHandler;
        new Thread() {
            public void run() {
                try {
                    // After stopping, the loop ends within one more sleep of 1000 ms, also when
                    // a new recording has started and made its own handler. The catch covers an
                    // interrupted sleep.
                    while (isActive && handler == timerHandler) {
                        timerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String time;
                                // Each tick shows the current value and then advances seconds. At
                                // 60 the display rolls over to the next minute, and seconds jumps
                                // to 1 so the next tick shows :01. For example, 00:59 is followed
                                // by 01:00 and then 01:01, and the first tick shows 00:00.
                                if (seconds == 60) {
                                    seconds = 0;
                                    min++;
                                    time = String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", seconds);
                                    timer.setText(time);
                                    seconds = 1;
                                } else {
                                    time = String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", seconds);
                                    timer.setText(time);
                                    seconds++;
                                }
                            }
                        });
                        sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setAnimRecVoiceLayout() {
        final LinearLayout recVoiceLayout = studioActivity.findViewById(R.id.recVoice);
        final LinearLayout tabbarLayout = studioActivity.findViewById(R.id.tabbar_button);
        final TextView recordName = studioActivity.findViewById(R.id.recordName);
        final Button recordButton = studioActivity.findViewById(R.id.record_button);
        final Button studioButton = studioActivity.findViewById(R.id.studio_button);
        final Button premiumButton = studioActivity.findViewById(R.id.premium_button);
        // The name joins the localized record string with day.month.year_hour:minute:second, so
        // two recordings stopped in the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss", Locale.US);
        String date = sdf.format(new Date());
        final String record = studioActivity.getResources().getString(R.string.record) + "_" + date;
        timer.setText(R.string.rec);
        indicatorRec.setVisibility(View.VISIBLE);
        final Animation animRecVoiceLayout = AnimationUtils.loadAnimation(studioActivity, R.anim.anim_rec_voice_layout);
        Animation animTabbar = AnimationUtils.loadAnimation(studioActivity, R.anim.anim_tabbar);
        recVoiceLayout.startAnimation(animRecVoiceLayout);
        tabbarLayout.startAnimation(animTabbar);
        animRecVoiceLayout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The new track is opened as the animation starts, so it is loaded before
                // onAnimationEnd asks for playback.
                DataManager.getInstance().openTrack(studioActivity);
                playerPresenter.attachView(studioActivity);
                recordName.setText(record);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                rec.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.INVISIBLE);
                studioButton.setVisibility(View.INVISIBLE);
                premiumButton.setVisibility(View.INVISIBLE);
                // If the first call leaves DataManager not playing, TogglePlay runs once more,
                // which calls play() again and starts another polling loop.
                playerPresenter.TogglePlay();
                if (!DataManager.getInstance().isPlaying()) {playerPresenter.TogglePlay();}
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
