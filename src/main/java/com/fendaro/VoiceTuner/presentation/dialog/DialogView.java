/*
 * Builds two confirmation dialogs on an attached Activity. The rename dialog pre-fills an edit
 * field with the on-screen record name and writes the edited text back on OK. The cancel dialog,
 * on OK, deletes the current file through its own PlayerPresenter and plays the cancel animations
 * that restore the recording and studio controls. attachView must be called before either dialog,
 * because every builder and view lookup uses the stored activity.
 */
package com.fendaro.voicetuner.presentation.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.presentation.presenter.PlayerPresenter;
import com.lanvetor.shared_hms_iap.data.EcosystemRepository;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

@SuppressLint({"NonConstantResourceId", "RtlHardcoded"})
public class DialogView {

    private Activity activity;

    // No view is attached to this presenter here. refreshView only uses deleteFile, which forwards
    // to DataManager and needs no view.
    private PlayerPresenter playerPresenter = new PlayerPresenter();

    public void attachView(Activity activity) {
        this.activity = activity;
    }


    /*********** DIALOG FUNCTION *************/

    public void renameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_save);

        // The name is read from and written back to the activity's own recordName view, so the
        // attached activity's layout must contain it.
        TextView recordName = activity.findViewById(R.id.recordName);

        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.rename_dialog, null);
        final EditText editText = dialogLayout.findViewById(R.id.input_text);

        editText.setText(recordName.getText());
        // Puts the caret after the pre-filled text, so a 6-character name places it at index 6.
        editText.setSelection(editText.getText().length());

        builder.setView(dialogLayout);


        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Only the OK path writes the text back; cancel leaves the TextView as it was.
            recordName.setText(editText.getText());
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    public void cancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_cancel);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Confirming discards the take: refreshView deletes the file first and then animates
            // the layout back.
            refreshView();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();

    }

    public void refreshView() {
        playerPresenter.deleteFile();
        setAnimCancel();
    }

    // Undoes the recording layout: it shows the record, studio and rec buttons again, makes
    // recVoice clickable and focusable again, then starts the cancel animations on recVoice and
    // the tab bar.
    private void setAnimCancel(){

        Button recButton =              activity.findViewById(R.id.record_button);
        Button studioButton =           activity.findViewById(R.id.studio_button);
        Button premiumButton =           activity.findViewById(R.id.premium_button);
        recButton.setVisibility(View.VISIBLE);
        studioButton.setVisibility(View.VISIBLE);
        EcosystemRepository ecosystem = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(activity);
        // The premium button is shown only when the repository reports no purchase; otherwise its
        // visibility is left as it was.
        if(!ecosystem.isPurchase())
            premiumButton.setVisibility(View.VISIBLE);

        Animation animCancel =          AnimationUtils.loadAnimation(activity,R.anim.anim_rec_voice_cancel_layout);
        Animation animTabbarCancel =    AnimationUtils.loadAnimation(activity,R.anim.anim_cancel_tabbar);
        ImageButton imageButtonRecVoice = activity.findViewById(R.id.recButton);
        imageButtonRecVoice.setVisibility(View.VISIBLE);

        LinearLayout recVoiceLayout =   activity.findViewById(R.id.recVoice);
        LinearLayout tabbarLayout =     activity.findViewById(R.id.tabbar_button);

        recVoiceLayout.setClickable(true);
        recVoiceLayout.setFocusable(true);

        recVoiceLayout.startAnimation(animCancel);
        tabbarLayout.startAnimation(animTabbarCancel);
    }

}
