/*
 * Holds one short beep effect in a static SoundPool. init must run first to create the pool and
 * start loading the asset. play stays silent until that load completes and the sound-effect
 * preference is on.
 */
package net.ixmezo.games.musicflash;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * 短促效果音管理
 */
public class SoundEffectManager {

    private static SoundPool soundPool = null;
    private static int soundId;
    private static boolean loaded = false;

    public static void init(Context context) {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The flag is set on any completion callback, whatever the status, so a failed
                // load also marks the sound ready.
                loaded = true;
            }
        });
        try {
            AssetFileDescriptor fd = context.getAssets().openFd("sound/beep29.wav");
            soundId = soundPool.load(fd, 1);
            fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void play() {
        if(PrefManager.isSfOn() && loaded)
            soundPool.play(soundId, 0.6f, 0.6f, 1, 0, 1.0f);
    }
}
