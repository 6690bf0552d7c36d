/*
 * Single entry point tying file storage, the Realm record list and the native audio engine
 * together. Recording and opening the working track first ask AudioStorageModule for the fixed
 * path, which also stores that path and the save directory inside the module. Saving then uses
 * both: it writes a Record and renders the working file with the current effect and key into a new
 * file. initPlayer must run before any playback, effect or save call, because it loads the native
 * library.
 */
package com.fendaro.voicetuner.data;

import android.content.Context;

import com.fendaro.voicetuner.data.audio.AudioManager;
import com.fendaro.voicetuner.data.storage.database.AudioStorageModule;
import com.fendaro.voicetuner.data.storage.database.model.Record;

import java.util.List;

public class DataManager {

    private AudioStorageModule audioStorageModule = new AudioStorageModule();
    private AudioManager audioManager = new AudioManager();

    /**
     * Created eagerly when the class loads, so every caller shares one storage module and one
     * audio manager, along with their remembered paths, effect and key.
     */
    private static final DataManager instance = new DataManager();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    public void startRecord(Context context) {
        // getFilePath invokes the callback synchronously, so the recorder has been started by the
        // time this returns.
        audioStorageModule.getFilePath(context, new AudioStorageModule.CallbackFilePathStorage() {
            @Override
            public void onFilePath(String path) {
                audioManager.startRecord(path);
            }
        });
    }

    public void stopRecord() {
        audioManager.stopRecord();
    }

    public void initPlayer(Context context) {
        audioManager.initialize(context);
    }

    public void openTrack(Context context) {
        audioStorageModule.getFilePath(context, new AudioStorageModule.CallbackFilePathStorage() {
            @Override
            public void onFilePath(String path) {
                audioManager.openTrack(path);
            }
        });
    }

    public void play() {
        audioManager.playPause();
    }

    public boolean isPlaying() {
        return audioManager.isPlaying();
    }

    public double getDuration() {
        return audioManager.getDuration();
    }

    public double getPosition() {
        return audioManager.getPosition();
    }

    public void setPosition(int position) {
        audioManager.setPosition(position);
    }

    public void selectFx(int nFx) {
        audioManager.selectFx(nFx);
    }

    public void cleanup() {
        audioManager.Cleanup();
    }

    public List<Record> getTrackList() {
        return audioStorageModule.getAllRecords();
    }

    /**
     * Unlike openTrack(Context), this leaves the storage module's paths alone, so a later
     * saveRecord still renders from the fixed recording file.
     */
    public void openTrack(String path) {
        audioManager.openTrack(path);
    }

    public void setKey(int nKey) {
        audioManager.selectKey(nKey);
    }

    /**
     * Needs a prior startRecord or openTrack(Context) so that the paths are set. The duration
     * comes from the track open in the native player. The Record row is committed before rendering
     * starts, using the effect and key last chosen via selectFx and setKey.
     */
    public void saveRecord(String nameRecord) {
        audioStorageModule.saveRecord(nameRecord, getDuration(), new AudioStorageModule.CallbackSaveRecordInfo() {
            @Override
            public void onRecordInfo(String inputPath, String outputPath) {
                audioManager.saveEffect(inputPath, outputPath, audioManager.getFx(), audioManager.getKey());
            }
        });
    }

    public void deleteRecord(String nameRecord) {
        audioStorageModule.deleteRecordToDatabase(nameRecord);
    }

    public void renameRecordToDatabase(String oldName, String newName) {
        audioStorageModule.renameRecordToDatabase(oldName, newName);
    }

    public void deleteFile() {
        audioStorageModule.deleteFile();
    }

    public void deleteFile(String path) {
        audioStorageModule.deleteFile(path);
    }

}
