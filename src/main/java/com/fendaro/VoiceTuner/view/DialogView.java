/*
 * Builds the two confirmation dialogs for StudioActivity: one edits the name shown in its
 * recordName text view, and one discards the current take. attachView must be called with the
 * activity before either dialog is built, because every view lookup and every dialog goes through
 * that reference. Confirming the discard dialog runs refreshView, which asks a PlayerPresenter to
 * delete the file, shows the record, studio and premium controls again and starts the cancel
 * animations on the recording panel and the tab bar.
 */
package com.fendaro.VoiceTuner.view;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;
import com.fendaro.VoiceTuner.presenter.PlayerPresenter;

class DialogView {

    /**
     * A separate presenter instance from the one StudioActivity creates; here it is used only for
     * deleteFile.
     */
    private PlayerPresenter playerPresenter = new PlayerPresenter();
    /**
     * Null until attachView runs; every method below dereferences it.
     */
    private StudioActivity studioActivity;

    void attachView(StudioActivity studioActivity) {
        this.studioActivity = studioActivity;
    }

    void renameDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(studioActivity);
        alert.setTitle(R.string.dialog_save);
        final TextView recordName = studioActivity.findViewById(R.id.recordName);
        final LayoutInflater inflater = LayoutInflater.from(studioActivity);
        // Inflated without a parent; AlertDialog.setView places it inside the dialog.
        View subView = inflater.inflate(R.layout.rename_dialog, null);
        final EditText input = subView.findViewById(R.id.input_text);
        // Prefills the field with the current name and puts the cursor at its end.
        input.setText(recordName.getText());
        input.setSelection(input.getText().length());
        alert.setView(subView);


        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Only the on-screen text changes here; StudioActivity.Save later reads the name
                // from recordName.
                recordName.setText(input.getText());
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();

    }

    /**
     * Only the OK button changes state, through refreshView; cancelling leaves the take as it is.
     */
    void cancelDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(studioActivity);
        alert.setTitle(R.string.dialog_cancel);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                refreshView();

            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();

    }

    /**
     * Deletes the file first and then restores the controls; StudioActivity.SavingTrackStateOk
     * calls it directly, without a dialog.
     */
    void refreshView() {

        playerPresenter.deleteFile();

        setAnimCancel();

    }

    private void setAnimCancel() {

        final Button rec = studioActivity.findViewById(R.id.record_button);
        final Button studio = studioActivity.findViewById(R.id.studio_button);
        final Button premium = studioActivity.findViewById(R.id.premium_button);

        rec.setVisibility(View.VISIBLE);
        studio.setVisibility(View.VISIBLE);
        // The premium button reappears only while preferences record no purchase.
        if (!PreferencesHelper.getInstance().isPurchased()) premium.setVisibility(View.VISIBLE);

        Animation AnimCancelRecVoice = AnimationUtils.loadAnimation(studioActivity, R.anim.anim_rec_voice_cancel_layout);
        Animation AnimCancelTabbar = AnimationUtils.loadAnimation(studioActivity, R.anim.anim_cancel_tabbar);

        ImageButton recButton = studioActivity.findViewById(R.id.recButton);
        recButton.setVisibility(View.VISIBLE);

        LinearLayout recVoice = studioActivity.findViewById(R.id.recVoice);
        LinearLayout tabbarButton = studioActivity.findViewById(R.id.tabbar_button);

        // Both animations start together; their motion is defined by the anim resources.
        recVoice.startAnimation(AnimCancelRecVoice);
        tabbarButton.startAnimation(AnimCancelTabbar);

    }

}
