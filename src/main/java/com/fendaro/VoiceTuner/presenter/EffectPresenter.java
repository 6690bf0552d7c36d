package com.fendaro.VoiceTuner.presenter;

import android.widget.Button;
import android.widget.ImageButton;

import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.DataManager;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;
import com.fendaro.VoiceTuner.ecosystems.AdsHelper;
import com.fendaro.VoiceTuner.view.StudioActivity;

/**
 * Keeps the highlighted key and effect buttons in step with the key and effect chosen in
 * DataManager.
 */
public class EffectPresenter {
    private StudioActivity studioActivity;
    /**
     * startKey is the last value sent to setKey; endIdKey and endIdFx are the ids of the
     * highlighted key and effect buttons, and 0 means none.
     */
    private int startKey = 0, endIdKey = 0, endIdFx = 0;

    public void attachView(StudioActivity studioActivity) {
        this.studioActivity = studioActivity;
    }

    public void selectKey(int idKey) {
        // Key buttons map to values in steps of 100, from 1200 for keyC down to 100 for keyB, in
        // the order listed. Ids not listed are ignored.
        switch (idKey) {
            case R.id.keyC:
                selectKeySelector(idKey, 1200);
                break;
            case R.id.keyCd:
                selectKeySelector(idKey, 1100);
                break;
            case R.id.keyD:
                selectKeySelector(idKey, 1000);
                break;
            case R.id.keyDd:
                selectKeySelector(idKey, 900);
                break;
            case R.id.keyE:
                selectKeySelector(idKey, 800);
                break;
            case R.id.keyF:
                selectKeySelector(idKey, 700);
                break;
            case R.id.keyFd:
                selectKeySelector(idKey, 600);
                break;
            case R.id.keyG:
                selectKeySelector(idKey, 500);
                break;
            case R.id.keyGd:
                selectKeySelector(idKey, 400);
                break;
            case R.id.keyA:
                selectKeySelector(idKey, 300);
                break;
            case R.id.keyAd:
                selectKeySelector(idKey, 200);
                break;
            case R.id.keyB:
                selectKeySelector(idKey, 100);
                break;
            // Both calls send 0 to setKey. When another key is highlighted, the first call moves
            // the highlight to keyB; the second toggles it off, leaving endIdKey at 0.
            case 0:
                if (endIdKey != R.id.keyB) selectKeySelector(R.id.keyB, 0);
                selectKeySelector(R.id.keyB, 0);
                break;
        }
    }

    /**
     * Tapping the key whose value is already active sends 0 instead, so a second tap deselects it.
     * The value and the highlight are tracked separately: startKey by value, endIdKey by button
     * id.
     */
    private void selectKeySelector (int idKey, int val) {
        if (val == startKey) {
            startKey = 0;
            DataManager.getInstance().setKey(startKey);
        } else {
            DataManager.getInstance().setKey(val);
            startKey = val;
        }
        Button curBtn = (Button) studioActivity.findViewById(idKey);

        Button prevBtn = (Button) studioActivity.findViewById(endIdKey);
        if (idKey != endIdKey) {
            // prevBtn is only touched when a key was highlighted, since id 0 names no button.
            if (endIdKey != 0) {
                prevBtn.setTextColor(studioActivity.getResources().getColor(R.color.neonOff));
                prevBtn.setBackground(studioActivity.getDrawable(R.drawable.key_off));
            }
            curBtn.setTextColor(studioActivity.getResources().getColor(R.color.background));
            curBtn.setBackground(studioActivity.getDrawable(R.drawable.key_on));
            endIdKey = idKey;
        } else {
            curBtn.setTextColor(studioActivity.getResources().getColor(R.color.neonOff));
            curBtn.setBackground(studioActivity.getDrawable(R.drawable.key_off));
            endIdKey = 0;
        }
    }

    /**
     * Effects that need a purchase are applied only when isPurchased() is true. Otherwise
     * lockedFx() is called, and neither the DataManager effect nor the highlight changes.
     */
    public void selectFx(int idFx) {
        switch (idFx) {
            case R.id.power_synth:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(20);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.evil_lord:
                DataManager.getInstance().selectFx(18);
                selectFxSelector(idFx);
                break;
            case R.id.memento:
                DataManager.getInstance().selectFx(17);
                selectFxSelector(idFx);
                break;
            case R.id.chipmunk_solo:
                DataManager.getInstance().selectFx(15);
                selectFxSelector(idFx);
                break;
            case R.id.studio:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(13);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.clear_voice:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(14);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.on_the_road:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(19);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.not_fx:
                DataManager.getInstance().selectFx(0);
                selectFxSelector(idFx);
                break;
        }
    }

    /**
     * Unlike keys, reselecting the highlighted effect does nothing, so an effect can only be
     * cleared through not_fx.
     */
    private void selectFxSelector(int idFx) {
        ImageButton curBtn = (ImageButton) studioActivity.findViewById(idFx);
        ImageButton prevBtn = (ImageButton) studioActivity.findViewById(endIdFx);
        ImageButton notBtn = (ImageButton) studioActivity.findViewById(R.id.not_fx);
        if (idFx != endIdFx) {
            if (endIdFx != 0) {
                prevBtn.setBackground(studioActivity.getDrawable(R.drawable.mask_oval_off));
            }
            // notBtn is switched off before curBtn is switched on, so when idFx is not_fx it ends
            // up highlighted.
            notBtn.setBackground(studioActivity.getDrawable(R.drawable.mask_oval_off));
            curBtn.setBackground(studioActivity.getDrawable(R.drawable.mask_oval));
            endIdFx = idFx;
        }

    }

    /**
     * The effect is cleared first, then the key is sent back to 0.
     */
    public void resetFx() {
        selectFx(R.id.not_fx);
        selectKey(0);
    }

}
