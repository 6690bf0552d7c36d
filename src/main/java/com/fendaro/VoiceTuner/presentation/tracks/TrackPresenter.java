/*
 * Forwards track-list actions to the DataManager singleton with one call each, except deleteTrack,
 * which deletes the file and then the record by name. RecordSwipe and StudioActivity use it to
 * reach the list and the player.
 */
package com.fendaro.voicetuner.presentation.tracks;

import com.fendaro.voicetuner.data.DataManager;
import com.fendaro.voicetuner.data.storage.database.model.Record;

import java.util.List;

public class TrackPresenter {

    public List<Record> getTrackList(){
        return DataManager.getInstance().getTrackList();
    }

    public void openTrack(String filePath) {
        DataManager.getInstance().openTrack(filePath);
    }

    public void playTrack() {
        DataManager.getInstance().play();
    }

    public boolean isPlaying(){
       return DataManager.getInstance().isPlaying();
    }

    public void renameTrack(String name, String newName){
         DataManager.getInstance().renameRecordToDatabase(name, newName);
    }

    public void deleteTrack(String filePath, String name){
        DataManager.getInstance().deleteFile(filePath);
        DataManager.getInstance().deleteRecord(name);
    }

    public int getPositionTrack(){
        // Narrowed to int, the type RecordSwipe.convertTime takes.
        return (int) DataManager.getInstance().getPosition();
    }

}
