/*
 * Shows the saved records. onCreate finds the list and empty-state views, then getTrackList loads
 * DataManager's records into a RecordSwipe adapter. The empty-state hint stays as the layout sets
 * it unless records exist. Going back to the studio is a plain finish. The premium button posts an
 * ecosystem event, and onResume hides it once a purchase is reported.
 */
package com.fendaro.voicetuner.presentation.tracks;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;
import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.data.storage.database.model.Record;
import com.fendaro.voicetuner.presentation.dialog.DialogView;
import com.fendaro.voicetuner.presentation.dialog.SettingsDialog;
import com.lanvetor.shared_hms_iap.data.EcosystemRepository;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

import java.util.ArrayList;

public class TracksActivity extends AppCompatActivity {

    private EcosystemRepository ecosystem;
    private RecyclerView mRecyclerView;
    ArrayList<Record> list = new ArrayList<>();
    private RecordSwipe recordSwipe;
    private DialogView dialogView;
    private LinearLayout recordListEmpty;
    private TextView makeRecordText;
    private ImageView arrowImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);

        // A list-less adapter, used only to reach DataManager's track list through getTrackList.
        recordSwipe = new RecordSwipe();

        mRecyclerView = findViewById(R.id.track_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordListEmpty = findViewById(R.id.recordListEmpty);
        makeRecordText = findViewById(R.id.makeRecordText);
        // These views must be found before getTrackList, which changes their visibility.
        arrowImage = findViewById(R.id.arrowImage);

        dialogView = new DialogView();
        dialogView.attachView(this);

        ecosystem = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(this);

        getTrackList();
    }

    public void onStudio(View view) {
        // Finishing returns to the activity that started this one, as StudioActivity.Records does.
        finish();
    }

    public void onPremium(View view) {
        ecosystem.postEvent ("premium.button");
        ecosystem.setOfferPlace("premium");
    }

    public void getTrackList() {
        // Appends to the field, so each call adds DataManager's records again on top of what list
        // already holds.
        list.addAll(recordSwipe.getTrackList());
        RecordSwipe adapter = new RecordSwipe(list, this);
        // Single mode keeps at most one row's buttons swiped open.
        adapter.setMode(Attributes.Mode.Single);
        mRecyclerView.setAdapter(adapter);

        // Asks DataManager a second time; the hint, text and arrow are hidden only when records
        // exist.
        if (!recordSwipe.getTrackList().isEmpty()) {
            recordListEmpty.setVisibility(View.INVISIBLE);
            makeRecordText.setVisibility(View.INVISIBLE);
            arrowImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ecosystem.isPurchase()) {
            disableAbs();
        }
    }

    private void disableAbs() {
        Button premiumButton = findViewById(R.id.premium);
        premiumButton.setVisibility(View.GONE);
    }

    public void onSettings(View v) {
        new SettingsDialog().show(getSupportFragmentManager(), "");
    }
}
