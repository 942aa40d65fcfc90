package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;

/**
 * Small helpers for scene2d pictures and widgets.
 */
public class MyUI {

    /**
     * Loads the picture and registers its texture in the skin, so the skin's dispose frees it.
     */
    public static Texture createTexture(String path, Skin skin) {
        Texture texture = new Texture(Gdx.files.internal(path));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        skin.add(path, texture);
        return texture;
    }

    public static Image createImage(String path, Skin skin) {
        return new Image(createTexture(path, skin));
    }

    /**
     * @param hex "rrggbb" or "rrggbbaa"
     */
    public static Color hexColor(String hex) {
        return Color.valueOf(hex);
    }

    /**
     * A table that fills the stage, shown or hidden.
     */
    public static void setTableParams(Table table, boolean visible, boolean debug) {
        table.setFillParent(true);
        table.setVisible(visible);
        table.setDebug(debug);
    }

    /**
     * Every actor but the last takes show, the last one the opposite.
     */
    public static void showActor(boolean show, Actor... actors) {
        for (int i = 0; i < actors.length; i++)
            actors[i].setVisible(i < actors.length - 1 ? show : !show);
    }

    public static void showActorEnabled(boolean enabled, Actor actor) {
        actor.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        if (actor instanceof Disableable) ((Disableable) actor).setDisabled(!enabled);
    }
}
