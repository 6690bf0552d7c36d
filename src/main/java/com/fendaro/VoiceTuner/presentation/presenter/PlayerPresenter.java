/*
 * Drives StudioActivity's player and save-progress views on top of DataManager. TogglePlay calls
 * play and, while playback runs, keeps a Handler loop every 40 ms that refreshes the duration and
 * seek bar; the loop stops itself once playback ends. Save stores the record and then runs a
 * separate 20 ms loop that fills a progress bar before switching to a done state. savingStateClear
 * reuses the views that loop found, so it needs a prior Save. onShareTrack encodes the record to
 * MP3 on a worker thread and opens a share chooser; attachView must come before any view call.
 */
package com.fendaro.voicetuner.presentation.presenter;

import android.annotation.SuppressLint;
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

import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.data.storage.database.model.Record;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;
import com.lanvetor.shared_hms_iap.data.EcosystemRepository;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

import java.io.File;
import java.util.Locale;

import jaygoo.library.converter.Mp3Converter;

@SuppressLint("NonConstantResourceId")
public class PlayerPresenter {

    private StudioActivity studioActivity;
    private EcosystemRepository ecosystem;

    /**
     * Tick counter for the save-progress loop, reset to 0 on each Save.
     */
    private int progress = 0;
    /**
     * Playing state as last read by the playback loop.
     */
    private boolean isPlaying;
    private Handler handler;
    private Runnable runnable;
    // The save progress has its own, so that pausing playback does not stop it.
    private Handler savingHandler;
    private Runnable savingRunnable;
    private SeekBar seekBar;
    private TextView saving, duration;
    private ImageButton play;
    private ImageView loadingSaving;
    private ProgressBar savingBar;
    private LinearLayout saveButton;
    private LinearLayout savingState;

    public void attachView(StudioActivity studioActivity) {
        this.studioActivity = studioActivity;
    }

    public void initPlayer() {
        DataManager.getInstance().initPlayer(studioActivity);
    }

    public void deleteFile() {
        DataManager.getInstance().deleteFile();
    }

    public void Save(String recordName) {
        DataManager.getInstance().saveRecord(recordName);
        savingState();
    }

    @SuppressLint("SetTextI18n")
    private void savingState() {
        savingState = studioActivity.findViewById(R.id.savingTrack_include);
        saveButton = studioActivity.findViewById(R.id.saveButton);
        savingState.setVisibility(View.VISIBLE);
        loadingSaving = studioActivity.findViewById(R.id.loadingSaving);
        savingBar = studioActivity.findViewById(R.id.progressBar);
        saving = studioActivity.findViewById(R.id.savingTrack);
        savingBar.setProgress(0);
        progress = 0;
        ecosystem = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(studioActivity);

        // Each tick shows progress, then increments it. Tick 100 shows 99 and sets progress to
        // 100, which switches to the done state, so at 20 ms per tick the fill takes about 2 s.
        savingRunnable = new Runnable()
        {
            public void run()
            {
                savingBar.setProgress(progress);
                progress++;
                if (progress == 100){
                    loadingSaving.setImageResource(R.drawable.done);
                    saveButton.setVisibility(View.VISIBLE);
                    saving.setText(R.string.savingDone);
                    ecosystem.postEvent("save");
                    // Nulling the handler marks the loop as finished; this branch does not post
                    // again.
                    if(savingHandler != null){
                        savingHandler.removeCallbacks(savingRunnable);
                        savingHandler = null;
                    }
                }else
                    savingHandler.postDelayed(this, 20);
            }
        };
        // The no-argument Handler binds to the calling thread's Looper, so the ticks run on that
        // thread.
        savingHandler = new Handler();
        savingHandler.postDelayed(savingRunnable, 20);
    }

    /**
     * Uses the views cached by savingState; before any Save these fields are still unset.
     */
    public void savingStateClear(){
        savingState.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        loadingSaving.setImageResource(R.drawable.load);
        saving.setText(R.string.savingTrack);
        savingBar.setProgress(0);
    }

    /*********** PLAYER FUNCTION *************/

    public boolean isPlaying(){
        return DataManager.getInstance().isPlaying();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void TogglePlay() {
        play = studioActivity.findViewById(R.id.playButton);
        // play toggles the player, and the state read right after decides the icon and whether the
        // loop starts or stops.
        DataManager.getInstance().play();

        if (DataManager.getInstance().isPlaying()) {
            play.setImageResource(R.drawable.pause);
            runnable = new Runnable()
            {
                @SuppressLint("SetTextI18n")
                public void run() {
                    isPlaying = DataManager.getInstance().isPlaying();
                    showDuration();
                    if (!isPlaying) {
                        play.setImageResource(R.drawable.play);
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                            handler = null;
                        }
                    } else
                        seekBar.setProgress((int) DataManager.getInstance().getPosition());
                    // Once the loop has stopped itself, handler is null and nothing is reposted;
                    // otherwise the loop runs again in 40 ms.
                    if (handler != null)
                        handler.postDelayed(this, 40);
                }
            };
            handler = new Handler();
            handler.postDelayed(runnable, 40);

        } else {
            play.setImageResource(R.drawable.play);
            if (handler != null){
                handler.removeCallbacks(runnable);
                handler = null;
            }
        }
    }

    private void showDuration(){
        seekBar = studioActivity.findViewById(R.id.seekBar);

        // The listener is set again on every tick. Only user drags move the player position;
        // progress set by the loop is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (fromUser)
                    DataManager.getInstance().setPosition(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        duration = studioActivity.findViewById(R.id.duration);

        // The seek bar max uses the same units as getPosition, and the label divides by 1000, so
        // 125000 becomes 125 s and shows as "02:05".
        int PlayerDuration = (int) DataManager.getInstance().getDuration();
        seekBar.setMax(PlayerDuration);
        duration.setText(convertTime(PlayerDuration/1000));
    }

    private String convertTime(int sec)
    {
        // Minutes are not capped at 59 or 99, so 6000 s gives "100:00".
        int min = sec / 60;
        sec = sec % 60;
        return String.format(Locale.US,"%02d", min) + ":" + String.format(Locale.US,"%02d", sec);
    }

    public void onShareTrack(Record record, Activity activity) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // The converter is set up on the calling thread before the worker thread starts encoding.
        Mp3Converter.init(16000, 1, 0, 44100, 96, 7);
        String filePathCov = activity.getFilesDir().getAbsolutePath() + "/" + record.getName() + ".mp3";
        // The encoding takes a while on a long take, so it runs off the main thread and the
        // chooser follows on it.
        new Thread(() -> {
            Mp3Converter.convertMp3(record.getFilePath(), filePathCov);
            activity.runOnUiThread(() -> {
                File file = new File(filePathCov);
                // The authority is the package name plus ".provider", so a FileProvider must be
                // declared under that authority.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

                shareIntent.setDataAndType(uri, "audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the receiving app open the content URI of the MP3.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share)));
            });
        }).start();
    }

}
