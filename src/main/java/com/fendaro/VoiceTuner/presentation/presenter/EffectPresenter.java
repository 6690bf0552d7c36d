/*
 * Maps StudioActivity's key and effect button ids to values stored in DataManager, and keeps at
 * most one button of each group highlighted. For keys, startKey holds the last key value sent and
 * endIdKey holds the id of the lit button; pressing the same key again sends 0 and dims it. For
 * effects, endIdFx holds the lit button. Four effects are gated on isPurchase; without a purchase
 * they only post an event and set an offer place, and neither the selection nor the highlight
 * changes. attachView must come first, because every lookup and the repository need the activity.
 */
package com.fendaro.voicetuner.presentation.presenter;

import static com.fendaro.voicetuner.constants.AudioFxSettings.*;

import android.annotation.SuppressLint;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;
import com.lanvetor.shared_hms_iap.data.EcosystemRepository;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

public class EffectPresenter {

    private StudioActivity studioActivity;
    private EcosystemRepository ecosystem;

    /**
     * Last key value sent to DataManager, or 0 when no key is set.
     */
    private int startKey = 0;
    /**
     * Id of the highlighted key button, or 0 when none is lit.
     */
    private int endIdKey = 0;
    /**
     * Id of the highlighted effect button, or 0 before the first selection.
     */
    private int endIdFx = 0;

    public void attachView(StudioActivity studioActivity) {
        this.studioActivity = studioActivity;
        ecosystem = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(studioActivity);
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "NonConstantResourceId"})
    public void selectKey(int item){
        // Each key button id maps to its KEY_ constant. An id not listed here, other than 0,
        // matches no case and does nothing.
        switch (item) {
            case R.id.keyB: selectKeySelector(item,KEY_B); break;
            case R.id.keyAd: selectKeySelector(item,KEY_Ad); break;
            case R.id.keyA: selectKeySelector(item,KEY_A); break;
            case R.id.keyGd: selectKeySelector(item,KEY_Gd); break;
            case R.id.keyG: selectKeySelector(item,KEY_G); break;
            case R.id.keyFd: selectKeySelector(item,KEY_Fd); break;
            case R.id.keyF: selectKeySelector(item,KEY_F); break;
            case R.id.keyE: selectKeySelector(item,KEY_E); break;
            case R.id.keyDd: selectKeySelector(item,KEY_Dd); break;
            case R.id.keyD: selectKeySelector(item,KEY_D); break;
            case R.id.keyCd: selectKeySelector(item,KEY_Cd); break;
            case R.id.keyC: selectKeySelector(item,KEY_C); break;

            // Clears the key value to 0. When keyB is not the highlighted key, the first call
            // moves the highlight to keyB; the second removes it, leaving no key lit.
            case 0:
                if (endIdKey != R.id.keyB) selectKeySelector(R.id.keyB,0);
                selectKeySelector(R.id.keyB,0);
                break;
        }
    }

    private void selectKeySelector(int id, int item){

        // The value toggles: pressing KEY_A twice sends KEY_A, then 0. With item 0 the key becomes
        // 0 on either branch.
        if (item == startKey) {
            startKey = 0;
            DataManager.getInstance().setKey(startKey);
        } else {
            DataManager.getInstance().setKey(item);
            startKey = item;
        }

        Button selected = studioActivity.findViewById(id);
        // prev is only used when endIdKey is non-zero, that is, when some key is already lit.
        Button prev = studioActivity.findViewById(endIdKey);

        // A different button dims the previous one, if any, lights the new one and records it. The
        // same button dims itself and clears endIdKey.
        if (id != endIdKey) {
            if (endIdKey != 0)
            {
                prev.setTextColor(studioActivity.getResources().getColor(R.color.neonOff));
                prev.setBackground(ContextCompat.getDrawable(this.studioActivity, R.drawable.key_off));
            }
            selected.setTextColor(studioActivity.getResources().getColor(R.color.background));
            selected.setBackground(ContextCompat.getDrawable(this.studioActivity, R.drawable.key_on));
            endIdKey = id;
        }
        else {
            selected.setTextColor(studioActivity.getResources().getColor(R.color.neonOff));
            selected.setBackground(ContextCompat.getDrawable(this.studioActivity, R.drawable.key_off));
            endIdKey = 0;
        }
    }

    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    public void selectFx(int fxId){
        switch (fxId){
            // studio, clear_voice, on_the_road and power_synth need a purchase; chipmunk_solo,
            // memento, evil_lord and not_fx do not.
            case R.id.studio:
                if(ecosystem.isPurchase())
                {
                    DataManager.getInstance().selectFx(STUDIO_FX);
                    selectFxSelector(fxId);
                } else {
                    // The locked branch leaves DataManager's effect and the highlight unchanged;
                    // it only posts "locked.effect" and sets the offer place to "effects".
                    ecosystem.postEvent("locked.effect");
                    ecosystem.setOfferPlace("effects");
                }
                break;
            case R.id.clear_voice:
                if(ecosystem.isPurchase())
                {
                    DataManager.getInstance().selectFx(CLEAR_VOICE_FX);
                    selectFxSelector(fxId);
                } else {
                    ecosystem.postEvent("locked.effect");
                    ecosystem.setOfferPlace("effects");
                }
                break;
            case R.id.chipmunk_solo:
                DataManager.getInstance().selectFx(CHIPMUNK_SOLO_FX);
                selectFxSelector(fxId);
                break;
            case R.id.memento:
                DataManager.getInstance().selectFx(MEMENTO_FX);
                selectFxSelector(fxId);
                break;
            case R.id.evil_lord:
                DataManager.getInstance().selectFx(EVIL_LORD_FX);
                selectFxSelector(fxId);
                break;
            case R.id.on_the_road:
                if(ecosystem.isPurchase())
                {
                    DataManager.getInstance().selectFx(ON_THE_ROAD_FX);
                    selectFxSelector(fxId);
                } else {
                    ecosystem.postEvent("locked.effect");
                    ecosystem.setOfferPlace("effects");
                }
                break;
            case R.id.power_synth:
                if(ecosystem.isPurchase())
                {
                    DataManager.getInstance().selectFx(POWER_SYNTH_FX);
                    selectFxSelector(fxId);
                } else {
                    ecosystem.postEvent("locked.effect");
                    ecosystem.setOfferPlace("effects");
                }
                break;
            case R.id.not_fx:
                DataManager.getInstance().selectFx(NOT_FX);
                selectFxSelector(fxId);
                break;
            default: break;
        }
    }

    private void selectFxSelector(int id){
        ImageButton newFx = studioActivity.findViewById(id);
        ImageButton prevFx = studioActivity.findViewById(endIdFx);
        ImageButton defaultFx = studioActivity.findViewById(R.id.not_fx);

        // Pressing the lit effect again does nothing, unlike keys, which toggle off.
        if (id != endIdFx) {
            if (endIdFx != 0)
                prevFx.setBackground(ContextCompat.getDrawable(this.studioActivity, R.drawable.mask_oval_off));

            // not_fx is dimmed on every change. When not_fx itself is chosen, the next line lights
            // it again, so the default is lit only while it is the selection.
            defaultFx.setBackground(ContextCompat.getDrawable(this.studioActivity, R.drawable.mask_oval_off));
            newFx.setBackground(ContextCompat.getDrawable(this.studioActivity, R.drawable.mask_oval));
            endIdFx = id;
        }
    }

    /**
     * Selects not_fx, which is never gated, and then clears the key through the case 0 path.
     */
    public void resetFx(){
        selectFx(R.id.not_fx);
        selectKey(0);
    }

}
