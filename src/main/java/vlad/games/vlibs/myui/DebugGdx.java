package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * A log under one tag that writes only while it is on.
 */
public class DebugGdx {

    private final boolean isDebug;
    private final String tag;
    private final boolean withTime;

    public DebugGdx(boolean isDebug, String tag) {
        this(isDebug, tag, false);
    }

    /**
     * @param withTime each line starts with the time in milliseconds
     */
    public DebugGdx(boolean isDebug, String tag, boolean withTime) {
        this.isDebug = isDebug;
        this.tag = tag;
        this.withTime = withTime;
    }

    public void write(String format, Object... args) {
        if (!isDebug) return;
        String text = String.format(format, args);
        Gdx.app.log(tag, withTime ? TimeUtils.millis() + " " + text : text);
    }
}
