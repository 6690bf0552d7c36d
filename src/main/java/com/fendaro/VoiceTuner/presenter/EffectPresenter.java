/*
 * Maps taps on the key and effect buttons of StudioActivity to DataManager settings, and keeps at
 * most one button lit in each group. selectKey turns a button id into a key value for
 * selectKeySelector, which toggles the stored key and swaps the button styling. selectFx checks
 * PreferencesHelper's purchase flag for some effects, sends an effect constant to DataManager and
 * lets selectFxSelector restyle the buttons. startKey, endIdKey and endIdFx carry the current key
 * and the lit button ids from one call to the next. attachView must run before any selection,
 * because every restyle looks up views through the activity.
 */
package com.fendaro.VoiceTuner.presenter;

import static com.fendaro.VoiceTuner.constants.AudioFxSettings.*;

import android.widget.Button;
import android.widget.ImageButton;

import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.DataManager;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;
import com.fendaro.VoiceTuner.ecosystems.AdsHelper;
import com.fendaro.VoiceTuner.view.StudioActivity;

public class EffectPresenter {
    private StudioActivity studioActivity;
    /**
     * startKey is the key value last sent to DataManager, or 0 when none is set. endIdKey and
     * endIdFx hold the ids of the lit key and effect buttons, and 0 means no button is lit.
     */
    private int startKey = 0, endIdKey = 0, endIdFx = 0;

    public void attachView(StudioActivity studioActivity) {
        this.studioActivity = studioActivity;
    }

    /**
     * Unlisted ids do nothing. Tapping the same key twice passes the same value twice, so
     * selectKeySelector clears it on the second tap.
     */
    public void selectKey(int idKey) {
        switch (idKey) {
            case R.id.keyC:
                selectKeySelector(idKey, KEY_C);
                break;
            case R.id.keyCd:
                selectKeySelector(idKey, KEY_Cd);
                break;
            case R.id.keyD:
                selectKeySelector(idKey, KEY_D);
                break;
            case R.id.keyDd:
                selectKeySelector(idKey, KEY_Dd);
                break;
            case R.id.keyE:
                selectKeySelector(idKey, KEY_E);
                break;
            case R.id.keyF:
                selectKeySelector(idKey, KEY_F);
                break;
            case R.id.keyFd:
                selectKeySelector(idKey, KEY_Fd);
                break;
            case R.id.keyG:
                selectKeySelector(idKey, KEY_G);
                break;
            case R.id.keyGd:
                selectKeySelector(idKey, KEY_Gd);
                break;
            case R.id.keyA:
                selectKeySelector(idKey, KEY_A);
                break;
            case R.id.keyAd:
                selectKeySelector(idKey, KEY_Ad);
                break;
            case R.id.keyB:
                selectKeySelector(idKey, KEY_B);
                break;
            // Both calls send 0 to setKey. When another key is highlighted, the first call moves
            // the highlight to keyB; the second toggles it off, leaving endIdKey at 0.
            case 0:
                if (endIdKey != R.id.keyB) selectKeySelector(R.id.keyB, 0);
                selectKeySelector(R.id.keyB, 0);
                break;
        }
    }

    private void selectKeySelector (int idKey, int val) {
        // Choosing the value already set turns it off and sends 0. For example, KEY_D followed by
        // KEY_D ends with setKey(0), and KEY_D followed by KEY_E ends with KEY_E.
        if (val == startKey) {
            startKey = 0;
            DataManager.getInstance().setKey(startKey);
        } else {
            DataManager.getInstance().setKey(val);
            startKey = val;
        }
        Button curBtn = studioActivity.findViewById(idKey);

        // prevBtn is looked up even when endIdKey is 0, but it is only used once endIdKey is
        // non-zero.
        Button prevBtn = studioActivity.findViewById(endIdKey);
        // Tapping a different button moves the highlight: the old button is dimmed and the tapped
        // one is lit. Tapping the lit button dims it and sets endIdKey back to 0, which matches
        // the value toggle above.
        if (idKey != endIdKey) {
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
     * power_synth, studio, clear_voice and on_the_road are stored and restyled only when the
     * purchase flag is set; otherwise AdsHelper.lockedFx() is called and nothing changes.
     * evil_lord, memento, chipmunk_solo and not_fx are applied without that check.
     */
    public void selectFx(int idFx) {
        switch (idFx) {
            case R.id.power_synth:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(POWER_SYNTH_FX);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.evil_lord:
                DataManager.getInstance().selectFx(EVIL_LORD_FX);
                selectFxSelector(idFx);
                break;
            case R.id.memento:
                DataManager.getInstance().selectFx(MEMENTO_FX);
                selectFxSelector(idFx);
                break;
            case R.id.chipmunk_solo:
                DataManager.getInstance().selectFx(CHIPMUNK_SOLO_FX);
                selectFxSelector(idFx);
                break;
            case R.id.studio:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(STUDIO_FX);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.clear_voice:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(CLEAR_VOICE_FX);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.on_the_road:
                if (PreferencesHelper.getInstance().isPurchased()) {
                    DataManager.getInstance().selectFx(ON_THE_ROAD_FX);
                    selectFxSelector(idFx);
                    break;
                } else {
                    AdsHelper.getInstance().lockedFx();
                }
                break;
            case R.id.not_fx:
                DataManager.getInstance().selectFx(NOT_FX);
                selectFxSelector(idFx);
                break;
        }
    }

    /**
     * Keys toggle, but tapping the active effect again restyles nothing, so an effect stays lit
     * until another is chosen. not_fx is dimmed on every change before the new button is lit, so
     * choosing not_fx itself dims it and then lights it again.
     */
    private void selectFxSelector(int idFx) {
        ImageButton curBtn = studioActivity.findViewById(idFx);
        ImageButton prevBtn = studioActivity.findViewById(endIdFx);
        ImageButton notBtn = studioActivity.findViewById(R.id.not_fx);
        if (idFx != endIdFx) {
            if (endIdFx != 0) {
                prevBtn.setBackground(studioActivity.getDrawable(R.drawable.mask_oval_off));
            }
            notBtn.setBackground(studioActivity.getDrawable(R.drawable.mask_oval_off));
            curBtn.setBackground(studioActivity.getDrawable(R.drawable.mask_oval));
            endIdFx = idFx;
        }

    }

    /**
     * Returns both groups to neutral: the effect becomes NOT_FX, and the key becomes 0 with no key
     * button lit.
     */
    public void resetFx() {
        selectFx(R.id.not_fx);
        selectKey(0);
    }

}
