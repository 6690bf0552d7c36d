/*
 * Lists saved records. onCreate fetches the tracks through a RecordSwipe built without a list,
 * copies them into list, and binds a second RecordSwipe built on that list to the RecyclerView,
 * with at most one row swiped open at a time. The empty-state views are hidden when tracks exist
 * and otherwise keep their layout visibility. Ad setup runs on each start, and the tab bar and
 * premium button are hidden whenever a purchase is stored.
 */
package com.fendaro.VoiceTuner.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;
import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.storage.database.model.Record;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;
import com.fendaro.VoiceTuner.ecosystems.AdsHelper;
import com.fendaro.VoiceTuner.ecosystems.InappHelper;

import java.util.ArrayList;

public class TracksActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    RecordSwipe recordSwipe;
    /**
     * Shared with the adapter, so its deletions remove entries here too.
     */
    ArrayList<Record> list = new ArrayList<>();
    LinearLayout recordListEmpty;
    TextView makeRecordText;
    ImageView arrowImage;
    ConstraintLayout constraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);
        constraintLayout = findViewById(R.id.activity_tracks);
        // An adapter without a list, used only to reach getTrackList.
        recordSwipe = new RecordSwipe();
        mRecyclerView = findViewById(R.id.track_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordListEmpty = findViewById(R.id.recordListEmpty);
        makeRecordText = findViewById(R.id.makeRecordText);
        arrowImage = findViewById(R.id.arrowImage);
        // Runs after every view lookup, because it binds the adapter and toggles the empty-state
        // views.
        getTrackList();
        disableAbs();
    }

    @Override
    public void onStart() {
        super.onStart();
        AdsHelper.getInstance().initSAdManager(constraintLayout);
        AdsHelper.getInstance().goToScreen();
        restorePurchaseListener();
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
    }

    /**
     * Finishes this screen instead of starting a new studio.
     */
    public void onStudio(View view) {
        finish();
    }

    public void onPremium(View view) {
        AdsHelper.getInstance().premiumOffer();

        InappHelper.newInstance().setListener(new InappHelper.RestorePurchasesListener() {
            @Override
            public void onRestoreComplete(boolean status) {
                disableAbs();
            }
        });
    }

    public void getTrackList() {
        // The track list is fetched twice: once here to fill list and once below for the emptiness
        // check.
        list.addAll(recordSwipe.getTrackList());
        RecordSwipe rec = new RecordSwipe(list, this);
        // Single mode keeps at most one row swiped open.
        rec.setMode(Attributes.Mode.Single);
        mRecyclerView.setAdapter(rec);
        if (!recordSwipe.getTrackList().isEmpty()) {
            recordListEmpty.setVisibility(View.INVISIBLE);
            makeRecordText.setVisibility(View.INVISIBLE);
            arrowImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PreferencesHelper.getInstance().isPurchased()) disableAbs();
    }

    private void disableAbs() {

        final ConstraintLayout tabbar = findViewById(R.id.tabbar);
        final Button premium = findViewById(R.id.premium);
        // Checks the flag itself, so the calls from onCreate and onPremium hide nothing unless a
        // purchase is stored.
        if (PreferencesHelper.getInstance().isPurchased()) {
            tabbar.setVisibility(View.GONE);
            premium.setVisibility(View.GONE);
        }
    }
}
