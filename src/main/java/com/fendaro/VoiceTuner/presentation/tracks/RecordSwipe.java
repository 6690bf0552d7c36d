/*
 * Adapter for the saved-records list. Each row shows the name, an mm:ss duration and a play/pause
 * button, and Share, Edit and Delete buttons are pulled out from the right edge by swiping.
 * Playback goes through DataManager, so one row is open at a time: positionEnd holds its index,
 * isPlay says whether the next tap starts it, and isImageVisible lets rebinding draw its pause
 * icon. While that row plays, a Handler polls every 40 ms to show the playback position. Renaming
 * and deleting go through TrackPresenter and rebind the affected rows.
 */
package com.fendaro.voicetuner.presentation.tracks;

import android.app.Activity;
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
import com.fendaro.voicetuner.R;
import com.fendaro.voicetuner.data.storage.database.model.Record;
import com.fendaro.voicetuner.presentation.presenter.PlayerPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordSwipe extends RecyclerSwipeAdapter<RecordSwipe.SimpleViewHolder> {

    /**
     * Rows come from this list, which is the caller's list and is edited in place on delete.
     */
    private ArrayList<Record> records;
    private Activity activity;
    /**
     * true means the next tap on the open row starts playback rather than stopping it.
     */
    private boolean isPlay = true;
    private boolean updateUI = true;
    /**
     * positionStart is the last tapped row and positionEnd the row opened for playback; -1 means
     * none.
     */
    private int positionStart = - 1;
    private int positionEnd = - 1;
    private boolean isImageVisible;
    private TrackPresenter presenter = new TrackPresenter();
    private PlayerPresenter playerPresenter = new PlayerPresenter();
    private Handler handler;
    private Runnable runnable;

    /**
     * Leaves records and activity unset; TracksActivity builds one only to call getTrackList.
     */
    public RecordSwipe() {
    }

    public RecordSwipe(ArrayList<Record> recordList, Activity activity) {
        this.records = recordList;
        this.activity = activity;
    }

    public List<Record> getTrackList(){
        // Reads DataManager's list, not this adapter's records.
        return presenter.getTrackList();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_layout, parent, false);
        return new SimpleViewHolder(v);
    }

    /**
     * Clears the pause flag and, for a real row, cancels the position poll and rebinds that row so
     * it draws the play icon; with -1 only the flag changes.
     */
    private void setImageVisible(int position) {
        isImageVisible = false;
        if (position != -1) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final Record item = records.get(position);

        holder.nameTrack.setText(item.getName());
        holder.duration.setText(convertTime(item.getDuration()));
        // isImageVisible is one flag, true while the row at positionEnd plays.
        holder.PlayPause.setImageResource(isImageVisible && position == positionEnd ? R.drawable.pause : R.drawable.play);
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.bottom_wraper));

        holder.PlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionStart = position;
                // Tapping another row first resets the old one, opens the new file and marks it to
                // start. For example, with row 1 open and row 3 tapped, row 1 is redrawn with
                // play, positionEnd becomes 3, and the branch below shows pause.
                if (positionStart != positionEnd) {
                    setImageVisible(positionEnd);
                    presenter.openTrack(records.get(position).getFilePath());
                    isPlay = true;
                    positionEnd = position;
                }

                // On the same row the taps alternate: the first shows pause, the next shows play
                // and stops the poll.
                if (isPlay) {
                    holder.PlayPause.setImageResource(R.drawable.pause);
                    isPlay = false;
                } else {
                    holder.PlayPause.setImageResource(R.drawable.play);
                    isPlay = true;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler = null;
                    }
                }
                isImageVisible = !isPlay;

                // playTrack runs on every tap, whichever way the icon went.
                presenter.playTrack();
                // Every 40 ms while playing, the duration text shows the current position; once
                // playback has stopped the icon returns to play and the polling ends. The poll
                // of an earlier tap is dropped first.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateUI = presenter.isPlaying();
                        if (!updateUI) {
                            holder.PlayPause.setImageResource(R.drawable.play);
                            isPlay = true;
                            isImageVisible = false;
                        } else {
                            // A holder recycled for another record no longer shows this one.
                            if (holder.getBindingAdapterPosition() == positionEnd) {
                                holder.duration.setText(convertTime(presenter.getPositionTrack()));
                            }
                            handler.postDelayed(this, 40);
                        }
                    }
                };
                handler = new Handler();
                handler.postDelayed(runnable, 40);
            }
        });

        holder.Share.setOnClickListener(view -> playerPresenter.onShareTrack(item, activity));

        holder.Edit.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.dialog_save);
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            View v = inflater.inflate(R.layout.save_dialog, null);
            EditText editText = v.findViewById(R.id.input_text);
            builder.setView(v);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                presenter.renameTrack(item.getName(), editText.getText().toString());
                notifyItemChanged(position);
                dialog.dismiss();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            editText.setText(item.getName());
            editText.setSelection(editText.getText().length());
            builder.show();
        });

        holder.Delete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.dialog_delete_swipe);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                if (presenter.isPlaying()){
                    presenter.playTrack();
                }
                // The swipe manager forgets this row's open layout before the row is removed.
                mItemManger.removeShownLayouts(holder.swipeLayout);
                records.remove(position);
                // The open row's index follows the removal, and is -1 once that row is removed.
                if (position == positionEnd) {
                    positionEnd = -1;
                } else if (position < positionEnd) {
                    positionEnd--;
                }
                notifyItemRemoved(position);
                // Rows from the removed index onward are rebound, so their click listeners capture
                // their new positions.
                notifyItemRangeChanged(position, records.size());
                mItemManger.closeAllItems();
                // The file is deleted first, then the database record by name.
                presenter.deleteTrack(item.getFilePath(), item.getName());
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.show();
        });

        // Registers the row with the swipe library's item manager, which the Single mode set by
        // TracksActivity uses to keep one row open.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Converts milliseconds to mm:ss with integer division. 125000 gives 125 s, which is 2 min and
     * 5 s, so 02:05. 1999 gives 00:01, and 6000000 gives 100:00, since minutes are not capped.
     */
    private String convertTime(int time) {
        int buffer;
        int minutes;
        int seconds;
        buffer = time / 1000;
        minutes = buffer / 60;
        seconds = buffer % 60;
        return String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id the holder uses to find swipeLayout.
        return R.id.swipe;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        ImageButton Delete, Edit, Share, PlayPause;
        TextView nameTrack, duration;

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

}
