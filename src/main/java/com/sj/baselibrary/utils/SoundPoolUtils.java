package com.sj.baselibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * Plays the short sounds and voice prompts of res/raw through one SoundPool. A sound is loaded on
 * its first play and played as soon as it is loaded. setCanPlay(false) silences every sound until
 * setCanPlay(true) (while a video records the phone's microphone).
 */
public class SoundPoolUtils {

    private static final SparseIntArray sounds = new SparseIntArray();
    private static SoundPool soundPool;
    private static volatile boolean canPlay = true;

    public static void setCanPlay(boolean canPlay) {
        SoundPoolUtils.canPlay = canPlay;
    }

    public static void play(int rawRes) {
        play(AppUtils.getApplicationContext(), rawRes);
    }

    public static synchronized void play(Context context, int rawRes) {
        if (!canPlay) return;
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                if (status == 0) pool.play(soundId, 1, 1, 1, 0, 1);
            });
        }
        int soundId = sounds.get(rawRes);
        if (soundId == 0) {
            sounds.put(rawRes, soundPool.load(context.getApplicationContext(), rawRes, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
