/*
 * Java side of a native player: initialize loads the Player library and configures it, and
 * playback, seeking, effect, key and export calls go straight to native methods. Recording is
 * separate and uses a WaveRecorder writing to the path it is given. The chosen effect and key are
 * also kept in fields so DataManager can hand them to saveEffect when exporting.
 */
package com.fendaro.voicetuner.data.audio;

import static com.fendaro.voicetuner.constants.AudioFxSettings.NOT_FX;

import android.content.Context;
import android.media.MediaRecorder;

import com.github.squti.androidwaverecorder.WaveRecorder;

public class AudioManager {

    private int nFx = NOT_FX;
    private int nKey = 0;

    private WaveRecorder waveRecorder;

    public int getFx() {
        return nFx;
    }

    public int getKey() {
        return nKey;
    }

    public void initialize(Context context) {

        // The device's output rate and frames per buffer come back as strings; missing values fall
        // back to 48000 and 480 before parsing.
        String strSampleRate = null;
        String strBufferSize = null;

        android.media.AudioManager myAudioMgr = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (myAudioMgr != null) {
            strSampleRate = myAudioMgr.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            strBufferSize = myAudioMgr.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }

        if(strSampleRate==null)
            strSampleRate="48000";

        if(strBufferSize==null)
            strBufferSize="480";

        int sampleRate = Integer.parseInt(strSampleRate);
        int bufferSize = Integer.parseInt(strBufferSize);

        // Must load before NativeInit and every other native method here; otherwise those calls
        // fail with UnsatisfiedLinkError.
        System.loadLibrary("Player");

        NativeInit(sampleRate, bufferSize, context.getCacheDir().getAbsolutePath());
    }

    public void openTrack(String path) {
        OpenFile(path);
    }

    public void playPause() {
        TogglePlayback();
    }

    public void startRecord(String path) {
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.release();
        // Each call creates a new WaveRecorder that replaces the previous one, so stopRecord stops
        // only the most recent recording.
        waveRecorder = new WaveRecorder(path);
        waveRecorder.startRecording();
    }

    /**
     * Requires startRecord first; until then waveRecorder is null.
     */
    public void stopRecord() {
        waveRecorder.stopRecording();
    }

    public void selectFx(int nEffect) {
        // The native call runs before the field is updated, so if it throws, getFx keeps the old
        // value; selectKey follows the same order.
        applyEffect(nEffect);
        nFx = nEffect;
    }

    public void selectKey(int nK) {
        applyKey(nK);
        nKey = nK;
    }

    // Начальная настройка
    private native void NativeInit(int sampleRate, int bufSize, String path);

    // Открыть аудиофайл в проигрывателе
    private native void OpenFile(String path);

    // Остановить и освободить ресурсы
    public native void Cleanup();

    // Проверить состояние воспроизведения трека
    public native boolean isPlaying();

    // Вернуть продолжительность трека
    public native int getDuration();

    // Вернуть текущую позицию проигрывания трека
    public native double getPosition();

    // Перейти к позиции трека в миллисекундах
    public native void setPosition(int position);

    // Переключение проигрывателя между режимом воспроизведения и паузы
    public native void TogglePlayback();

    // Изменить актикный эффект
    public native void applyEffect(int nEffect);

    // Изменить тональность
    public native void applyKey(int nKey);

    // Записать изменный трек с наложение эффекта
    public native void saveEffect(String audioPath, String outPath, int nFx, int nKey);
}
