/*
 * Shows saved records as swipeable RecyclerView rows; dragging a row from the right reveals share,
 * rename and delete buttons beside its play/pause button. It holds the list passed in by
 * TracksActivity and a RecordPresenter that opens, plays, renames and deletes tracks. Playback
 * state is shared across rows through positionEnd (the row whose track is open), isPlay and
 * isImageVisible. A Handler polls the presenter every 40 ms to show the open row's elapsed time
 * and to reset its icon when playback ends. The no-argument constructor leaves records unset;
 * TracksActivity uses such an instance only to fetch the track list.
 */
package com.fendaro.VoiceTuner.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.storage.database.model.Record;
import com.fendaro.VoiceTuner.presenter.PlayerPresenter;
import com.fendaro.VoiceTuner.presenter.RecordPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordSwipe extends RecyclerSwipeAdapter<RecordSwipe.SimpleViewHolder> {

    private RecordPresenter presenter = new RecordPresenter();
    private PlayerPresenter playerPresenter = new PlayerPresenter();

    private Activity activity;

    private Handler handler;

    RecordSwipe() {
    }

    private ArrayList<Record> records;

    /**
     * Keeps the caller's list by reference, so removals made in the delete dialog change that same
     * list.
     */
    RecordSwipe(ArrayList<Record> records, Activity activity) {
        this.records = records;
        this.activity = activity;
    }

    /**
     * Delegates to the presenter and does not read records.
     */
    List<Record> getTrackList() {
        return presenter.getTrackList();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search for them again.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        ImageButton Delete;
        ImageButton Edit;
        ImageButton Share;
        ImageButton PlayPause;
        TextView nameTrack;
        TextView duration;

        SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            nameTrack = itemView.findViewById(R.id.name_track_list);
            duration = itemView.findViewById(R.id.duration_track_list);
            Delete = itemView.findViewById(R.id.Delete);
            Edit = itemView.findViewById(R.id.Edit);
            Share = itemView.findViewById(R.id.Share);
            PlayPause = itemView.findViewById(R.id.play_pause_track_list);
        }

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_layout, parent, false);

        return new SimpleViewHolder(v);

    }


    /**
     * True while the open row's track is playing; decides whether that row shows the pause icon
     * when it is rebound.
     */
    private boolean isImageVisible;

    /**
     * Clears the playing flag. For a real row index it also drops any pending poll and rebinds
     * that row so it redraws with the play icon; -1 means no row was open and nothing is redrawn.
     */
    private void setImageVisible(int position) {
        isImageVisible = false;
        if (position != -1) {
            handler.removeCallbacksAndMessages(null);
            notifyItemChanged(position);
        }

    }

    /**
     * True when the next tap on the open row should show pause, meaning the track is not playing
     * now.
     */
    private boolean isPlay = true;

    /**
     * Last result of presenter.isPlaying() taken by the poll.
     */
    private boolean updateUI = true;

    /**
     * Row of the most recent play/pause tap.
     */
    private int positionStart = -1;

    /**
     * Row whose track is open in the presenter, or -1 for none.
     */
    private int positionEnd = -1;

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {

        final Record record = records.get(position);
        viewHolder.nameTrack.setText(record.getName());
        viewHolder.duration.setText(convertTime(record.getDuration()));
        // Only the open row shows pause, and only while it plays: with positionEnd 2 and
        // isImageVisible true, row 2 shows pause and rows 0, 1 and 3 show play.
        viewHolder.PlayPause.setImageResource(!isImageVisible || position != positionEnd ? R.drawable.play : R.drawable.pause);

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Reveals bottom_wraper's buttons when the row is dragged from its right edge.
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wraper));

        viewHolder.PlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                positionStart = position;
                // Tapping a different row resets the previous row's icon, opens the new file and
                // sets isPlay so the branch below starts playback.
                if (positionStart != positionEnd) {
                    setImageVisible(positionEnd);
                    presenter.openTrack(records.get(position).getFilePath());
                    isPlay = true;
                    positionEnd = position;
                }
                // Both branches call playTrack; only the icon and isPlay differ.
                if (isPlay) {
                    viewHolder.PlayPause.setImageResource(R.drawable.pause);
                    isPlay = false;
                    presenter.playTrack();
                } else {
                    viewHolder.PlayPause.setImageResource(R.drawable.play);
                    isPlay = true;
                    presenter.playTrack();
                }
                // Example: first tap on row 1 with positionEnd -1 opens the file, shows pause and
                // sets isPlay false and isImageVisible true. A second tap on row 1 skips the open,
                // shows play and sets isImageVisible false.
                isImageVisible = !isPlay;

                // Polls every 40 ms. Once playback has stopped the icon returns to play and the
                // runnable stops; otherwise the duration field shows the elapsed time and it
                // reposts itself. The poll of an earlier click is removed first.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Becomes false once playback ends; the flags below are then reset, so the
                        // next tap starts playback again.
                        updateUI = presenter.isPlaying();
                        if (!updateUI) {
                            viewHolder.PlayPause.setImageResource(R.drawable.play);
                            isPlay = true;
                            isImageVisible = false;
                        } else {
                            // A holder recycled for another record no longer shows this one.
                            if (viewHolder.getAdapterPosition() == positionEnd) {
                                viewHolder.duration.setText(convertTime(presenter.getPositionTrack()));
                            }
                            handler.postDelayed(this, 40);
                        }
                    }
                };
                // Created on the thread running onClick, the main thread, so the runnable updates
                // views on the UI thread.
                handler = new Handler();
                handler.postDelayed(runnable, 40);
            }
        });

        viewHolder.Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares this row's record through the adapter's own PlayerPresenter, with the
                // activity as context.
                playerPresenter.onShareTrack(record, activity);

            }
        });

        viewHolder.Edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                alert.setTitle(R.string.dialog_save);
                final LayoutInflater inflater = LayoutInflater.from(v.getContext());
                View subView = inflater.inflate(R.layout.save_dialog, null);

                final EditText input = subView.findViewById(R.id.input_text);
                alert.setView(subView);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Passes the old name and the typed text; notifyItemChanged then rebinds
                        // the row from records.
                        presenter.renameTrack(record.getName(), input.getText().toString());
                        notifyItemChanged(position);
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

                // Prefills the field with the current name and puts the cursor at its end.
                input.setText(record.getName());
                input.setSelection(input.getText().length());
                alert.show();

            }
        });


        viewHolder.Delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                alert.setTitle(R.string.dialog_delete_swipe);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Removes the row from the swipe manager's open-layout set before the list
                        // shifts.
                        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                        records.remove(position);
                        // The open row's index follows the removal, and is -1 once that row is
                        // removed.
                        if (position == positionEnd) {
                            positionEnd = -1;
                        } else if (position < positionEnd) {
                            positionEnd--;
                        }
                        notifyItemRemoved(position);
                        // Rebinds every row from the removed index onward, so each click listener
                        // captures its new position.
                        notifyItemRangeChanged(position, records.size());
                        // Closes any row that is swiped open.
                        mItemManger.closeAllItems();
                        // Storage changes after the list and the UI, using the path and name of
                        // the record captured at bind time.
                        presenter.deleteTrack(record.getFilePath(), record.getName());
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
        });

        // Lets the swipe item manager track this row's open state under its position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Formats milliseconds as mm:ss. For example, 125400 is 125 s, so min 2 and sec 5 give 02:05.
     * Minutes are not capped: 3725000 gives 62:05.
     */
    private String convertTime(int t) {
        int sec = (t / 1000) % 60;
        int min = (t / 1000) / 60;
        return String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", sec);
    }

    /**
     * The poll most recently posted; the next play tap removes it before posting a new one.
     */
    private Runnable runnable;

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id.
        return R.id.swipe;
    }
}
