/*
 * Stand-in for the app's native audio engine, the library "Player" that AudioManager loads (absent):
 * it makes no sound. It reads the length of the opened WAV file from its header, runs a play/pause
 * clock on the monotonic clock, keeps the effect and key, and saveEffect writes the output WAV as a
 * copy of the input, with no effect applied.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define JNI_METHOD(type, name) \
    JNIEXPORT type JNICALL Java_com_fendaro_voicetuner_data_audio_AudioManager_##name

static int sample_rate;
static int buffer_size;
static char work_path[4096];
static int effect;
static int key;

static int duration_ms;
static double position_ms;   /* played up to the last start, pause or seek */
static double started_at_ms; /* monotonic time of the last start or seek while playing */
static int playing;

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

/* Brings the clock up to now; playback ends at the end of the file. */
static void update(void) {
    if (!playing) return;
    double now = now_ms();
    position_ms += now - started_at_ms;
    started_at_ms = now;
    if (position_ms >= duration_ms) {
        position_ms = duration_ms;
        playing = 0;
    }
}

static uint32_t le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24; }

/* The length in ms of a PCM WAV file, from its fmt and data chunks; 0 when it is not one. */
static int wav_duration_ms(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    unsigned char riff[12], chunk[8], fmt[16];
    uint32_t byte_rate = 0, data_size = 0;
    if (fread(riff, 1, 12, f) == 12 && !memcmp(riff, "RIFF", 4) && !memcmp(riff + 8, "WAVE", 4)) {
        while (fread(chunk, 1, 8, f) == 8) {
            uint32_t size = le32(chunk + 4);
            if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(fmt, 1, 16, f) == 16) {
                byte_rate = le32(fmt + 8);
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(chunk, "data", 4)) {
                data_size = size;
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return byte_rate ? (int) ((uint64_t) data_size * 1000 / byte_rate) : 0;
}

JNI_METHOD(void, NativeInit)(JNIEnv *env, jobject self, jint rate, jint buffer, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    sample_rate = rate;
    buffer_size = buffer;
    snprintf(work_path, sizeof work_path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNI_METHOD(void, OpenFile)(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    duration_ms = wav_duration_ms(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    playing = 0;
    position_ms = 0;
}

JNI_METHOD(void, Cleanup)(JNIEnv *env, jobject self) {
    update();
    playing = 0;
}

JNI_METHOD(jboolean, isPlaying)(JNIEnv *env, jobject self) {
    update();
    return playing ? JNI_TRUE : JNI_FALSE;
}

JNI_METHOD(jint, getDuration)(JNIEnv *env, jobject self) {
    return duration_ms;
}

JNI_METHOD(jdouble, getPosition)(JNIEnv *env, jobject self) {
    update();
    return position_ms;
}

JNI_METHOD(void, setPosition)(JNIEnv *env, jobject self, jint position) {
    update();
    position_ms = position < 0 ? 0 : position > duration_ms ? duration_ms : position;
}

/* Starts from the beginning again once the end was reached. */
JNI_METHOD(void, TogglePlayback)(JNIEnv *env, jobject self) {
    update();
    if (playing) {
        playing = 0;
    } else if (duration_ms > 0) {
        if (position_ms >= duration_ms) position_ms = 0;
        started_at_ms = now_ms();
        playing = 1;
    }
}

JNI_METHOD(void, applyEffect)(JNIEnv *env, jobject self, jint fx) {
    effect = fx;
}

JNI_METHOD(void, applyKey)(JNIEnv *env, jobject self, jint k) {
    key = k;
}

JNI_METHOD(void, saveEffect)(JNIEnv *env, jobject self, jstring audio_path, jstring out_path, jint fx, jint k) {
    const char *in_name = (*env)->GetStringUTFChars(env, audio_path, NULL);
    const char *out_name = (*env)->GetStringUTFChars(env, out_path, NULL);
    FILE *in = fopen(in_name, "rb");
    FILE *out = in ? fopen(out_name, "wb") : NULL;
    if (out) {
        char buffer[65536];
        size_t n;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) fwrite(buffer, 1, n, out);
        fclose(out);
    }
    if (in) fclose(in);
    (*env)->ReleaseStringUTFChars(env, audio_path, in_name);
    (*env)->ReleaseStringUTFChars(env, out_path, out_name);
}
