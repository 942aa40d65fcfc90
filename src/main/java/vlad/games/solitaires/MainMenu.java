/*
 * Builds the main menu as a scene2d stage with a background table and a menu table. Each game gets
 * a row with a translated label and one button per level; each button's Runnable replaces the
 * game's screen with a new game of that type and level. A bottom row holds Continue, added only
 * when a save exists at construction time, and Exit. The menu is drawn through a FitViewport over
 * the fixed world size, and dispose frees the stage and both skins.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import static vlad.games.vlibs.myui.GameUI.createLabel;
import static vlad.games.vlibs.myui.GameUI.createTableBackground;
import static vlad.games.vlibs.myui.GameUI.createTextButton;
import static vlad.games.vlibs.myui.GameUI.getTranslate;
import static vlad.games.vlibs.myui.MyUI.hexColor;
import static vlad.games.vlibs.myui.MyUI.setTableParams;

/**
 * The main menu: a button for each game type and level, Continue while a saved game exists, and
 * Exit.
 */
class MainMenu implements Screen {

    private final SolitairesGame game;
    private final Stage stageMain;
    /**
     * Owns only the background texture, which createTexture registers in it so that dispose frees
     * it.
     */
    private final Skin skinMain;
    /**
     * Skin of every label and button, loaded from the file picked by game.skinsIndex.
     */
    private final Skin skinFile;
    private final Table tableMenu;

    MainMenu(SolitairesGame game) {
        this.game = game;
        skinMain = new Skin();
        skinFile = new Skin(Gdx.files.internal("skins/" + SolitairesGame.SKINS_JSON[game.skinsIndex]));
        // Changes the skin's shared "font_color" object in place, so the widgets styled with it
        // take the chosen colour.
        skinFile.get("font_color", Color.class).set(hexColor(SolitairesGame.FONTCOLORS[game.fontColorsIndex]));
        // Widgets are laid out in world units (SCREEN_WIDTH by SCREEN_HEIGHT), whatever the window
        // size.
        stageMain = new Stage(new FitViewport(SolitairesGame.SCREEN_WIDTH, SolitairesGame.SCREEN_HEIGHT));

        // Added before the menu table so that it is drawn beneath it.
        Table tableBackground = createTableBackground("tables/" + SolitairesGame.TABLES[game.tablesIndex], skinMain);
        setTableParams(tableBackground, true, false);
        stageMain.addActor(tableBackground);

        // The widest rows, the Klondike ones, hold a label and three buttons, which is why the
        // bottom row spans four columns.
        tableMenu = new Table();
        setTableParams(tableMenu, true, false);
        addGameRow("KLONDIKE1", new Runnable[]{
                klondike(Klondike.GameType.KLONDIKE1, Klondike.GameLevel.EASY),
                klondike(Klondike.GameType.KLONDIKE1, Klondike.GameLevel.MEDIUM),
                klondike(Klondike.GameType.KLONDIKE1, Klondike.GameLevel.HARD)},
                "strEasy", "strMedium", "strHard");
        addGameRow("KLONDIKE3", new Runnable[]{
                klondike(Klondike.GameType.KLONDIKE3, Klondike.GameLevel.EASY),
                klondike(Klondike.GameType.KLONDIKE3, Klondike.GameLevel.MEDIUM),
                klondike(Klondike.GameType.KLONDIKE3, Klondike.GameLevel.HARD)},
                "strEasy", "strMedium", "strHard");
        // type.toString() gives the enum constant's name, for example "SPIDER2", and serves as
        // both label name and translation key.
        for (Spider.GameType type : new Spider.GameType[]{Spider.GameType.SPIDER1, Spider.GameType.SPIDER2, Spider.GameType.SPIDER4})
            addGameRow(type.toString(), new Runnable[]{
                    spider(type, Spider.GameLevel.EASY),
                    spider(type, Spider.GameLevel.NORMAL)},
                    "strEasy", "strNormal");
        // Button order follows the Runnable array, so index 0 is EASY and index 1 is HARD.
        addGameRow("FREECELL", new Runnable[]{
                freecell(Freecell.GameLevel.EASY),
                freecell(Freecell.GameLevel.HARD)},
                "strEasy", "strHard");

        Table tableBottom = new Table();
        // Checked once, in the constructor, so a save made later shows Continue only after
        // SolitairesGame.recreateMainMenu builds a new menu.
        if (SavedGame.checkSavedGame()) {
            tableBottom.add(createButton("btnContinue", new Runnable() {
                @Override
                public void run() {
                    // Passes false, whereas SolitairesGame.create passes true after
                    // checkSavedGameAuto.
                    SavedGame.continueLastGame(game, false);
                }
            })).pad(20f);
        }
        tableBottom.add(createButton("btnExit", new Runnable() {
            @Override
            public void run() {
                game.platformImpl.quitApp();
            }
        })).pad(20f);
        // colspan(4) centres the bottom row under all four menu columns.
        tableMenu.add(tableBottom).colspan(4).padTop(40f);
        stageMain.addActor(tableMenu);
    }

    /**
     * Precondition: levelKeys has at least as many entries as starts, since levelKeys[i] is read
     * for each start. The label is named by gameKey and gets its text from the translation of that
     * same key.
     */
    private void addGameRow(String gameKey, Runnable[] starts, String... levelKeys) {
        Label label = createLabel(gameKey, skinFile);
        label.setText(getTranslate(gameKey));
        tableMenu.add(label).align(Align.left).padRight(40f);
        // fillX widens each button to its cell, so the buttons in one column share the widest
        // one's width.
        for (int i = 0; i < starts.length; i++) tableMenu.add(createButton(levelKeys[i], starts[i])).pad(10f).fillX();
        tableMenu.row();
    }

    /**
     * The button's text is the translation of key, and its name is key itself; a click runs the
     * given action.
     */
    private TextButton createButton(String key, final Runnable action) {
        TextButton button = createTextButton(key, skinFile);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        return button;
    }

    /**
     * The screen is built when the click happens, not here, so each click starts a new game with
     * the captured type and level.
     */
    private Runnable klondike(final Klondike.GameType type, final Klondike.GameLevel level) {
        return new Runnable() {
            @Override
            public void run() {
                game.setScreen(new Klondike(game, type, level));
            }
        };
    }

    private Runnable spider(final Spider.GameType type, final Spider.GameLevel level) {
        return new Runnable() {
            @Override
            public void run() {
                game.setScreen(new Spider(game, type, level));
            }
        };
    }

    private Runnable freecell(final Freecell.GameLevel level) {
        return new Runnable() {
            @Override
            public void run() {
                // The type is always FREECELL; only the level varies.
                game.setScreen(new Freecell(game, Freecell.GameType.FREECELL, level));
            }
        };
    }

    @Override
    public void show() {
        // The menu object is reused by SolitairesGame.showMainMenu, so input is routed to its
        // stage each time it becomes the screen.
        Gdx.input.setInputProcessor(stageMain);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stageMain.act(delta);
        stageMain.draw();
    }

    @Override
    public void resize(int width, int height) {
        // With true, the camera is centred on the world, so the FitViewport shows the whole world
        // with bars where the aspect ratio differs.
        stageMain.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stageMain.dispose();
        skinMain.dispose();
        skinFile.dispose();
    }
}
