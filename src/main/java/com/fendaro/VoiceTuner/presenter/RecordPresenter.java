/*
 * Forwards the track list screen's actions to the DataManager singleton: listing, opening,
 * playing, renaming and deleting saved records. It keeps no state of its own.
 */
package com.fendaro.VoiceTuner.presenter;

import com.fendaro.VoiceTuner.data.DataManager;
import com.fendaro.VoiceTuner.data.storage.database.model.Record;

import java.util.List;

public class RecordPresenter {
    public List<Record> getTrackList() { return  DataManager.getInstance().getTrackList(); }

    public void openTrack(String filePath) {
        DataManager.getInstance().openTrack(filePath);
    }

    public void playTrack() {
        DataManager.getInstance().play();
    }

    public boolean isPlaying() {
        return DataManager.getInstance().isPlaying();
    }

    public void renameTrack(String name, String newName) {
        DataManager.getInstance().renameRecordToDatabase(name, newName);
    }

    /**
     * Deletes the audio file by path first, then the stored record by name.
     */
    public void deleteTrack(String filePath, String name) {
        DataManager.getInstance().deleteFile(filePath);
        DataManager.getInstance().deleteRecord(name);
    }

    public int getPositionTrack() {
        return (int) DataManager.getInstance().getPosition();
    }
}
