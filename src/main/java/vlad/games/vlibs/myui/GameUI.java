/*
 * Static helpers that create scene2d widgets whose texts come from one shared I18NBundle. Any
 * textures they create are registered in the caller's skin, so disposing that skin frees them.
 */
package vlad.games.vlibs.myui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * Widgets of the game screens, with their texts from the language bundle.
 */
public class GameUI {

    /**
     * Set once by SolitairesGame.create; getTranslate and createTextButton need it set first.
     */
    private static I18NBundle translate;

    public static void setTranslate(I18NBundle bundle) {
        translate = bundle;
    }

    public static String getTranslate(String key) {
        // I18NBundle.get throws MissingResourceException for a key the bundle lacks.
        return translate.get(key);
    }

    public static Label createLabel(String name, Skin skin) {
        // Created with empty text; callers set the text themselves.
        Label label = new Label("", skin);
        label.setName(name);
        return label;
    }

    public static TextButton createTextButton(String key, Skin skin) {
        TextButton button = new TextButton(getTranslate(key), skin);
        button.setName(key);
        return button;
    }

    /**
     * A panel over the whole stage, dimming what lies under it.
     */
    public static Table createTable(String name, float alpha, Skin skin) {
        // A 1×1 black pixel with the given alpha, stretched over the whole table. The pixmap is
        // disposed once its pixels are in the texture, and the skin keeps the texture under name.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, alpha);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        skin.add(name, texture);

        Table table = new Table();
        table.setName(name);
        table.setFillParent(true);
        table.setBackground(new TextureRegionDrawable(new TextureRegion(texture)));
        return table;
    }

    public static Table createTableBackground(String path, Skin skin) {
        Table table = new Table();
        table.setBackground(new TextureRegionDrawable(new TextureRegion(MyUI.createTexture(path, skin))));
        return table;
    }
}
