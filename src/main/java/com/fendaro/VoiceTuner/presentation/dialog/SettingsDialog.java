/*
 * Shows the settings dialog as a DialogFragment built on a plain Dialog from the dialog_settings
 * layout. The dialog fills the screen width, wraps its height and sits inside a transparent 24dp
 * inset. onCreateDialog fetches the repository before wiring the listeners, because the privacy
 * and terms buttons read their URLs from it when clicked. The close button dismisses the fragment.
 */
package com.fendaro.voicetuner.presentation.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fendaro.voicetuner.R;
import com.lanvetor.shared_hms_iap.data.EcosystemRepository;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

public class SettingsDialog extends DialogFragment {

    private Button privatePolicy;
    private Button termOfUse;
    private ImageButton close;

    private EcosystemRepository ecosystem;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);
        dialog.setContentView(view);
        // The width matches the parent, so the inset background set next is what leaves a margin
        // around the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent InsetDrawable pads all four sides by dpToPx(24), which is 48 px at
        // density 2.0.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), dpToPx(24)));

        ecosystem = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(requireContext());

        // INIT View
        initView(view);

        // LISTENERS
        setListeners();

        return dialog;
    }

    private void initView(View view){
        privatePolicy = view.findViewById(R.id.privacy);
        termOfUse = view.findViewById(R.id.tos);
        close = view.findViewById(R.id.close);
    }

    private void goToUrl(String url) {
        // Only a non-empty URL opens an ACTION_VIEW intent; an empty string does nothing.
        if(url.length() > 0){
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            requireActivity().startActivity(launchBrowser);
        }

    }

    private int dpToPx(int dp) {
        // Uses the system display metrics, and the cast truncates: 24dp at density 2.625 gives 63,
        // and at 1.5 gives 36.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }



    /**
     * Must run after initView, since the button fields are unset until then.
     */
    private void setListeners(){
        close.setOnClickListener((View v) -> dismiss());
        privatePolicy.setOnClickListener(view->{
            goToUrl(ecosystem.getPrivacyUrl());
        });
        termOfUse.setOnClickListener(view->{
            goToUrl(ecosystem.getTosUrl());
        });

    }

}
