/*
 * Drives voice recording for the studio screen. After a permission check it starts DataManager
 * recording and shows a running mm:ss timer. On stop it ends the recording, slides in the playback
 * panel and starts playing the new take. Views come from the attached StudioActivity, so
 * attachView must run before initRecView, and both before any recording call. isRecording changes
 * only in startStopRecord, which StudioActivity calls from taps, from its permission result and
 * from its lifecycle callbacks.
 */
package com.fendaro.voicetuner.presentation.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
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

import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecorderPresenter {

    private StudioActivity studioActivity;
    private TextView timer;
    private ImageView indicatorRec;
    private ImageButton rec;
    /**
     * Chooses which branch startStopRecord takes, and flips only after that branch has run.
     */
    private boolean isRecording = false;
    private int seconds = 0;
    private int min = 0;
    private Runnable runnable;
    private Handler timerHandler;
    /**
     * This presenter is separate from StudioActivity's own and is attached to the activity when
     * the playback panel starts sliding in.
     */
    private PlayerPresenter playerPresenter = new PlayerPresenter();

    public void attachView(StudioActivity studioActivity) {
        this.studioActivity = studioActivity;
    }

    public void initRecView() {
        timer = studioActivity.findViewById(R.id.timer);
        indicatorRec = studioActivity.findViewById(R.id.indicatorRec);
        rec = studioActivity.findViewById(R.id.recButton);
    }

    public void checkPermissionsAndStart(){
        // If any of the three is missing, all three are requested together with request code 0,
        // the code StudioActivity.onRequestPermissionsResult checks before it starts recording
        // itself; with all three granted, recording starts here at once.
        final String[] PERMISSION ={Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        for(String permission : PERMISSION) {
            if (ContextCompat.checkSelfPermission(studioActivity,permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(studioActivity,PERMISSION, 0);
                return;
            }
        }
        startStopRecord();
    }

    public void startStopRecord() {
        // The branch is picked from the state before this call, so a stop happens only after a
        // start has run. Starting runs the timer before DataManager begins recording; stopping
        // ends the recording, then runs the panel animation, then cancels the timer.
        if (!isRecording) {
            timer();
            indicatorRec.setVisibility(View.GONE);
            DataManager.getInstance().startRecord(studioActivity);
        } else {
            DataManager.getInstance().stopRecord();
            setAnimRecVoiceLayout();
            removeTimer();
        }
        isRecording = !isRecording;
    }

    public boolean isRecording() {
        return isRecording;
    }

    //Timer
    private void timer() {
        // The counters restart with each recording. Traced: seconds 0 shows 00:00 at once, and
        // each later tick shows the value and then increments it. After 00:59, seconds is 60, so
        // the next tick rolls to min 1, shows 01:00 and sets seconds to 1 for the following 01:01.
        seconds = 0;
        min = 0;
        runnable = () -> {
            String time;
            try {
                if (seconds == 60) {
                    seconds = 0;
                    min += 1;
                    time = String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", seconds);
                    timer.setText(time);
                    seconds = 1;
                } else {
                    time = String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", seconds);
                    timer.setText(time);
                    seconds += 1;
                }
                // Each tick reschedules itself one second later until removeTimer removes it.
                timerHandler.postDelayed(runnable, 1000);
            } catch (Exception e) { e.printStackTrace(); }
        };
        // A fresh Handler is made per recording on the calling thread's looper; removeTimer nulls
        // it, so every removeTimer needs a timer call before it.
        timerHandler = new Handler();
        timerHandler.postDelayed(runnable, 0);
    }

    private void removeTimer(){
        timerHandler.removeCallbacks(runnable);
        timerHandler = null;
    }

    //Animation
    private void setAnimRecVoiceLayout() {
        LinearLayout playerVoice = studioActivity.findViewById(R.id.recVoice);
        LinearLayout tabbarLayout = studioActivity.findViewById(R.id.tabbar_button);
        TextView recordName = studioActivity.findViewById(R.id.recordName);
        Button recordButton = studioActivity.findViewById(R.id.record_button);
        Button studioButton = studioActivity.findViewById(R.id.studio_button);
        Button premiumButton = studioActivity.findViewById(R.id.premium_button);

        // The title is the record string resource, an underscore, and the current local time as
        // day.month.year_hour:minute:second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss", Locale.US);
        String recordTitle = studioActivity.getResources().getString(R.string.record) + "_" + simpleDateFormat.format(new Date());
        // The timer text returns to the rec label, and the indicator hidden while recording shows
        // again.
        timer.setText(R.string.rec);
        indicatorRec.setVisibility(View.VISIBLE);
        Animation recVoiceLayoutAnim = AnimationUtils.loadAnimation(studioActivity, R.anim.anim_rec_voice_layout);
        Animation tabbarAnim = AnimationUtils.loadAnimation(studioActivity, R.anim.anim_tabbar);
        playerVoice.startAnimation(recVoiceLayoutAnim);
        tabbarLayout.startAnimation(tabbarAnim);
        recVoiceLayoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The track is opened in DataManager as the slide begins, so the end callback has
                // something to play.
                DataManager.getInstance().openTrack(studioActivity);
                playerPresenter.attachView(studioActivity);
                recordName.setText(recordTitle);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rec.setVisibility(View.INVISIBLE);
                playerVoice.setClickable(false);
                playerVoice.setFocusable(false);
                recordButton.setVisibility(View.INVISIBLE);
                studioButton.setVisibility(View.INVISIBLE);
                premiumButton.setVisibility(View.INVISIBLE);
                // A second toggle happens only if DataManager reports no playback after the first,
                // so a toggle that left playback stopped gets one more attempt.
                playerPresenter.TogglePlay();
                if (!DataManager.getInstance().isPlaying()) {
                    playerPresenter.TogglePlay();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
