/*
 * Realm model of one saved recording: display name, file path, creation time and duration.
 */
package com.fendaro.voicetuner.data.storage.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class Record extends RealmObject {

    @Required
    private String name;
    /**
     * The path, not the name, is the primary key; names may repeat, which is why renames and
     * deletes act on the first match.
     */
    @PrimaryKey
    @Required
    private String filePath;
    @Required
    private Date date;
    private int duration;

    /**
     * No-argument constructor that Realm needs in order to create instances when reading rows.
     */
    public Record() {
    }

    public Record(String nameAudio, String filePath, Date date, int duration) {
        this.name = nameAudio;
        this.filePath = filePath;
        this.date = date;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public Date getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
