package jaygoo.library.converter;

import de.sciss.jump3r.Main;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

/*
 * Stand-in for the Mp3Converter library (not served): hands the encoding of a 16-bit WAV file to MP3
 * on to the served package de.sciss:jump3r. The input's rate and channels come from its WAV header.
 */
public class Mp3Converter {

    private static int outChannel = 1;
    private static int outSampleRate = 44100;
    private static int outBitrate = 96;
    private static int quality = 7;

    public static void init(int inSampleRate, int outChannel, int mode, int outSampleRate, int outBitrate, int quality) {
        Mp3Converter.outChannel = outChannel;
        Mp3Converter.outSampleRate = outSampleRate;
        Mp3Converter.outBitrate = outBitrate;
        Mp3Converter.quality = quality;
    }

    public static void convertMp3(String inputPath, String mp3Path) {
        String[] args = {"--silent", "-m", outChannel == 1 ? "m" : "j", "-b", String.valueOf(outBitrate),
                "-q", String.valueOf(quality), "--resample", String.format(Locale.US, "%.3f", outSampleRate / 1000.0),
                inputPath, mp3Path};
        try {
            if (new Main().run(args) != 0) {
                throw new IllegalStateException("jump3r could not encode " + inputPath);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
