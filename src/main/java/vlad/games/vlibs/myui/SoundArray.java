/*
 * Loads each named sound once and, when sound is on, plays one of them chosen at random.
 */
package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

/**
 * Sounds of one kind, from sounds/NAME.wav; play() plays one of them, at random.
 */
public class SoundArray {

    private static final String TAG = "SoundArray";
    private final boolean isSound;
    private final Sound[] sounds;
    /**
     * Off by default; setDebug replaces it.
     */
    private DebugGdx debug = new DebugGdx(false, TAG);

    public SoundArray(boolean isSound, String... names) {
        this.isSound = isSound;
        sounds = new Sound[names.length];
        for (int i = 0; i < names.length; i++)
            sounds[i] = Gdx.audio.newSound(Gdx.files.internal("sounds/" + names[i] + ".wav"));
    }

    public void setDebug(boolean isDebug) {
        debug = new DebugGdx(isDebug, TAG);
    }

    public void play() {
        if (!isSound) return;
        // MathUtils.random(n) includes n, so every index from 0 to length-1 can be chosen.
        int index = MathUtils.random(sounds.length - 1);
        debug.write("play %d", index);
        sounds[index].play();
    }

    public void dispose() {
        for (Sound sound : sounds) sound.dispose();
    }
}
