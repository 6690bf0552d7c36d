/*
 * Hosts the recording studio screen. onCreate sets up Realm and the preferences singleton, then
 * creates the presenters and the dialog helper, and each layout onClick handler forwards its
 * button to one of them. Recording, playback, effect and key selection, saving and sharing go
 * through the presenters; rename and discard go through DialogView. Purchase state from
 * PreferencesHelper and restore callbacks from InappHelper decide when disableAbs hides the
 * premium and vip views: on each resume with a stored purchase, and on each successful restore.
 */
package com.fendaro.VoiceTuner.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.storage.database.model.Record;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;
import com.fendaro.VoiceTuner.ecosystems.AdsHelper;
import com.fendaro.VoiceTuner.ecosystems.InappHelper;
import com.fendaro.VoiceTuner.ecosystems.PurchaseHelper;
import com.fendaro.VoiceTuner.presenter.EffectPresenter;
import com.fendaro.VoiceTuner.presenter.PlayerPresenter;
import com.fendaro.VoiceTuner.presenter.RecordPresenter;
import com.fendaro.VoiceTuner.presenter.RecorderPresenter;

import io.realm.Realm;

public class StudioActivity extends AppCompatActivity {

    RecorderPresenter recorderPresenter;
    PlayerPresenter playerPresenter;
    EffectPresenter effectPresenter;
    RecordPresenter recordPresenter;
    DialogView dialogView;
    ConstraintLayout constraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);
        Realm.init(this);
        // Must run before onResume, which reads isPurchased through the same singleton.
        initSharedPreferences();
        InappHelper.newInstance().InstantiateAndConnectToPlayBillingService(this);
        AdsHelper.getInstance().toggleTrial(this);
        constraintLayout = findViewById(R.id.activity_studio);
        recorderPresenter = new RecorderPresenter();
        // Each presenter is attached to this activity before its init call.
        recorderPresenter.attachView(this);
        recorderPresenter.initRecView();
        effectPresenter = new EffectPresenter();
        effectPresenter.attachView(this);
        playerPresenter = new PlayerPresenter();
        playerPresenter.attachView(this);
        playerPresenter.initPlayer();
        dialogView = new DialogView();
        dialogView.attachView(this);
        recordPresenter = new RecordPresenter();
        PurchaseHelper.getInstance().initMockPurchaseManager(this);
    }

    private void initSharedPreferences() {
        // Activity-private preferences; TracksActivity reads isPurchased through the singleton set
        // here, so it sees this file.
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        PreferencesHelper.getInstance().setSharedPreferences(sharedPreferences);
    }

    @Override
    public void onStart() {
        super.onStart();
        AdsHelper.getInstance().initSAdManager(constraintLayout);
        restorePurchaseListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns, premium views are hidden if a purchase is already stored.
        if (PreferencesHelper.getInstance().isPurchased()) disableAbs();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AdsHelper.getInstance().presentStandartBanner();
        }
    }


    private void restorePurchaseListener() {
        AdsHelper.getInstance().setListener();

        // Replaces any listener set by Premium; with this one, only a successful restore hides the
        // premium views.
        InappHelper.newInstance().setListener(new InappHelper.RestorePurchasesListener() {
            @Override
            public void onRestoreComplete(boolean status) {
                if (status)
                    disableAbs();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 0 is handled.
        if (requestCode == 0) {
            // An empty or mismatched result, as when the request is interrupted, is ignored.
            if (grantResults.length >= 1 && grantResults.length == permissions.length) {
                boolean checkRes = true;
                // Every entry is checked, with one toast for each denied permission; recording
                // starts only when all are granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), R.string.permissions, Toast.LENGTH_LONG).show();
                        checkRes = false;
                    }
                }
                if (checkRes) {
                    Log.d("PermissionsResult", "ok");
                    recorderPresenter.startStopRecord();
                }
            }
        }
    }

    /**
     * Layout onClick handlers from here on; each receives the clicked View.
     */
    public void ToggleRecord(View view) {
        recorderPresenter.checkPermissionsAndStart();
    }

    public void Records(View view) {
        startActivity(new Intent(this, TracksActivity.class));

    }

    /**
     * Toggles only while playing, so a stopped player is left as it is.
     */
    private void pauseIfPlaying() {
        if (playerPresenter.isPlaying()) playerPresenter.TogglePlay();
    }

    public void Premium(View view) {

        AdsHelper.getInstance().premiumOffer();

        // Unlike the listener from restorePurchaseListener, this one hides the premium views
        // whatever status is reported.
        InappHelper.newInstance().setListener(new InappHelper.RestorePurchasesListener() {
            @Override
            public void onRestoreComplete(boolean status) {
                disableAbs();
            }
        });
    }

    public void TogglePlay(View view) {
        playerPresenter.TogglePlay();
    }


    public void Correct(View view) {

        dialogView.renameDialog();

    }

    /**
     * The dialog does not block, so effects are reset and playback paused at once, even if the
     * user then cancels.
     */
    public void Cancel(View view) {

        dialogView.cancelDialog();
        effectPresenter.resetFx();
        pauseIfPlaying();

    }

    public void Save(View view) {

        TextView recordName = findViewById(R.id.recordName);
        // Saves under the name now in recordName, which renameDialog may have edited.
        playerPresenter.Save(String.valueOf(recordName.getText()));
        effectPresenter.resetFx();
        pauseIfPlaying();
    }

    public void ShareTrack(View view) {
        // Shares the last entry of the presenter's track list.
        int last = recordPresenter.getTrackList().size() - 1;
        Record rec = recordPresenter.getTrackList().get(last);
        playerPresenter.onShareTrack(rec, this);
    }

    public void SavingTrackStateOk(View view) {

        // Same reset as confirming the discard dialog, followed by clearing the saving state.
        dialogView.refreshView();
        playerPresenter.savingStateClear();
    }

    public void selectKey(View view) {
        // The clicked view's id selects the key; selectFx below works the same way for effects.
        effectPresenter.selectKey(view.getId());
    }

    public void selectFx(View view) {
        effectPresenter.selectFx(view.getId());
    }

    /**
     * Hides the four vip labels, the tab bar, the premium button and the spacer. It does not check
     * for a purchase; each caller decides that.
     */
    private void disableAbs() {

        final TextView vip_clear_voice = findViewById(R.id.vip_clear_voice);
        final TextView vip_on_the_road = findViewById(R.id.vip_on_the_road);
        final TextView vip_power_synth = findViewById(R.id.vip_power_synth);
        final TextView vip_studio = findViewById(R.id.vip_studio);
        final ConstraintLayout tabbar = findViewById(R.id.tabbar);

        LinearLayout space = findViewById(R.id.space);
        final Button premium = findViewById(R.id.premium_button);
        vip_clear_voice.setVisibility(View.GONE);
        vip_on_the_road.setVisibility(View.GONE);
        vip_power_synth.setVisibility(View.GONE);
        vip_studio.setVisibility(View.GONE);
        tabbar.setVisibility(View.GONE);
        premium.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
    }

}
