package vlad.games.solitaires;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

import vlad.games.vlibs.myui.GameUI;

/**
 * The game: its settings, its language and the main menu, to which every game returns.
 */
public class SolitairesGame extends Game {

    /**
     * The world of every screen, in its units.
     */
    static final int SCREEN_WIDTH = 1920;
    static final int SCREEN_HEIGHT = 1080;
    static final int MARGINX = 20;
    static final int MARGINY = 20;
    /**
     * The window's height over its width, read when the game starts.
     */
    static float SCREEN_ASR;

    /**
     * What ships: one card set, back, table, skin and font colour.
     */
    static final String[] CARDS = {"classic/"};
    static final String[] SHIRTS = {"shirt.png"};
    static final String[] TABLES = {"table.png"};
    static final String[] SKINS_JSON = {"skin.json"};
    static final String[] FONTCOLORS = {"ffffffff"};

    /**
     * Set by the decks from the card picture's size.
     */
    int CARD_WIDTH;
    int CARD_HEIGHT;
    int cardsIndex = 0;
    int shirtsIndex = 0;
    int tablesIndex = 0;
    int skinsIndex = 0;
    int fontColorsIndex = 0;
    boolean isSound = true;
    boolean isShowOrderedCards = true;
    final PlatformInterface platformImpl;
    private MainMenu mainMenu;

    SolitairesGame(PlatformInterface platformImpl) {
        this.platformImpl = platformImpl;
    }

    @Override
    public void create() {
        SCREEN_ASR = (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        GameUI.setTranslate(I18NBundle.createBundle(Gdx.files.internal("i18n/strings"),
                isEnglish() ? Locale.ROOT : new Locale("ru")));
        if (!(SavedGame.checkSavedGameAuto() && SavedGame.continueLastGame(this, true)))
            showMainMenu();
    }

    private boolean isEnglish() {
        return platformImpl == null || platformImpl.isEnglish();
    }

    /**
     * The prefix of the language-specific pictures.
     */
    String getLanguage() {
        return isEnglish() ? "en/" : "ru/";
    }

    String getLanguageName() {
        return isEnglish() ? "english" : "russian";
    }

    /**
     * Builds the main menu afresh, so that it follows the saves.
     */
    void recreateMainMenu() {
        if (mainMenu != null) mainMenu.dispose();
        mainMenu = new MainMenu(this);
    }

    void showMainMenu() {
        if (mainMenu == null) mainMenu = new MainMenu(this);
        setScreen(mainMenu);
    }
}
