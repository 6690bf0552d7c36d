/*
 * Tests premium offers, store purchases, restore at launch and the settings dialog on the studio
 * and tracks screens. Each test resets shared state, launches the launcher activity, sets whether
 * the store reports paid with IapClient.setPaid, and then clicks through the screens. It checks
 * the stored flag, the ad status, the applied effect and the visibility of premium views.
 */
package com.fendaro.voicetuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eco.sadmanager.SadManager;
import com.eco.sadmanager.support.SAdManagerStatus;
import com.fendaro.voicetuner.presentation.studio.StudioActivity;
import com.fendaro.voicetuner.presentation.tracks.TracksActivity;
import com.huawei.hms.iap.IapClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Premium offers, purchases from the store, their restore, and the settings dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Every one of these views must share one visibility: all VISIBLE while nothing is bought, all
     * GONE once a purchase is stored and the studio resumes.
     */
    private static final int[] PREMIUM_VIEWS = {R.id.vip_studio, R.id.vip_clear_voice, R.id.vip_on_the_road,
            R.id.vip_power_synth, R.id.premium_button, R.id.space};

    /**
     * The controller is kept so a test can pause and resume the studio, which is when it redraws
     * its premium views.
     */
    private ActivityController<StudioActivity> controller;
    private StudioActivity studio;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        controller = AppRun.launch();
        studio = controller.get();
    }

    /**
     * Reads the flag straight from the "ecosystem" preferences under "purchase", the key
     * SharedPref writes, so it checks what a later launch would read rather than what the screen
     * shows.
     */
    private boolean kept() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ecosystem", Context.MODE_PRIVATE)
                .getBoolean("purchase", false);
    }

    private void assertPremiumViews(int visibility) {
        for (int id : PREMIUM_VIEWS) {
            assertEquals(visibility, studio.findViewById(id).getVisibility());
        }
    }

    @Test
    public void unpaidStoreUnlocksNothing() throws Exception {
        studio.findViewById(R.id.premium_button).performClick();
        TracksActivity tracks = AppRun.openTracks(studio);
        tracks.findViewById(R.id.premium).performClick();
        studio.findViewById(R.id.studio).performClick();
        controller.pause().resume();

        // Both premium buttons, on the studio and on the tracks screen, post the event once each;
        // the locked effect posts its own event instead.
        assertEquals(2, AppRun.events().stream().filter("premium.button"::equals).count());
        assertTrue(AppRun.events().contains("locked.effect"));
        assertFalse(kept());
        // An unpaid offer leaves the effect unapplied, so the player still has no effect.
        assertEquals(0, AppRun.audioManager().getFx());
        assertPremiumViews(View.VISIBLE);
        assertEquals(View.VISIBLE, tracks.findViewById(R.id.premium).getVisibility());
    }

    @Test
    public void paidPurchaseUnlocksEffectsAndHidesPremium() throws Exception {
        // With the store reporting paid, the purchase callback runs within the click, so the
        // assertions below need no looper idle.
        IapClient.setPaid(true);
        studio.findViewById(R.id.premium_button).performClick();

        assertTrue(kept());
        // Storing the purchase also turns ads off, which leaves the ad status at Nothing.
        assertEquals(SAdManagerStatus.Nothing, SadManager.getAdStatus());
        studio.findViewById(R.id.power_synth).performClick();
        // The effect that was locked before now applies on its first click, and its button lights.
        assertEquals(20, AppRun.audioManager().getFx());
        assertEquals(R.drawable.mask_oval, shadowOf(studio.findViewById(R.id.power_synth).getBackground()).getCreatedFromResId());

        // Premium views only hide after the studio passes through pause and resume.
        controller.pause().resume();
        assertPremiumViews(View.GONE);
        assertEquals(View.GONE, AppRun.openTracks(studio).findViewById(R.id.premium).getVisibility());

        AppRun.recordTake(studio, 300);
        AppRun.tap(studio, R.string.discard);
        AppRun.press(DialogInterface.BUTTON_POSITIVE);
        // After a confirmed discard the premium button comes back INVISIBLE for a subscriber,
        // where an unpaid user sees it VISIBLE.
        assertEquals(View.INVISIBLE, studio.findViewById(R.id.premium_button).getVisibility());
    }

    @Test
    public void lockedEffectBuysTheSubscriptionFromTheOffer() throws Exception {
        IapClient.setPaid(true);
        // The first click on a locked effect only opens the offer: the purchase is stored, but the
        // effect stays unapplied until the next click.
        studio.findViewById(R.id.clear_voice).performClick();
        assertTrue(AppRun.events().contains("locked.effect"));
        assertEquals(0, AppRun.audioManager().getFx());
        assertTrue(kept());

        studio.findViewById(R.id.clear_voice).performClick();
        assertEquals(14, AppRun.audioManager().getFx());
    }

    @Test
    public void startRestoresThePurchaseStateFromTheStore() throws Exception {
        IapClient.setPaid(true);
        studio.findViewById(R.id.premium_button).performClick();
        // commit writes synchronously, so a true flag after the next launch can only come from the
        // restore.
        RuntimeEnvironment.getApplication().getSharedPreferences("ecosystem", Context.MODE_PRIVATE)
                .edit().putBoolean("purchase", false).commit();
        studio = AppRun.<StudioActivity>launch().get();
        assertTrue(kept());
        assertPremiumViews(View.GONE);

        // Once the store owns nothing, restore writes false as well, and ads come back with status
        // AllElemets.
        IapClient.setPaid(false);
        studio = AppRun.<StudioActivity>launch().get();
        assertFalse(kept());
        assertEquals(SAdManagerStatus.AllElemets, SadManager.getAdStatus());
        assertPremiumViews(View.VISIBLE);
    }

    private void checkSettings(Activity activity) {
        activity.findViewById(R.id.settings).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The two links share this base and this query and differ only in the path segment between
        // them.
        String site = "https://privacy0.company.example/api/v3/privacy/";
        String app = "?company_id=30&inner_id=android.577919.appgallery";

        dialog.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(site + "privacy_policy" + app), privacy.getData());
        dialog.findViewById(R.id.tos).performClick();
        assertEquals(Uri.parse(site + "terms_of_use" + app), shadowOf(activity).getNextStartedActivity().getData());

        dialog.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsDialogOpensLinksAndCloses() {
        checkSettings(studio);
        checkSettings(AppRun.openTracks(studio));
    }
}
