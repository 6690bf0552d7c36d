/*
 * Drives the saving and playback parts of StudioActivity on top of DataManager. Save stores the
 * record and then runs a timed progress animation on a Handler; savingStateClear resets that
 * panel. TogglePlay starts playback and polls DataManager to update the play icon, the seek bar
 * and the duration text. onShareTrack encodes a record to MP3 on a worker thread and opens a share
 * chooser for the file through a FileProvider. attachView must be called first, because every view
 * lookup goes through the stored activity.
 */
package com.fendaro.VoiceTuner.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.DataManager;
import com.fendaro.VoiceTuner.data.storage.database.model.Record;
import com.fendaro.VoiceTuner.ecosystems.AdsHelper;
import com.fendaro.VoiceTuner.view.StudioActivity;

import java.io.File;
import java.util.Locale;

import jaygoo.library.converter.Mp3Converter;

public class PlayerPresenter{

    private StudioActivity studioActivity;
    private TextView duration;
    private LinearLayout savingState, saveButton;
    private ImageButton play;
    private SeekBar seekBar;
    private boolean isPlaying;
    /**
     * Counts ticks of the saving progress bar, from 0 up to 100.
     */
    private int progress = 0;
    /**
     * Shared by the save loop and the play loop, and each of them replaces it with a new Handler.
     * A running loop reposts through whichever Handler the field holds at that moment.
     */
    private Handler handler;
    private ProgressBar progressBar;
    private ImageView loadingSaving;
    private TextView savingStateText;

    public void attachView(StudioActivity studioActivity) { this.studioActivity = studioActivity; }

    public void initPlayer() {
        DataManager.getInstance().initPlayer(studioActivity);
    }

    public void deleteFile() {
        DataManager.getInstance().deleteFile();
    }

    /**
     * The progress bar does not read the save's state. It always runs about 100 steps of 20 ms,
     * which is roughly two seconds.
     */
    public void Save(String name) {
        DataManager.getInstance().saveRecord(name);
        savingState();
    }

    private void savingState() {
        savingState = studioActivity.findViewById(R.id.savingTrack_include);
        saveButton = studioActivity.findViewById(R.id.saveButton);
        savingState.setVisibility(View.VISIBLE);
        loadingSaving = studioActivity.findViewById(R.id.loadingSaving);
        progressBar = studioActivity.findViewById(R.id.progressBar);
        savingStateText = studioActivity.findViewById(R.id.savingTrack);
        progressBar.setProgress(0);
        progress = 0;
        final Runnable progressBarThread = new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progress++;
                // The runnable reposts itself until progress reaches 100, where the done image
                // and saveOffer() fire once.
                if (progress == 100) {
                    loadingSaving.setImageResource(R.drawable.done);
                    saveButton.setVisibility(View.VISIBLE);
                    savingStateText.setText(R.string.savingDone);
                    AdsHelper.getInstance().saveOffer();
                } else
                    handler.postDelayed(this, 20);
            }
        };
        handler = new Handler();
        handler.postDelayed(progressBarThread, 20);
    }

    /**
     * Must be called only after Save, because the views it resets are looked up only in
     * savingState().
     */
    public void savingStateClear() {
        savingState.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        loadingSaving.setImageResource(R.drawable.load);
        savingStateText.setText(R.string.savingTrack);
        progressBar.setProgress(0);
    }

    public boolean isPlaying() {
        return DataManager.getInstance().isPlaying();
    }


    /**
     * Each call starts a 40 ms loop that polls DataManager for play state, duration and position
     * until playback stops.
     */
    public void TogglePlay() {
        play = studioActivity.findViewById(R.id.playButton);
        DataManager.getInstance().play();
        final Runnable playButtonIcon = new Runnable() {
            @Override
            public void run() {
                isPlaying = DataManager.getInstance().isPlaying();
                // showDuration() must come first, as it is what assigns seekBar before the progress
                // update below.
                showDuration();
                if (!isPlaying) {
                    play.setImageResource(R.drawable.play);
                } else {
                    play.setImageResource(R.drawable.pause);
                    // The position uses the same units as the seek bar maximum from getDuration,
                    // which showDuration treats as milliseconds.
                    seekBar.setProgress((int) DataManager.getInstance().getPosition());
                    handler.postDelayed(this, 40);
                }
            }
        };
        handler = new Handler();
        handler.postDelayed(playButtonIcon, 40);
    }

    private void showDuration() {
        seekBar = studioActivity.findViewById(R.id.seekBar);
        duration = studioActivity.findViewById(R.id.duration);
        int max = (int) DataManager.getInstance().getDuration();
        seekBar.setMax(max);
        duration.setText(convertTime(max / 1000));
    }

    /**
     * Formats whole seconds as mm:ss. For example, 125 gives 02:05. Minutes are not capped, so
     * 3700 gives 61:40.
     */
    private String convertTime(int s) {
        return String.format(Locale.US,"%02d", s / 60) +
                ":" +
                String.format(Locale.US,"%02d", s % 60);
    }

    public void onShareTrack(Record record, Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Mp3Converter.init(16000, 1, 0, 44100, 96, 7);
        // The MP3 is written to the app's private files directory under the record's name, so
        // sharing the same record again writes to the same path.
        String fileName = activity.getFilesDir().getAbsolutePath()+"/" + record.getName() + ".mp3";
        File file = new File(fileName);
        // The encoding takes a while on a long record, so it runs off the main thread and the
        // chooser follows on it.
        new Thread() {
            @Override
            public void run() {
                Mp3Converter.convertMp3(record.getFilePath(), fileName);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The authority is the package name plus ".provider", which must match a
                        // FileProvider declared by the app. FLAG_GRANT_READ_URI_PERMISSION lets
                        // the chosen app read the file.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                        shareIntent.setDataAndType(uri, "audio/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share)));
                    }
                });
            }
        }.start();
    }
}
