/*
 * Hosts the studio screen. onCreate builds the recorder, effect and player presenters plus the
 * dialog helper, each attached to this activity, and sets up the purchase ecosystem. The public
 * methods taking a View are layout click callbacks that forward to those presenters.
 * RecorderPresenter asks for the recording permission and the answer arrives here, and a running
 * recording is stopped whenever the screen pauses, is destroyed or is left with Back. Each resume
 * hides the premium extras once a purchase is reported, and session events are posted on start and
 * on destroy.
 */
package com.fendaro.voicetuner.presentation.studio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.data.storage.database.model.Record;
import com.fendaro.voicetuner.presentation.dialog.DialogView;
import com.fendaro.voicetuner.presentation.dialog.SettingsDialog;
import com.fendaro.voicetuner.presentation.presenter.EffectPresenter;
import com.fendaro.voicetuner.presentation.presenter.PlayerPresenter;
import com.fendaro.voicetuner.presentation.presenter.RecorderPresenter;
import com.fendaro.voicetuner.presentation.tracks.TrackPresenter;
import com.fendaro.voicetuner.presentation.tracks.TracksActivity;
import com.lanvetor.shared_hms_iap.data.EcosystemRepository;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

import io.realm.Realm;

public class StudioActivity extends AppCompatActivity {

    private EcosystemRepository ecosystem;
    private DialogView dialogView;
    private EffectPresenter effectPresenter;
    private PlayerPresenter playerPresenter;
    private RecorderPresenter recorderPresenter;
    private TrackPresenter trackPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);

        // Realm is initialised before any presenter is built, ahead of anything they reach through
        // it.
        Realm.init(this);

        recorderPresenter = new RecorderPresenter();
        recorderPresenter.attachView(this);
        // initRecView finds its views through this activity, so it follows setContentView and
        // attachView.
        recorderPresenter.initRecView();

        effectPresenter = new EffectPresenter();
        effectPresenter.attachView(this);

        playerPresenter = new PlayerPresenter();
        playerPresenter.attachView(this);
        playerPresenter.initPlayer();

        dialogView = new DialogView();
        dialogView.attachView(this);

        // Used only to read DataManager's track list when sharing.
        trackPresenter = new TrackPresenter();

        ecosystem = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(this);
        // The purchase manager is set up only when the factory returns a repository.
        if (ecosystem != null) {
            ecosystem.initPurchaseManager(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ecosystem.isPurchase()) {
            disableAbs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the one RecorderPresenter.checkPermissionsAndStart requests with. Results
        // count only when there is one per permission, so an empty array leaves recording
        // unstarted. Each denied permission shows its own toast, and recording starts only if none
        // was denied.
        if (requestCode == 0) {
            if (grantResults.length >= 1 && grantResults.length == permissions.length) {
                boolean flag = true;
                for (int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), R.string.permissions, Toast.LENGTH_LONG).show();
                        flag = false;
                    }
                }
                if (flag) {
                    Log.d("PermissionsResult", "ok");
                    recorderPresenter.startStopRecord();
                }
            }
        }
    }

    public void ToggleRecord(View view) {
        // Permissions are checked on every tap; when all are held, this starts or stops recording
        // right away.
        recorderPresenter.checkPermissionsAndStart();
    }

    public void Records(View view) {
        startActivity(new Intent(this, TracksActivity.class));
    }

    /**
     * Pauses playback when it is running.
     */
    private void pauseIfPlaying() {
        if (playerPresenter.isPlaying()) {
            playerPresenter.TogglePlay();
        }
    }

    public void Premium(View view) {
        ecosystem.postEvent ("premium.button");
        ecosystem.setOfferPlace("premium");
    }

    public void TogglePlay(View view) {
        playerPresenter.TogglePlay();
    }

    public void Correct(View view) {
        dialogView.renameDialog();
    }

    public void Cancel(View view) {
        dialogView.cancelDialog();
        effectPresenter.resetFx();
        pauseIfPlaying();
    }

    public void Save(View view) {
        TextView nameView = findViewById(R.id.recordName);
        // The name comes from the recordName view, which RecorderPresenter fills with a
        // time-stamped title after a recording stops.
        playerPresenter.Save(String.valueOf(nameView.getText()));
        effectPresenter.resetFx();
        pauseIfPlaying();
    }

    public void ShareTrack(View view) {
        // Shares the record at the last index of DataManager's track list.
        int last = trackPresenter.getTrackList().size() - 1;
        Record item = trackPresenter.getTrackList().get(last);
        playerPresenter.onShareTrack(item, this);
    }

    public void SavingTrackStateOk(View view) {
        dialogView.refreshView();
        playerPresenter.savingStateClear();
    }

    public void onSettings(View v) {
        new SettingsDialog().show(getSupportFragmentManager(), "");
    }

    public void selectKey(View view) {
        // The clicked view's id tells EffectPresenter which key was chosen, and likewise which
        // effect in selectFx.
        effectPresenter.selectKey(view.getId());
    }

    public void selectFx(View view) {
        effectPresenter.selectFx(view.getId());
    }

    /**
     * Hides the four vip labels, the premium button and the space layout once a purchase is
     * reported.
     */
    private void disableAbs() {
        TextView vipClearVoice = findViewById(R.id.vip_clear_voice);
        TextView vipOnTheRoad = findViewById(R.id.vip_on_the_road);
        TextView vipPowerSynth = findViewById(R.id.vip_power_synth);
        TextView vipStudio = findViewById(R.id.vip_studio);
        LinearLayout spaceLayout = findViewById(R.id.space);
        Button premiumButton = findViewById(R.id.premium_button);
        vipClearVoice.setVisibility(View.GONE);
        vipOnTheRoad.setVisibility(View.GONE);
        vipPowerSynth.setVisibility(View.GONE);
        vipStudio.setVisibility(View.GONE);
        premiumButton.setVisibility(View.GONE);
        spaceLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ecosystem.postEvent("Start_Session");
        ecosystem.postEvent("Init_Balance");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ecosystem.postEvent("End_Session");
        // startStopRecord toggles, so the isRecording guard keeps these lifecycle calls from
        // starting a recording when none is running.
        if (recorderPresenter.isRecording()) {
            recorderPresenter.startStopRecord();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorderPresenter.isRecording()) {
            recorderPresenter.startStopRecord();
        }
    }

    @Override
    public void onBackPressed(){
        // Any running recording is stopped before finishAndRemoveTask closes the activity and
        // removes its task from recents.
        super.onBackPressed();
        if (recorderPresenter.isRecording()) {
            recorderPresenter.startStopRecord();
        }
        finishAndRemoveTask();
    }
}
