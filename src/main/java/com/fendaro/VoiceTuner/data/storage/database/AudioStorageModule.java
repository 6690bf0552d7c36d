/*
 * Persists recordings. It derives the fixed working-file path and the save directory from the
 * app's files directory, keeps Record rows in the Realm named REALM_RECORDER, and deletes files.
 * getFilePath must run before deleteFile() or saveRecord, since both read the paths it sets.
 * getAllRecords must run before rename or delete, since only it leaves the shared Realm open.
 */
package com.fendaro.voicetuner.data.storage.database;

import static com.fendaro.voicetuner.constants.Constants.REALM_RECORDER;

import android.content.Context;

import com.fendaro.voicetuner.constants.Constants;
import com.fendaro.voicetuner.data.storage.database.model.Record;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AudioStorageModule {

    private Realm realm;

    private String filePath;
    private String saveFilePath;
    private File file = null;

    public void getFilePath(Context context, CallbackFilePathStorage callback) {
        // Recomputed on every call but always the same path, so each new recording overwrites the
        // previous working file.
        filePath = context.getFilesDir().getAbsolutePath() + Constants.NAME_RECORDER;
        saveFilePath = context.getFilesDir().getAbsolutePath();
        callback.onFilePath(filePath);
    }

    public void deleteFile() {
        file = new File(filePath);
        // The boolean result of delete is ignored, so a missing file passes silently.
        file.delete();
    }

    public void deleteFile(String path) {
        file = new File(path);
        file.delete();
    }

    private void saveRecordToDatabase(Record record) {
        // Opens its own instance into the shared field and closes it after committing, leaving
        // that field closed; getAllRecords reopens it when needed.
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(REALM_RECORDER).build());
        realm.beginTransaction();
        // filePath is the primary key, so saving the same name again yields the same path and
        // updates that row instead of adding one.
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The Realm stays open because the returned results read from it; rename, delete and later
     * calls reuse it.
     */
    public List<Record> getAllRecords() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().name(REALM_RECORDER).build());
        }
        return realm.where(Record.class).findAll();
    }

    /**
     * Committed before it returns, so a list rebound right after shows the new name; only the
     * first record with oldName changes, and a missing one is ignored.
     */
    public void renameRecordToDatabase(String oldName, String newName) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Record record = realm.where(Record.class).equalTo("name", oldName).findFirst();
                if (record != null) {
                    record.setName(newName);
                }
            }
        });
    }

    public void deleteRecordToDatabase(String nameRecord) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // If no record has that name, requireNonNull throws NullPointerException inside
                // the transaction, which Realm cancels before rethrowing.
                Objects.requireNonNull(realm.where(Record.class).equalTo("name", nameRecord).findFirst()).deleteFromRealm();
            }
        });
    }

    public void saveRecord(String nameRec, double duration, CallbackSaveRecordInfo callback) {
        Date dateRecord = new Date();
        // For example, files directory D and name take1 give D/take1.wav; the name is used
        // verbatim.
        String newPath = saveFilePath + "/" + nameRec + ".wav";
        // The cast truncates the duration, so 12.9 is stored as 12.
        saveRecordToDatabase(new Record(nameRec, newPath, dateRecord, (int) duration));
        callback.onRecordInfo(filePath, newPath);
    }


    public interface CallbackFilePathStorage {
        void onFilePath(String urlFile);
    }

    public interface CallbackSaveRecordInfo {
        void onRecordInfo(String inputPath, String outputPath);
    }

}
