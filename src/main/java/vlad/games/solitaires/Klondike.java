/*
 * Runs one game of Klondike solitaire as a libGDX screen: it builds a stage holding deckMain, the
 * face-up deckPile, seven main piles, four home piles and helper piles, then deals a new game or
 * restores a saved one. Touches pass through an InputMultiplexer to the stage, then to this
 * object's touchDown, touchDragged and touchUp, then to a gesture detector. The touch handlers
 * lift cards into the shared movePile, drag them and drop them by the Klondike rules; a double tap
 * or long press sends cards home automatically. Each move adjusts the score and move counters and
 * pushes an UndoRecord, and a successful drop saves silently. Complete home piles start a victory
 * sequence that collects the cards and deals again. Dealing, loading and victory are chains of
 * SequenceAction steps on the stage root, each queued once no card has pending actions, while
 * isPlayerMove keeps input off.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.GameUI;
import vlad.games.vlibs.myui.MyUI;
import vlad.games.vlibs.myui.SoundArray;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.addAction;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static vlad.games.vlibs.myui.GameUI.createLabel;
import static vlad.games.vlibs.myui.GameUI.createTable;
import static vlad.games.vlibs.myui.GameUI.createTableBackground;
import static vlad.games.vlibs.myui.GameUI.createTextButton;
import static vlad.games.vlibs.myui.GameUI.getTranslate;
import static vlad.games.vlibs.myui.MyUI.createImage;
import static vlad.games.vlibs.myui.MyUI.hexColor;
import static vlad.games.vlibs.myui.MyUI.setTableParams;
import static vlad.games.vlibs.myui.MyUI.showActor;
import static vlad.games.vlibs.myui.MyUI.showActorEnabled;

/**
 * The screen is also its own input and gesture handler, and as SavedGameInfo it turns the whole
 * table into a text record in getSaveGameInfo and rebuilds it in loadGameInfo for savedGame.
 */
class Klondike implements Screen, GestureDetector.GestureListener, InputProcessor, SavedGameInfo {
    static final String GAME_KLONDIKE1 = "klondike1";
    static final String GAME_KLONDIKE3 = "klondike3";
    /**
     * loadGameInfo hard-codes capture group offsets 8 and 15, which assume seven fixed groups
     * followed by seven main-pile groups; changing this count shifts every home-pile group.
     */
    static final int NUMPILES = 7;
    static final int HOMEPILES = 4;
    /**
     * Divisor that turns the byte counts in writeDebug's heap log into megabytes, for example
     * 3145728 bytes into 3.
     */
    private static final long MEGABYTES = 1024L * 1024;
    /**
     * Total seconds for a deal, split by beginNewGame into a third for the deck animation, a
     * quarter for turning the top cards and the rest for dealing: 6 gives 2, 1.5 and 2.5 seconds.
     */
    private static final float MOVE_BEGIN_GAME = 6f;
    private static final float MOVE_HOME_DURATION = 0.7f;
    private static final float MOVE_BACK_DURATION = 0.5f;
    private static final float MOVE_TO_DURATION = 0.3f;
    private static final float MOVE_TO_DECKPILE = 0.5f;
    private static final float MOVE_ENDGAME = 6f;
    private static final float SHOWPIC_DURATION = 0.3f;
    private static final float PAUSE_MENU_DURATION = 0.2f;
    /**
     * Polling interval of addActionWithDelay: while cards are still animating, the next step of a
     * sequence is rechecked every 0.1 seconds.
     */
    private static final float STEP_CHECK_ANIMATION = 0.1f;
    /**
     * Level names written into saves by getLevelTxt(true) and matched by loadGameInfo, where any
     * other text falls back to EASY.
     */
    private static final String GAME_LEVEL_EASY_ENG = "easy";
    private static final String GAME_LEVEL_MEDIUM_ENG = "medium";
    private static final String GAME_LEVEL_HARD_ENG = "hard";
    private static final String TAG = "__DEBUG__ Klondike";
    /**
     * When false, writeDebug logs nothing and the sounds and layout tables are created with their
     * debug output off.
     */
    static final boolean DEBUG = false;
    private static final SimpleDateFormat dateFormatDebug = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
    private Calendar calendarDebug = Calendar.getInstance();
    private final DebugGdx debug = new DebugGdx(DEBUG, TAG);
    /**
     * Built with this screen as its SavedGameInfo, so saving and loading go through
     * getSaveGameInfo and loadGameInfo.
     */
    private final SavedGame savedGame = new SavedGame(this);
    private final SolitairesGame game;
    private SpriteBatch batchFPS;
    private BitmapFont fontFPS;
    private Viewport viewportMain;
    private Stage stageMain;
    private Table tableStat;
    private Table tableHelp;
    private ImageButton btnPause;
    private Label lbVictory;
    private Label lbSolitaire;
    private Label lbLevel;
    private Label lbTime;
    private Label lbScore;
    private Label lbMoves;
    /**
     * May start as CONTINUE or CONTINUE_AUTO, but create() replaces those with loadedGameType
     * before loading, so the rest of the game works with the concrete type.
     */
    private GameType gameType;
    private GameLevel gameLevel;
    private GameType loadedGameType;
    /**
     * Where the cards now in movePile were lifted from; set in touchDown and read by touchUp,
     * showPictureInPile and the undo records.
     */
    private TypeCardFrom cardFrom;
    private Timer gameTimer;
    /**
     * Holds the cards being dragged; it is added to the stage after the card piles, and
     * getTopZIndex places raised piles directly beneath it.
     */
    private KlondikePile movePile;
    /**
     * Face-up pile fed from deckMain; create() builds it with 1 or 3 as its index according to the
     * game type.
     */
    private KlondikePile deckPile;
    /**
     * Pool that loadGameInfo fills with every card of deckMain and then takes named cards from.
     */
    private KlondikePile heapMain;
    /**
     * Receives the home piles' cards after a victory so they can be animated away before returning
     * to deckMain.
     */
    private KlondikePile heapEndGame;
    private KlondikePile[] mainPiles;
    private KlondikePile[] homePiles;
    private KlondikeDeck deckMain;
    private Skin skinMain;
    private Skin skinFile;
    /**
     * Non-null while cards are being dragged; it holds the last stage point so touchDragged can
     * move them by the difference, and tap and longPress do nothing while it is set.
     */
    private Vector2 lastTouch;
    /**
     * Non-null when a touch began on a deckMain card or on the empty place under it; touchUp then
     * draws cards or turns deckPile over instead of dropping a drag.
     */
    private Vector2 lastTouchDeck;
    private int lastIndex;
    /**
     * Index of the pile the dragged cards came from, or -1 when they came from deckPile; for home
     * sources it indexes homePiles.
     */
    private int lastPile;
    private int playScore;
    private int playMoves;
    /**
     * Seconds of play, incremented once a second by gameTimer while it runs.
     */
    private int playTime;
    private boolean isPaused;
    /**
     * Gate for every touch handler; setPlayerMove keeps it false while isPaused is set.
     */
    private boolean isPlayerMove;
    /**
     * Null before the first deal and after a victory; undoLastMove does nothing while it is null.
     */
    private UndoObject klondikeUndo;
    private SoundArray sndClickButton;
    private SoundArray sndMoveCard;
    private SoundArray sndBeginGame;
    private SoundArray sndVictory;
    private SoundArray sndFailure;
    private TextButton btnSaveExit;

    /**
     * create() runs inside the constructor, so the stage, the input processor and the first deal
     * or load are all set up before the screen is shown.
     */
    Klondike(SolitairesGame game, GameType gameType, GameLevel gameLevel) {
        this.game = game;
        this.gameType = gameType;
        this.gameLevel = gameLevel;
        create();
    }

    /**
     * Appends to seq a step that, when it acts, appends task if no card has pending actions, or
     * otherwise appends a 0.1 second delay wrapping this same step to check again. Because a
     * SequenceAction runs its actions in order, task starts only after the animations end: if
     * cards keep animating for 0.25 seconds, the checks run at about 0, 0.1, 0.2 and 0.3 seconds
     * and task follows the last one.
     */
    private void addActionWithDelay(final SequenceAction seq, final Action task) {
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (isFinishedAnimation())
                    seq.addAction(task);
                else seq.addAction(Actions.delay(STEP_CHECK_ANIMATION, this));
                return true;
            }
        });
    }

    /**
     * Deals a fresh game as four chained steps: shuffle and gather the deck, deal the main piles,
     * turn their top cards, then reset the counters and hand control to the player. Each step
     * queues the next from inside its own act through addActionWithDelay, so every step waits for
     * the previous animations to finish.
     */
    private void beginNewGame(float speedSeconds) {
        final float animDeck;
        final float animFaces;
        final float animCards;

        animDeck = speedSeconds / 3;
        animFaces = speedSeconds / 4;
        animCards = speedSeconds - animDeck - animFaces;

        // A fresh undo stack per deal, so no move from an earlier game can be undone.
        klondikeUndo = new UndoObject();

        sndBeginGame.play();
        debug.write("beginNewGame()");
        debug.write("   beginNewGame(), actions1:%s", stageMain.getRoot().getActions().toString());
        // Removes only the stage root's pending actions, so a leftover load or victory chain stops
        // while card actions already running carry on.
        stageMainClearActions();
        debug.write("   beginNewGame(), actions2:%s", stageMain.getRoot().getActions().toString());

        final SequenceAction seq = new SequenceAction();
        // Counters are reset only here, after the animations, so the dealing time is not counted;
        // the timer starts and input opens only if the pause menu is closed, since setPlayerMove
        // yields false while paused.
        final Action finishAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act3");
                lbVictory.setText("");
                playScore = 0;
                playTime = 0;
                playMoves = 0;
                showActorEnabled(true, btnSaveExit);
                if (!isPaused) gameTimer.start();

                setPlayerMove(true);
                return true;
            }
        };
        // Turns the seven top cards one after another, then waits for those animations before
        // queuing finishAction.
        final Action showPicturesAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act2");
                showPicturesWithAnimation(animFaces, seq);
                addActionWithDelay(seq, finishAction);
                return true;
            }
        };
        // Pile i receives i + 1 cards, starting from pile 6, so the seven piles take 7 + 6 + ... +
        // 1 = 28 cards from deckMain; a null card from an exhausted deck is skipped. On EASY each
        // pile is sorted as soon as it is filled.
        final Action dealAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act1");
                writeDebug("начало новой игры, раздача");

                // Raising deckPile and then every pile just beneath movePile lets the dealt cards
                // slide above the table and the other actors.
                deckPile.setZIndex(getTopZIndex());
                setPilesTopZIndex();

                Card tmpCard;
                for (int i = 6; i >= 0; i--) { // раскладываем карты по стопкам
                    for (int j = 0; j <= i; j++) {
                        tmpCard = deckMain.pop();
                        if (tmpCard != null) {
                            mainPiles[i].push(tmpCard);
                        }
                    }
                    if (gameLevel == GameLevel.EASY) // сортируем стопку
                        mainPiles[i].sort();
                }
                for (int i = 6; i >= 0; i--) { // запускаем раздачу
                    mainPiles[i].startAnimation(animCards);
                }
                addActionWithDelay(seq, showPicturesAction);
                return true;
            }
        };

        //noinspection Convert2Lambda
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act0");
                gameTimer.stop();

                showActorEnabled(false, btnSaveExit);

                switch (gameLevel) {
                    case EASY:
                        deckMain.shuffleEasy();
                        break;
                    case MEDIUM:
                        deckMain.shuffleMedium();
                        break;
                    case HARD:
                        deckMain.shuffleHard();
                        break;
                }

                deckMain.setZIndex(getTopZIndex());
                deckMain.startAnimation(animDeck);
                addActionWithDelay(seq, dealAction);
                return true;
            }
        });
        stageMain.addAction(seq);
    }

    /**
     * Sends every possible card to the home piles, and does nothing while cards are being dragged.
     * Each pass looks at the top card of every main pile and moves it if it is face up and
     * continues a home pile of its suit, or starts an empty one. The break moves at most one card
     * per pile per pass, and a card freed in an earlier pile needs a later pass. The pass count is
     * twice the length of the deck's rank name string, so 13 characters give 26 passes.
     */
    private void cardsToHomes() {
        writeDebug("cardsToHome()...");
        if (movePile.getSize() != 0) return;

        for (int i = 0; i < deckMain.getRankNames().length() * 2; i++) {
            for (int j = 0; j < NUMPILES; j++) {
                // Restarts every main pile's layout animation on every pass, also for piles that
                // do not change.
                mainPiles[j].startAnimation(MOVE_TO_DURATION);
                if (!mainPiles[j].isEmpty()) {
                    Card tmpCard = mainPiles[j].peekLast();
                    if (tmpCard != null && tmpCard.isVisiblePicture()) {
                        for (int k = 0; k < HOMEPILES; k++) {
                            // Home piles are tried in index order, each first for a same-suit
                            // continuation and then, if empty, for a first card, so a first card
                            // goes to the lowest-numbered empty home pile that comes before any
                            // match.
                            if (!homePiles[k].isEmpty() &&
                                    tmpCard.isNextEqualSuit(homePiles[k].peekLast())) {
                                writeDebug("cardsToHome, not empty homePile:" + k);
                                homePiles[k].push(mainPiles[j].pop());
                                homePiles[k].setZIndex(getTopZIndex());
                                homePiles[k].startAnimation(MOVE_HOME_DURATION);

                                playScore += 10;
                                playMoves++;
                                // The record is built after the pop but before the new top card is
                                // turned, so visibilityOld captures whether that card was face
                                // down and undo can hide it again.
                                klondikeUndo.push(new UndoRecord(j, k, 1, UndoObject.TypePlace.MAINPILES, UndoObject.TypePlace.HOMEPILES, getVisibleMainPilesLast(TypeCardFrom.MAIN, j)));

                                // After a move the newly exposed card is turned for 5 points if it
                                // was face down; the break ends the home pile search for this pile
                                // in every case.
                                if (mainPiles[j].isEmpty()) break;
                                tmpCard = mainPiles[j].peekLast();
                                if (tmpCard.isVisiblePicture()) break;
                                tmpCard.showPicture(SHOWPIC_DURATION);
                                playScore += 5;
                                break;
                            }

                            if (homePiles[k].isEmpty() && tmpCard.isFirstInSequence()) {
                                writeDebug("cardsToHome, empty and Ace on the empty place, homePile:" + k);
                                homePiles[k].push(mainPiles[j].pop());
                                homePiles[k].setZIndex(getTopZIndex());
                                homePiles[k].startAnimation(MOVE_HOME_DURATION);

                                playScore += 10;
                                playMoves++;
                                klondikeUndo.push(new UndoRecord(j, k, 1, UndoObject.TypePlace.MAINPILES, UndoObject.TypePlace.HOMEPILES, getVisibleMainPilesLast(TypeCardFrom.MAIN, j)));

                                if (mainPiles[j].isEmpty()) break;
                                tmpCard = mainPiles[j].peekLast();
                                if (tmpCard.isVisiblePicture()) break;
                                tmpCard.showPicture(SHOWPIC_DURATION);
                                playScore += 5;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // With visualEffect true, a victory waits out the last home animation before collecting
        // the cards.
        checkForEndGame(true);
    }

    /**
     * Victory requires all four home piles to be non-empty with a top card that ends its sequence.
     * It then blocks input, drops the undo stack, stops the timer, shows the victory text and
     * replaces the root actions with a chain. The chain moves the home cards to heapEndGame and
     * animates them, then returns them to deckMain and deals again.
     */
    private void checkForEndGame(boolean visualEffect) {
        writeDebug("checkForEndGame()...");
        boolean victory = true;

        // проверяем домашние стопки на полноту
        for (int i = 0; i < HOMEPILES; i++) {
            if (homePiles[i].isEmpty() ||
                    !homePiles[i].peekLast().isLastInSequence()) {
                victory = false;
                break;
            }
        }

        // 0.7 seconds when called from cardsToHomes, so its last home animation can finish; drops
        // and loads collect the cards at once.
        final float delay = visualEffect ? MOVE_HOME_DURATION : 0f;

        if (victory) {
            writeDebug("Victory!");
            setPlayerMove(false);
            // The won game's cards leave the home piles, so none of its moves can be undone.
            klondikeUndo = null;

            sndVictory.play();
            gameTimer.stop();
            lbVictory.setText(getTranslate("strVictory"));

            debug.write("   checkForEndGame(), actions1:%s", stageMain.getRoot().getActions().toString());
            stageMainClearActions();
            debug.write("   checkForEndGame(), actions2:%s", stageMain.getRoot().getActions().toString());

            final SequenceAction seq = new SequenceAction();

            final Action newGameAction = new Action() {
                @Override
                public boolean act(float delta) {
                    debug.write("   checkForEndGame(), act1");
                    // showStatistics toggles the pause state; with the menu closed it opens it and
                    // pauses, so the new deal's finishAction leaves the timer stopped and input
                    // off until Resume is pressed.
                    showStatistics();
                    heapEndGame.moveAllTo(deckMain);
                    beginNewGame(MOVE_ENDGAME);
                    return true;
                }
            };

            //noinspection Convert2Lambda
            seq.addAction(Actions.delay(delay, new Action() {
                @Override
                public boolean act(float delta) {
                    debug.write("   checkForEndGame(), act0");
                    showActorEnabled(false, btnSaveExit);

                    for (int i = 0; i < HOMEPILES; i++) {
                        homePiles[i].stopAnimation();
                        homePiles[i].moveAllTo(heapEndGame);
                    }

                    heapEndGame.setZIndex(getTopZIndex());
                    heapEndGame.startAnimation(MOVE_ENDGAME);
                    addActionWithDelay(seq, newGameAction);
                    return true;
                }
            }));

            stageMain.addAction(seq);
        }
    }

    /**
     * Sets everything up in a fixed order: sounds, advertisement preparation, fonts and skins,
     * counters and timer, stage and background, piles, actor order, menus and input, then a new
     * deal or a load. The piles must exist before the actors are added, and the input processor is
     * installed before the first animation chain starts.
     */
    private void create() {
        createSounds();
        prepareAds();

        batchFPS = new SpriteBatch();
        fontFPS = new BitmapFont(Gdx.files.internal("skins/sb_font.fnt"));
        fontFPS.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontFPS.getData().setScale(0.3f);

        skinMain = new Skin();
        skinFile = new Skin(Gdx.files.internal("skins/" + SolitairesGame.SKINS_JSON[game.skinsIndex]));
        Color fontColor = skinFile.get("font_color", Color.class);
        // Changes the skin's own font_color instance in place to the chosen font colour, rather
        // than registering a new colour.
        fontColor.set(new Color(hexColor(SolitairesGame.FONTCOLORS[game.fontColorsIndex])));

        isPaused = false;
        setPlayerMove(false);
        playTime = 0;
        playScore = 0;
        playMoves = 0;

        klondikeUndo = null;
        gameTimer = new Timer();
        // Scheduled every second starting at once, then stopped immediately, so playTime only
        // grows after beginNewGame, loadGame or an unpause starts the timer.
        gameTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                playTime += 1;
            }
        }, 0, 1);
        gameTimer.stop();

        viewportMain = new FitViewport(SolitairesGame.SCREEN_WIDTH, SolitairesGame.SCREEN_HEIGHT);
        stageMain = new Stage(viewportMain);

        Group groupButtons = new Group();

        btnPause = new ImageButton(skinFile, "pause");
        btnPause.setPosition(SolitairesGame.MARGINX, SolitairesGame.SCREEN_HEIGHT - btnPause.getHeight() - 2 * SolitairesGame.MARGINY);
        btnPause.setName("pauseButton");
        btnPause.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                // The pause button toggles the statistics menu through showStatistics.
                showStatistics();
            }
        });

        Table tableBackground = createTableBackground("tables/" + SolitairesGame.TABLES[game.tablesIndex], skinMain);
        tableBackground.setName("table");
        setTableParams(tableBackground, true, false);
        stageMain.addActor(tableBackground);

        groupButtons.addActor(btnPause);

        deckMain = new KlondikeDeck(game);
        mainPiles = new KlondikePile[NUMPILES];
        movePile = new KlondikePile(game, KlondikePile.TypePile.MOVE, -1); // Стопка пустая! Просто для удобства
        for (int i = 0; i < NUMPILES; i++) {
            mainPiles[i] = new KlondikePile(game, KlondikePile.TypePile.MAIN, i);
        }

        homePiles = new KlondikePile[HOMEPILES];
        for (int i = 0; i < HOMEPILES; i++) {
            homePiles[i] = new KlondikePile(game, KlondikePile.TypePile.HOME, i);
        }

        // The deal count follows the game type; a continued game reads its saved type, and when no
        // saved type is found it continues as a one-card game.
        switch (gameType) {
            case KLONDIKE1:
                deckPile = new KlondikePile(game, KlondikePile.TypePile.DECK, 1);
                break;
            case KLONDIKE3:
                deckPile = new KlondikePile(game, KlondikePile.TypePile.DECK, 3);
                break;
            case CONTINUE:
            case CONTINUE_AUTO:
                loadedGameType = loadGameType();
                if (loadedGameType != null) {
                    switch (loadedGameType) {
                        case KLONDIKE1:
                            deckPile = new KlondikePile(game, KlondikePile.TypePile.DECK, 1);
                            break;
                        case KLONDIKE3:
                            deckPile = new KlondikePile(game, KlondikePile.TypePile.DECK, 3);
                            break;
                    }
                } else {
                    loadedGameType = GameType.KLONDIKE1;
                    deckPile = new KlondikePile(game, KlondikePile.TypePile.DECK, 1);
                }
        }

        heapMain = new KlondikePile(game, KlondikePile.TypePile.HEAP, -1);
        heapEndGame = new KlondikePile(game, KlondikePile.TypePile.HEAP_ENDGAME, -1);

        sendFirebaseAnalytics();

        // Stage order fixes the initial drawing order: background, pause button, the place under
        // the deck, deckMain, main piles, home piles, deckPile, the two heaps and movePile last.
        // getTopZIndex relies on movePile being above all piles, and createStat's menus are added
        // afterwards so they cover everything.
        stageMain.addActor(groupButtons);
        createPlaceUnderDeck();
        stageMain.addActor(deckMain.getGroup());
        for (KlondikePile pile : mainPiles) stageMain.addActor(pile.getGroup());
        for (KlondikePile pile : homePiles) stageMain.addActor(pile.getGroup());
        stageMain.addActor(deckPile.getGroup());
        stageMain.addActor(heapEndGame.getGroup());
        stageMain.addActor(heapMain.getGroup());
        stageMain.addActor(movePile.getGroup());
        createStat();

        // InputMultiplexer offers each event to the processors in this order and stops at the
        // first that returns true, so a touchDown that picks up a card is never seen by the
        // gesture detector, while touches on the bare table reach it.
        InputMultiplexer im = new InputMultiplexer();
        GestureDetector gd = new GestureDetector(this);

        im.addProcessor(stageMain);
        im.addProcessor(this);
        im.addProcessor(gd);

        Gdx.input.setInputProcessor(im);

        // gameType is replaced before loadGame so the load, later saves and the type-dependent
        // rules see KLONDIKE1 or KLONDIKE3; CONTINUE loads with silent false and CONTINUE_AUTO
        // with silent true.
        switch (gameType) {
            case CONTINUE:
                gameType = loadedGameType;
                loadGame(false);
                break;
            case CONTINUE_AUTO:
                gameType = loadedGameType;
                loadGame(true);
                break;
            default:
                beginNewGame(MOVE_BEGIN_GAME);
                break;
        }
    }

    /**
     * A translucent card-sized marker at the deckMain position, named "placeUnderDeck"; once
     * deckMain is empty, touching it turns deckPile back over. It sits 0.7 card widths plus the
     * margin from the left edge, level with the top row.
     */
    private void createPlaceUnderDeck() {
        float x = game.CARD_WIDTH * 0.7f + SolitairesGame.MARGINX;
        float y = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT - 2 * SolitairesGame.MARGINY;

        Image imgBack = createImage("circle.png", skinMain);
        imgBack.setWidth(game.CARD_WIDTH);
        imgBack.setHeight(game.CARD_HEIGHT);
        imgBack.setPosition(x, y);
        imgBack.setZIndex(1);
        imgBack.setColor(1f, 1f, 1f, 0.3f);
        imgBack.setName("placeUnderDeck");
        stageMain.addActor(imgBack);
        writeDebug("stageMain.addActor(imgBack); zIndex:" + imgBack.getZIndex());
    }

    private void createSounds() {
        sndClickButton = new SoundArray(game.isSound, new String[]{"click_button"});
        sndMoveCard = new SoundArray(game.isSound, new String[]{"card01", "card02", "card03", "card04", "card05", "card06", "card07", "card08", "card09", "card10", "card11"});
        sndBeginGame = new SoundArray(game.isSound, new String[]{"shuffle"});
        sndVictory = new SoundArray(game.isSound, new String[]{"victory"});
        sndFailure = new SoundArray(game.isSound, new String[]{"failure01"});

        sndClickButton.setDebug(DEBUG);
        sndMoveCard.setDebug(DEBUG);
        sndBeginGame.setDebug(DEBUG);
        sndVictory.setDebug(DEBUG);
        sndFailure.setDebug(DEBUG);
    }

    /**
     * Builds the pause menu, with the victory text, the five statistics labels and the Resume,
     * Undo, Help and Save & Exit buttons, plus a help overlay whose image name starts with the
     * language string; both tables start hidden.
     */
    private void createStat() {
        String tmpStr = game.getLanguage();
        lbVictory = createLabel("lbVictory", skinFile);
        lbSolitaire = createLabel("lbSolitaire", skinFile);
        lbLevel = createLabel("lbLevel", skinFile);
        lbTime = createLabel("lbTime", skinFile);
        lbScore = createLabel("lbScore", skinFile);
        lbMoves = createLabel("lbMoves", skinFile);

        tableStat = createTable("shadow", 0.8f, skinMain);
        tableHelp = createTable("shadow", 0.8f, skinMain);
        Image imgHelp = createImage(tmpStr + "img_klondike_help.jpg", skinMain);
        tableHelp.add(imgHelp).align(Align.center);

        imgHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                // Tapping the help image closes the help overlay and returns to the statistics
                // menu.
                showActor(false, tableHelp, tableStat);
            }
        });
        TextButton btnHelp = createTextButton("btnHelp", skinFile);
        btnHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                showActor(true, tableHelp, tableStat);
            }
        });
        TextButton btnResume = createTextButton("btnResume", skinFile);
        btnResume.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                // Clears isPaused before setPlayerMove, because setPlayerMove keeps input off
                // while paused.
                hideBanner();
                isPaused = false;
                showActor(false, tableStat, btnPause);
                gameTimer.start();
                setPlayerMove(true);
            }
        });
        TextButton btnUndo = createTextButton("btnUndo", skinFile);
        btnUndo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                // Undo is offered only from the pause menu, and the labels show the new counts at
                // once because undoLastMove refreshes them.
                undoLastMove();
            }
        });
        btnSaveExit = createTextButton("btnSaveExit", skinFile);
        btnSaveExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                // Saving and leaving run inside a stage action: a visible save, an event report,
                // hiding the banner, handing over to the interstitial or main menu, then disposing
                // this screen. Because dispose nulls stageMain during act, render checks it again
                // before drawing.
                stageMain.addAction(sequence(new Action() {
                    @Override
                    public boolean act(float delta) {
                        savedGame.saveGame(false);
                        if (game.platformImpl != null) {
                            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_ACTION, "Klondike:btnSaveExit");
                        }
                        hideBanner();
                        showInterstitial();
                        dispose();
                        return true;
                    }
                }, new Action() {
                    @Override
                    public boolean act(float delta) {
                        return true;
                    }
                }));
            }
        });

        // The victory text spans both columns in the first row, a 640-pixel spacer sits left of
        // the statistics column in the second, and the buttons fill the third.
        Table tableLeft = new Table();
        Table tableSpacer = new Table();
        Table tableRight = new Table();
        Table tableBottom = new Table();
        tableLeft.add(lbVictory).pad(20f).align(Align.center);
        tableSpacer.add().expandX().padRight(60f).align(Align.right);
        tableRight.add(lbSolitaire).pad(5f).align(Align.left);
        tableRight.row();
        tableRight.add(lbLevel).pad(5f).align(Align.left);
        tableRight.row();
        tableRight.add(lbTime).pad(5f).align(Align.left);
        tableRight.row();
        tableRight.add(lbScore).pad(5f).align(Align.left);
        tableRight.row();
        tableRight.add(lbMoves).pad(5f).align(Align.left);
        tableBottom.add(btnResume).pad(30f);
        tableBottom.add(btnUndo).pad(30f);
        tableBottom.add(btnHelp).pad(30f);
        tableBottom.add(btnSaveExit).pad(30f);
        tableStat.add(tableLeft).colspan(2).align(Align.center);
        tableStat.row();
        tableStat.add(tableSpacer).width(640f).align(Align.center);
        tableStat.add(tableRight).expandX().align(Align.left);
        tableStat.row();
        tableStat.add(tableBottom).colspan(2).align(Align.center);
        setTableParams(tableStat, false, false);
        tableLeft.setDebug(DEBUG);
        tableSpacer.setDebug(DEBUG);
        tableRight.setDebug(DEBUG);
        tableBottom.setDebug(DEBUG);

        stageMain.addActor(tableStat);
        showActor(false, tableStat, btnPause);

        stageMain.addActor(tableHelp);
        showActor(false, tableHelp, tableStat, btnPause);
    }

    /**
     * The game type's constant name is used as the translation key.
     */
    private String getGameTxt() {
        return getTranslate(gameType.toString());
    }

    /**
     * With engNames true the fixed English names used in saves are returned; otherwise the
     * translated level name is.
     */
    private String getLevelTxt(boolean engNames) {
        String tmpStr = "";
        switch (gameLevel) {
            case EASY:
                if (engNames) return GAME_LEVEL_EASY_ENG;
                tmpStr = getTranslate("strEasy");
                break;
            case MEDIUM:
                if (engNames) return GAME_LEVEL_MEDIUM_ENG;
                tmpStr = getTranslate("strMedium");
                break;
            case HARD:
                if (engNames) return GAME_LEVEL_HARD_ENG;
                tmpStr = getTranslate("strHard");
                break;
        }
        return tmpStr;
    }

    /**
     * The five statistics texts joined with "; " after the translated achievement heading.
     */
    private String getShareString() {
        String tmpStr = getTranslate("fbAchievement") + ": " +
                getTextSolitaire() + "; " +
                getTextLevel() + "; " +
                getTextTime() + "; " +
                getTextScore() + "; " +
                getTextMoves();

        writeDebug("share string: " + tmpStr);
        return tmpStr;
    }

    private String getTextLevel() {
        return getTranslate("strLevel") + getLevelTxt(false);
    }

    private String getTextMoves() {
        return getTranslate("strMoves") + playMoves;
    }

    private String getTextScore() {
        return getTranslate("strScore") + playScore;
    }

    private String getTextSolitaire() {
        return getTranslate("strSolitaire") + getGameTxt();
    }

    /**
     * Over 60 seconds the time reads as minutes and seconds plus the total: 125 gives 2 min 5 sec
     * (125 sec). Exactly 60 stays "60 sec", since the test is strictly greater.
     */
    private String getTextTime() {
        String tmpStr;
        int playTimeMinutes = (int) (playTime / 60f);
        int playTimeSeconds = (int) (playTime - playTimeMinutes * 60f);

        if (playTime > 60) tmpStr = playTimeMinutes + " " + getTranslate("strMin") +
                " " + playTimeSeconds + " " + getTranslate("strSec") +
                " (" + playTime + " " + getTranslate("strSec") + ")";
        else tmpStr = playTime + " " + getTranslate("strSec");
        return getTranslate("strTime") + tmpStr;
    }

    /**
     * One below movePile, so a pile given this z-index draws above all other piles but under the
     * dragged cards.
     */
    private int getTopZIndex() {
        writeDebug("movePile.getZIndex():" + movePile.getZIndex());
        return movePile.getZIndex() - 1;
    }

    /**
     * Translates where the dragged cards came from into the undo source place; deck drags are
     * recorded as DECKPILE.
     */
    private UndoObject.TypePlace getUndoTypePlace(TypeCardFrom cardTypeFrom) {
        UndoObject.TypePlace tmpTypePlace = null;

        switch (cardTypeFrom) {
            case HOME:
                tmpTypePlace = UndoObject.TypePlace.HOMEPILES;
                break;
            case DECK:
                tmpTypePlace = UndoObject.TypePlace.DECKPILE;
                break;
            case MAIN:
                tmpTypePlace = UndoObject.TypePlace.MAINPILES;
                break;
        }
        return tmpTypePlace;
    }

    /**
     * Used as an UndoRecord's visibilityOld after cards have left a pile: false only when the
     * source is a main pile whose new top card is still face down, and true for an emptied pile or
     * a non-main source.
     */
    private boolean getVisibleMainPilesLast(TypeCardFrom cardFrom, int lastPile) {
        boolean tmpBool = true;
        if (cardFrom == TypeCardFrom.MAIN && !mainPiles[lastPile].isEmpty()) {
            tmpBool = mainPiles[lastPile].peekLast().isVisiblePicture();
        }
        return tmpBool;
    }

    private void hideBanner() {
        if (game.platformImpl != null) game.platformImpl.hideBanner();
    }

    /**
     * Sums the pending actions of every card in every pile; zero means all card animations are
     * over. Actions on the stage root, such as the running sequences themselves, are not counted.
     */
    private boolean isFinishedAnimation() {
        int count = 0;

        for (int i = 0; i < deckMain.getSize(); i++) count += deckMain.peek(i).getActions().size;
        for (int i = 0; i < heapMain.getSize(); i++) count += heapMain.peek(i).getActions().size;
        for (int i = 0; i < heapEndGame.getSize(); i++) count += heapEndGame.peek(i).getActions().size;
        for (int i = 0; i < movePile.getSize(); i++) count += movePile.peek(i).getActions().size;
        for (int i = 0; i < deckPile.getSize(); i++) count += deckPile.peek(i).getActions().size;
        for (int j = 0; j < NUMPILES; j++) {
            for (int i = 0; i < mainPiles[j].getSize(); i++) {
                count += mainPiles[j].peek(i).getActions().size;
            }
        }
        for (int j = 0; j < HOMEPILES; j++) {
            for (int i = 0; i < homePiles[j].getSize(); i++) {
                count += homePiles[j].peek(i).getActions().size;
            }
        }

        return count == 0;
    }

    /**
     * Restores a saved game as four chained steps: gather every visible card into deckMain, parse
     * the save into the piles, animate the piles into place, then open input and refresh the
     * labels. Nothing happens when checkSavedGame reports no save, and when savedGame.loadGame
     * returns false no later step is queued.
     */
    private void loadGame(boolean silent) {
        debug.write("loadGame(), загрузка данных из файла..., auto:%s", silent);
        if (!SavedGame.checkSavedGame(silent)) return;

        klondikeUndo = new UndoObject();

        debug.write("loadGame()");
        debug.write("   loadGame(), actions1:%s", stageMain.getRoot().getActions().toString());
        stageMainClearActions();
        debug.write("   loadGame(), actions2:%s", stageMain.getRoot().getActions().toString());

        sndBeginGame.play();

        final SequenceAction seq = new SequenceAction();
        final Action finishAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act3");
                setPlayerMove(true);
                setLabelsText();
                showActorEnabled(true, btnSaveExit);
                writeDebug("после загрузки: ");
                if (!isPaused) gameTimer.start();
                // A save with all home piles complete starts the victory sequence at once, without
                // the delay.
                checkForEndGame(false);
                return true;
            }
        };
        final Action showAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act2");
                deckPile.setZIndex(getTopZIndex());
                setPilesTopZIndex();
                deckMain.startAnimation(1.0f);
                deckPile.startAnimation(1.5f);
                for (int i = 0; i < NUMPILES; i++) mainPiles[i].startAnimation(1.5f);
                for (int i = 0; i < HOMEPILES; i++) homePiles[i].startAnimation(1.5f);
                addActionWithDelay(seq, finishAction);
                return true;
            }
        };
        final Action loadAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act1");
                showActorEnabled(false, btnSaveExit);
                if (savedGame.loadGame(silent)) {
                    addActionWithDelay(seq, showAction);
                }
                return true;
            }
        };

        //noinspection Convert2Lambda
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act0");
                // All cards go back to deckMain first so loadGameInfo can move the full deck into
                // heapMain and take each named card from there.
                deckPile.moveAllTo(deckMain);
                for (int i = 0; i < NUMPILES; i++) mainPiles[i].moveAllTo(deckMain);
                for (int j = 0; j < HOMEPILES; j++) homePiles[j].moveAllTo(deckMain);
                deckMain.setZIndex(getTopZIndex());
                deckMain.startAnimation(1.5f);

                addActionWithDelay(seq, loadAction);
                return true;
            }
        });

        stageMain.addAction(seq);
    }

    /**
     * Reads the auto-save when the request was CONTINUE_AUTO and the regular save otherwise; null
     * means no saved type. GameType.valueOf throws IllegalArgumentException for text that names no
     * constant.
     */
    private GameType loadGameType() {
        GameType tmpGameType = null;

        String tmpStr = SavedGame.loadGameType(gameType == GameType.CONTINUE_AUTO);
        if (tmpStr != null) tmpGameType = GameType.valueOf(tmpStr);
        return tmpGameType;
    }

    private void prepareAds() {
        prepareBanner();
        prepareInterstitial();
    }

    private void prepareBanner() {
        if (game.platformImpl != null) game.platformImpl.prepareBanner();
    }

    private void prepareInterstitial() {
        if (game.platformImpl != null) game.platformImpl.prepareInterstitial();
    }

    /**
     * Runs only when a platform implementation exists, and reports the card, card-back and table
     * choices, the game type, type and level together, and the language.
     */
    private void sendFirebaseAnalytics() {
        if (game.platformImpl != null) {
            String tmpStr;

            tmpStr = "cards:" + SolitairesGame.CARDS[game.cardsIndex];
            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_SETTINGS, tmpStr);
            tmpStr = "shirt:" + SolitairesGame.SHIRTS[game.shirtsIndex];
            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_SETTINGS, tmpStr);
            tmpStr = "table:" + SolitairesGame.TABLES[game.tablesIndex];
            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_SETTINGS, tmpStr);

            tmpStr = gameType.toString() + " " + gameLevel.toString();
            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_GAMETYPE, gameType.toString());
            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_LEVEL, tmpStr);
            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_LANG, game.getLanguageName());

            game.platformImpl.sendEventQueue("A_game_type_" + gameType.toString(), gameType.toString());
            game.platformImpl.sendEventQueue("A_language_" + game.getLanguageName(), game.getLanguageName());
        }
    }

    /**
     * Labels are set only here, so the time shown is the value at the moment the menu opens or
     * after a load or undo, not a running clock.
     */
    private void setLabelsText() {
        lbSolitaire.setText(getTextSolitaire());
        lbLevel.setText(getTextLevel());
        lbTime.setText(getTextTime());
        lbScore.setText(getTextScore());
        lbMoves.setText(getTextMoves());
    }

    /**
     * Each call moves a pile directly beneath movePile, so the pile raised last ends highest: main
     * piles end above home piles, and main pile 6 above all.
     */
    private void setPilesTopZIndex() {
        for (int j = 0; j < HOMEPILES; j++) {
            homePiles[j].setZIndex(getTopZIndex());
        }
        for (int j = 0; j < NUMPILES; j++) {
            mainPiles[j].setZIndex(getTopZIndex());
        }
    }

    /**
     * A paused game forces false, so callers must clear isPaused before re-enabling input.
     */
    private void setPlayerMove(boolean isPlayerMove) {
        this.isPlayerMove = isPlayerMove && !isPaused;
    }

    private void showBanner() {
        if (game.platformImpl != null) {
            game.platformImpl.showBanner();
        }
    }

    /**
     * With a platform implementation the interstitial is shown and the menu only rebuilt; without
     * one the menu is rebuilt and shown directly.
     */
    private void showInterstitial() {
        if (game.platformImpl != null) {
            game.platformImpl.showInterstitial();
            game.recreateMainMenu();
        } else {
            game.recreateMainMenu();
            game.showMainMenu();
        }
    }

    /**
     * Turns the new top card of the source main pile and adds 5 points if it was face down.
     */
    private void showPictureInPile() {
        if (cardFrom == TypeCardFrom.MAIN && !mainPiles[lastPile].isEmpty()) {
            if (!mainPiles[lastPile].peekLast().isVisiblePicture()) {
                mainPiles[lastPile].peekLast().showPicture(SHOWPIC_DURATION);
                playScore += 5;
            }
        }
    }

    /**
     * Turns the top card of each main pile in turn, with duration / 10 for each turn and half of
     * that between starts. For the 1.5 seconds of a new game each turn takes 0.15 seconds, starts
     * follow every 0.075 seconds, and the seventh starts 0.45 seconds in. Each pile must hold a
     * card, since the top index is captured when the actions are built.
     */
    private void showPicturesWithAnimation(final float duration, final SequenceAction seq) {
        final float dur = duration * 2 / 20;
        final float dur2 = dur / 2;
        writeDebug("duration:" + duration + ";   dur:" + 7 * dur + ";   dur2:" + 6 * dur2);
        Action[] showAction = new Action[NUMPILES];
        for (int j = 0; j < NUMPILES; j++) {
            final int numPile = j;
            final int lastIndex = mainPiles[j].getSize() - 1;
            showAction[numPile] = new Action() {
                @Override
                public boolean act(float delta) {
                    sndMoveCard.play();
                    mainPiles[numPile].cards.get(lastIndex).showPicture(dur);
                    return true;
                }
            };
        }
        // The seven entries match the seven main piles; each addAction hands a turn to the actor
        // running the sequence, so the turns overlap rather than wait for one another.
        seq.addAction(sequence(
                addAction(showAction[0]), Actions.delay(dur2),
                addAction(showAction[1]), Actions.delay(dur2),
                addAction(showAction[2]), Actions.delay(dur2),
                addAction(showAction[3]), Actions.delay(dur2),
                addAction(showAction[4]), Actions.delay(dur2),
                addAction(showAction[5]), Actions.delay(dur2),
                addAction(showAction[6])));
    }

    /**
     * The assignment inside the condition flips isPaused; pausing stops input and the timer and
     * shows the menu and banner, while unpausing reverses each of these. Labels are refreshed
     * first so the menu shows current values.
     */
    private void showStatistics() {

        writeDebug("btnPause clicked...");

        setLabelsText();
        if (isPaused = !isPaused) {
            setPlayerMove(false);
            gameTimer.stop();
            showActor(true, tableStat, btnPause);
            showBanner();
        } else {
            hideBanner();
            showActor(false, tableStat, btnPause);
            gameTimer.start();
            setPlayerMove(true);
        }
    }

    private void stageMainClearActions() {
        stageMain.getRoot().clearActions();
    }

    /**
     * Reverses the latest recorded move in two phases: cards leave the target place for movePile,
     * then return from movePile to the source. The deck cases take movePile's cards from index 0
     * instead of its end, so they are pushed back in the opposite order to the main and home
     * cases. Undoing counts as a move.
     */
    private void undoLastMove() {
        writeDebug("undoLastMove...");

        // Если нет шагов для возврата, то ничего не делаем
        if (klondikeUndo == null) {
            return;
        }

        // извлекаем запись из контейнера
        UndoRecord r = klondikeUndo.pop();
        if (r == null) {
            return;
        }

        playMoves++;

        // перемещаем ко вспомогательную стопку
        switch (r.targetType) {
            case HOMEPILES:
                for (int i = 0; i < r.numcards; i++) {
                    movePile.push(homePiles[r.target].pop());
                }
                // Moves between home piles never earned the 10 points, so only moves home from
                // elsewhere lose them.
                if (r.sourceType != UndoObject.TypePlace.HOMEPILES) {
                    playScore -= 10;
                }
                break;
            case MAINPILES:
                for (int i = 0; i < r.numcards; i++) {
                    movePile.push(mainPiles[r.target].pop());
                }
                break;
            case DECKPILE:
                for (int i = 0; i < r.numcards; i++) {
                    movePile.push(deckPile.pop());
                }
                deckPile.stopAnimation();
                deckPile.startAnimation(MOVE_BACK_DURATION);
                break;
            case DECKMAIN:
                for (int i = 0; i < r.numcards; i++) {
                    movePile.push(deckMain.pop());
                }
                deckMain.stopAnimation();
                deckMain.startAnimation(MOVE_BACK_DURATION);
                break;
        }

        // теперь перемещаем обратно в первоначальное место хранения
        switch (r.sourceType) {
            case HOMEPILES:
                for (int i = 0; i < r.numcards; i++) {
                    homePiles[r.source].push(movePile.pop());
                }
                homePiles[r.source].setZIndex(getTopZIndex());
                homePiles[r.source].startAnimation(MOVE_BACK_DURATION);
                break;
            case MAINPILES:
                // visibilityOld false means the card exposed by the move was face down beforehand;
                // it is hidden again and its 5 points removed before the cards are pushed back, so
                // peekLast still reaches that card. Such a record implies the pile was not empty.
                if (!r.visibilityOld) { // если вначале карта была невидимой (закрытой), то закрываем её
                    mainPiles[r.source].peekLast().setVisiblePicture(false);
                    playScore -= 5;
                }
                for (int i = 0; i < r.numcards; i++) {
                    mainPiles[r.source].push(movePile.pop());
                }
                mainPiles[r.source].setZIndex(getTopZIndex());
                mainPiles[r.source].stopAnimation();
                mainPiles[r.source].startAnimation(MOVE_BACK_DURATION);
                break;
            case DECKPILE:
                for (int i = 0; i < r.numcards; i++) {
                    deckPile.push(movePile.pop(0));
                }
                deckPile.setZIndex(getTopZIndex());
                deckPile.stopAnimation();
                deckPile.startAnimation(MOVE_BACK_DURATION);
                // A deckPile card placed on a main pile earned 5 points, which are taken back
                // here; deckPile to home is settled by the target branch.
                if (r.targetType == UndoObject.TypePlace.MAINPILES) {
                    playScore -= 5;
                }
                break;
            case DECKMAIN:
                for (int i = 0; i < r.numcards; i++) {
                    deckMain.push(movePile.pop(0));
                }
                deckMain.setZIndex(getTopZIndex());
                deckMain.stopAnimation();
                deckMain.startAnimation(MOVE_BACK_DURATION);
                break;
        }
        setLabelsText();
    }

    /**
     * Logs nothing unless DEBUG is set; then it adds the Java and native heap sizes in megabytes
     * and the current time.
     */
    private void writeDebug(String logString) {
        if (DEBUG) {
            Gdx.app.log(TAG, logString);
            calendarDebug.setTimeInMillis(TimeUtils.millis());
            Gdx.app.log(TAG, "memoryAllocated: " + Gdx.app.getJavaHeap() / MEGABYTES +
                    ";   nativeHeap: " + Gdx.app.getNativeHeap() / MEGABYTES +
                    ";   date:" + dateFormatDebug.format(calendarDebug.getTime()));
        }
    }

    /**
     * Also called by the Save & Exit action in the middle of a stage act; nulling stageMain makes
     * render skip the disposed stage.
     */
    @Override
    public void dispose() {
        sndClickButton.dispose();
        sndMoveCard.dispose();
        sndBeginGame.dispose();
        sndVictory.dispose();
        sndFailure.dispose();

        fontFPS.dispose();
        batchFPS.dispose();
        deckMain.dispose();

        deckPile.dispose();
        for (int i = 0; i < NUMPILES; i++) mainPiles[i].dispose();
        for (int i = 0; i < HOMEPILES; i++) homePiles[i].dispose();
        skinMain.dispose();
        skinFile.dispose();
        stageMain.dispose();
        stageMain = null;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    /**
     * Builds one line of "key:value; " fields: game, level, time, score, moves, deckMain,
     * deckPile, then seven main and four home piles. Main piles use toSaveString, whose entries
     * loadGameInfo reads as name:flag with a face-up flag. The parser expects each card list
     * wrapped in square brackets.
     */
    @Override
    public String getSaveGameInfo() {
        debug.write("getSaveGameInfo(), формирование инфы для записи...");
        final StringBuilder sb = new StringBuilder();
        String levelStr = getLevelTxt(true);
        // Any type other than KLONDIKE1 is stored as the three-card game.
        final String gameTypeStr = gameType == GameType.KLONDIKE1 ? GAME_KLONDIKE1 : GAME_KLONDIKE3;

        sb.append("game:").append(gameTypeStr).append("; ");
        sb.append("level:").append(levelStr).append("; ");
        sb.append("time:").append(playTime).append("; ");
        sb.append("score:").append(playScore).append("; ");
        sb.append("moves:").append(playMoves).append("; ");
        sb.append("deckMain:").append(deckMain.toString()).append("; ");
        sb.append("deckPile:").append(deckPile.toString()).append("; ");
        for (int j = 0; j < NUMPILES; j++) {
            sb.append("mainPiles[").append(j).append("]:").append(mainPiles[j].toSaveString()).append("; ");
        }
        for (int j = 0; j < HOMEPILES; j++) {
            sb.append("homePiles[").append(j).append("]:").append(homePiles[j].toString()).append("; ");
        }
        return sb.toString();
    }

    @Override
    public void hide() {
    }

    /**
     * Returning true stops every key-down event at this processor, so the gesture detector never
     * receives it.
     */
    @Override
    public boolean keyDown(int keycode) {
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Parses a saved line with a regular expression of 18 lazy capture groups separated by literal
     * "; ": 7 fixed fields, main piles in groups 8 to 14 and home piles in 15 to 18. Time, score
     * and moves go through Integer.parseInt, which throws on non-numeric text, and an unknown
     * level becomes EASY. Without a match it returns false and leaves the piles untouched.
     */
    @Override
    public boolean loadGameInfo(String inputInfo) {
        String gameTypeStr, levelStr, timeStr, scoreStr, movesStr, deckMainStr, deckPileStr;
        String[] mainPilesStr = new String[NUMPILES];
        String[] homePilesStr = new String[HOMEPILES];
        StringBuilder pattern = new StringBuilder("game:(.*?); level:(.*?); time:(.*?); score:(.*?); moves:(.*?); deckMain:\\[(.*?)\\]; deckPile:\\[(.*?)\\]; ");

        for (int j = 0; j < NUMPILES; j++) {
            pattern.append("mainPiles\\[").append(j).append("\\]:\\[(.*?)\\]; ");
        }

        for (int j = 0; j < HOMEPILES; j++) {
            pattern.append("homePiles\\[").append(j).append("\\]:\\[(.*?)\\]; ");
        }
        writeDebug("pattern.compile:" + pattern);

        final Pattern p = Pattern.compile(pattern.toString());
        final Matcher m = p.matcher(inputInfo);

        if (m.find()) {
            writeDebug("совпадение найдено...");
            gameTypeStr = m.group(1);
            levelStr = m.group(2);
            timeStr = m.group(3);
            scoreStr = m.group(4);
            movesStr = m.group(5);
            deckMainStr = m.group(6);
            deckPileStr = m.group(7);

            playTime = Integer.parseInt(timeStr);
            playScore = Integer.parseInt(scoreStr);
            playMoves = Integer.parseInt(movesStr);

            switch (levelStr) {
                case GAME_LEVEL_MEDIUM_ENG:
                    gameLevel = GameLevel.MEDIUM;
                    break;
                case GAME_LEVEL_HARD_ENG:
                    gameLevel = GameLevel.HARD;
                    break;
                case GAME_LEVEL_EASY_ENG:
                default:
                    gameLevel = GameLevel.EASY;
                    break;
            }

            for (int i = 0; i < NUMPILES; i++) {
                // For example mainPiles[0] reads group 8 and mainPiles[6] group 14; homePiles[0]
                // then starts at group 15.
                mainPilesStr[i] = m.group(i + 8);
            }
            for (int i = 0; i < HOMEPILES; i++) {
                homePilesStr[i] = m.group(i + 15);
            }

            // Every card goes to heapMain first so each pile can take its cards by name, whatever
            // pile they were in before.
            deckMain.moveAllTo(heapMain);

            if (!deckMainStr.equals("")) { // разбираем оставшуюся колоду
                String[] cardsStr = deckMainStr.split(",");
                for (String tmpStr : cardsStr) {
                    String[] tmpArrStr = tmpStr.split(":");
                    // Only the text before ':' names the card; deckMain cards are laid face down,
                    // while deckPile and home cards are face up.
                    Card tmpCard = heapMain.pop(tmpArrStr[0]);
                    tmpCard.setVisiblePicture(false);
                    deckMain.push(tmpCard);
                }
            }

            if (!deckPileStr.equals("")) { // разбираем открытую колоду
                String[] cardsStr = deckPileStr.split(",");
                for (String tmpStr : cardsStr) {
                    String[] tmpArrStr = tmpStr.split(":");
                    Card tmpCard = heapMain.pop(tmpArrStr[0]);
                    tmpCard.setVisiblePicture(true);
                    deckPile.push(tmpCard);
                }
            }

            for (int i = 0; i < NUMPILES; i++) {
                if (!mainPilesStr[i].equals("")) { // разбираем основную колоду i
                    String[] cardsStr = mainPilesStr[i].split(",");
                    for (String tmpStr : cardsStr) {
                        String[] tmpArrStr = tmpStr.split(":");
                        Card tmpCard = heapMain.pop(tmpArrStr[0]);
                        // Main-pile entries carry a flag after the name: 1 lays the card face up,
                        // any other number face down.
                        tmpCard.setVisiblePicture(Integer.parseInt(tmpArrStr[1]) == 1);
                        mainPiles[i].push(tmpCard);
                    }
                }
            }

            for (int i = 0; i < HOMEPILES; i++) {
                if (!homePilesStr[i].equals("")) { // разбираем домашнюю колоду i
                    String[] cardsStr = homePilesStr[i].split(",");
                    for (String tmpStr : cardsStr) {
                        String[] tmpArrStr = tmpStr.split(":");
                        Card tmpCard = heapMain.pop(tmpArrStr[0]);
                        tmpCard.setVisiblePicture(true);
                        homePiles[i].push(tmpCard);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A long press sends cards home, unless input is off or cards are being dragged; returning
     * false lets other handlers see it too.
     */
    @Override
    public boolean longPress(float x, float y) {
        if (!isPlayerMove) return false;

        if (lastTouch != null) return false;
        writeDebug("longPress");

        cardsToHomes();
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (stageMain != null) {
            stageMain.act(delta);
            // Save & Exit disposes the screen during act; its stage is then gone and not drawn.
            if (stageMain != null) stageMain.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        viewportMain.update(width, height);
        stageMain.getViewport().update(width, height, false);
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void show() {
    }

    /**
     * A double tap sends cards home; single taps do nothing here.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (!isPlayerMove) return false;

        if (lastTouch != null) return false;

        if (count > 1) {
            writeDebug("tap, count>1");
            cardsToHomes();
        }
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        debug.write("touchDown, gesture");
        return false;
    }

    /**
     * Handles the first pointer only. The actor under the touch is hit-tested and named: for the
     * bare table it returns false, so the gesture detector receives the touch. For deckMain or the
     * empty place under it the touch is only marked in lastTouchDeck, and touchUp acts on it. For
     * deckPile, home or face-up main-pile cards it lifts the cards into movePile and starts a
     * drag.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!isPlayerMove) return false;

        String tmpName;
        Vector2 touchPoint;
        Actor tmpActor;
        writeDebug("pointer:" + pointer);
        if (pointer >= 1) return false;
        touchPoint = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
        tmpActor = stageMain.hit(touchPoint.x, touchPoint.y, false);

        if (tmpActor == null) return false;
        tmpName = tmpActor.getName();
        if (tmpName == null) return false;

        if (tmpName.equals("pauseButton")) return false;

        if (tmpName.equals("table")) {
            writeDebug("touchDown: table");
            return false;
        }
        writeDebug("touchDown:" + tmpName);

        // пытаемся взять последнюю карту из колоды или нажать на основной столик
        if (tmpName.equals("placeUnderDeck") && deckMain.isEmpty()) { // нажали на основной столик
            writeDebug("touchDown on placeUnderDeck");
            lastTouchDeck = touchPoint.cpy();
            lastTouch = null;
            return true;
        }

        // пытаемся взять последнюю карту из колоды или нажать на основной столик
        if (!deckMain.isEmpty() && (deckMain.find(tmpName) != -1)) { // взяли карту в deckMain
            lastTouchDeck = touchPoint.cpy();
            lastTouch = null;
            return true;
        }

        // пытаемся взять последнюю карту из колоды deckPile
        int deckIndex = deckPile.find(tmpName);
        // Whichever deckPile card was hit, only the top one is lifted; lastPile -1 marks the deck
        // as the source.
        if (deckIndex != -1) {
            writeDebug("touchDown on deckPile, card:" + tmpName + ";  " + deckPile.peek(deckIndex).getRankIndex());
            lastTouch = touchPoint.cpy();
            lastTouchDeck = null;
            lastPile = -1;
            cardFrom = TypeCardFrom.DECK;
            movePile.push(deckPile.pop());
            sndMoveCard.play();
            return true;
        }

        // пытаемся найти в homePiles[i]
        for (int i = 0; i < HOMEPILES; i++) {
            // Each home pile scanned is put back to z-index 3 to 6 before it is tested.
            homePiles[i].setZIndex(3 + i);
            if (homePiles[i].find(tmpName) != -1) { // нашли такую стопку
                writeDebug("touchDown on homePiles, card:" + tmpName);
                lastTouch = touchPoint.cpy();
                lastTouchDeck = null;
                lastPile = i;
                cardFrom = TypeCardFrom.HOME;

                movePile.push(homePiles[i].pop());
                sndMoveCard.play();
                return true;
            }
        }

        // пытаемся найти карту в одной из основных стопок
        for (int i = 0; i < NUMPILES; i++) {
            // Each scanned main pile is reset to z-index 1 to 7; the pile cards are taken from is
            // then raised just beneath movePile.
            mainPiles[i].setZIndex(1 + i);
            lastIndex = mainPiles[i].find(tmpName);
            Card tmpCard = mainPiles[i].peek(lastIndex); // получаем ссылку на карту

            if (lastIndex != -1 && tmpCard.isVisiblePicture()) { // нашли такую стопку
                lastPile = i;
                lastTouch = touchPoint.cpy();
                lastTouchDeck = null;
                cardFrom = TypeCardFrom.MAIN;
                mainPiles[lastPile].setZIndex(getTopZIndex());
                writeDebug("touchDown, lastIndex:" + lastIndex + ";   mainPiles[lastPile].getSize():" + mainPiles[lastPile].getSize());
                // Removing at the same index len times lifts the touched card and every card above
                // it in order: a pile of 6 touched at index 3 gives len 3, so the cards at 3, 4
                // and 5 move.
                int len = mainPiles[lastPile].getSize() - lastIndex;
                for (int j = 0; j < len; j++) {
                    movePile.push(mainPiles[lastPile].pop(lastIndex));
                    writeDebug("touchDown, begin dragged, pile:" + lastPile + ";   card:" + tmpName);
                }
                writeDebug("touchDown, pile size:" + movePile.getSize());
                sndMoveCard.play();
                return true;
            }
            // Cleared on every miss so that a failed scan leaves no drag in progress.
            lastTouch = null;
            lastTouchDeck = null;
        }
        return false;
    }

    /**
     * Moves every dragged card by the difference between this point and the previous one through
     * an instant moveBy: from (100, 200) to (110, 195) the cards move by (10, -5). Returning false
     * passes the event on.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!isPlayerMove) return false;

        Vector2 touchPoint;
        if (pointer >= 1) return false;
        if (lastTouch == null) return false;

        touchPoint = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
        Vector2 tmpTouch = touchPoint.cpy().sub(lastTouch);

        for (int i = 0; i < movePile.getSize(); i++) {
            movePile.cards.get(i).addAction(moveBy(tmpTouch.x, tmpTouch.y));
        }

        lastTouch = touchPoint;
        return false;
    }

    /**
     * A release does one of three things: turn deckPile back into deckMain, draw from deckMain, or
     * drop the dragged cards. A single card tries the home piles first; then any drag tries the
     * main piles, and otherwise the cards return to their origin. A successful drop is scored,
     * recorded for undo and saved silently.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!isPlayerMove) return false;

        Vector2 touchPoint;
        Actor tmpActor;
        String tmpName;
        if (pointer >= 1) return false;
        if (lastTouch == null && lastTouchDeck == null) return false;

        boolean move_ok = false;
        boolean homeOverlap = false;
        boolean scored = false; // очки и ход за перемещение домой уже начислены
        int numMainPile = -1;
        writeDebug("touchUp,  movePile.getZIndex():" + movePile.getZIndex());

        // пытаемся нажать на основной столик при пустой стопке deckMain
        if (lastTouchDeck != null && deckMain.isEmpty()) {
            lastTouchDeck = null;
            lastTouch = null;
            touchPoint = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
            tmpActor = stageMain.hit(touchPoint.x, touchPoint.y, false);
            if (tmpActor == null) return false;
            tmpName = tmpActor.getName();
            if (tmpName == null) return false;

            if (deckMain == null) return false;

            // The release must land on the same empty place; otherwise nothing changes, though the
            // event is still consumed.
            if (tmpName.equals("placeUnderDeck") && deckMain.isEmpty()) { // нажали на основной столик

                klondikeUndo.push(new UndoRecord(0, 0, deckPile.getSize(), UndoObject.TypePlace.DECKPILE, UndoObject.TypePlace.DECKMAIN, true));

                deckPile.stopAnimation();
                playMoves += deckPile.getSize();
                deckPile.moveAllTo(deckMain);
                deckMain.startAnimation(0.6f);

                sndBeginGame.play();
                if (gameType == GameType.KLONDIKE1) {
                    if (playScore > 20) playScore -= 20;
                    else if (playScore >= 0) playScore = 0;
                } else if (gameType == GameType.KLONDIKE3) {
                    if (playScore > 10) playScore -= 10;
                    else if (playScore >= 0) playScore = 0;
                }
            }
            return true;
        }

        // пытаемся взять последнюю карту из колоды
        if (lastTouchDeck != null && !deckMain.isEmpty()) { // взяли карту в deckMain
            lastTouchDeck = null;
            lastTouch = null;
            touchPoint = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
            tmpActor = stageMain.hit(touchPoint.x, touchPoint.y, false);
            if (tmpActor == null) return false;
            tmpName = tmpActor.getName();
            if (tmpName == null) return false;

            if (!deckMain.isEmpty() && (deckMain.find(tmpName) != -1)) {
                deckPile.stopAnimation();
                deckMain.stopAnimation();
                deckPile.setZIndex(getTopZIndex());
                Card tmpCard;

                int num = 0;
                int n = 0;
                switch (gameType) {
                    case KLONDIKE1:
                        num = 1;
                        break;
                    case KLONDIKE3:
                        num = 3;
                        break;
                }
                switch (gameType) {
                    case KLONDIKE1:
                        tmpCard = deckMain.pop(); // берём и кладём
                        deckPile.push(tmpCard);
                        playMoves++;
                        klondikeUndo.push(new UndoRecord(0, 0, 1, UndoObject.TypePlace.DECKMAIN, UndoObject.TypePlace.DECKPILE, true));
                        writeDebug("KLONDIKE1, touchDown on deckMain, deckPile.getSize():" + deckPile.getSize() + ";   deckMain.getSize():" + deckMain.getSize());
                        break;

                    case KLONDIKE3:
                        for (int j = 0; j < num; j++) { // берём по три и кладём
                            tmpCard = deckMain.pop();
                            if (tmpCard != null) {
                                deckPile.push(tmpCard);
                                n++;
                            } else break;
                        }
                        klondikeUndo.push(new UndoRecord(0, 0, n, UndoObject.TypePlace.DECKMAIN, UndoObject.TypePlace.DECKPILE, true));
                        playMoves++;
                        writeDebug("KLONDIKE3, touchDown on deckMain, deckPile.getSize():" + deckPile.getSize() + ";   deckMain.getSize():" + deckMain.getSize());
                        break;
                }
                deckPile.startAnimation(MOVE_BACK_DURATION);
                deckMain.startAnimation(MOVE_TO_DURATION);
                sndMoveCard.play();
            }
            return true;
        }

        // пытаемся переместить карту в одну из домашних стопок
        writeDebug("touchUp, movePile.getSize():" + movePile.getSize());
        // Only single cards go home. The first home pile the card overlaps takes it if that pile
        // is empty and the card starts a sequence; any other overlap sets homeOverlap, and the
        // second loop then searches all home piles for a legal place.
        if (movePile.getSize() == 1) { // тащим одну карту
            // пытаемся положить карту в первую домашнюю стопку, над которой она оказалась
            for (int j = 0; j < HOMEPILES; j++) {
                if (movePile.peekFirst().getRectBound().overlaps(homePiles[j].getRectBound())) {
                    writeDebug("ovelaps homePiles: " + j);

                    if (homePiles[j].isEmpty() && movePile.peekFirst().isFirstInSequence()) {
                        writeDebug("empty and Ace, homePiles: " + j);

                        homePiles[j].push(movePile.pop());
                        homePiles[j].setZIndex(getTopZIndex());
                        homePiles[j].startAnimation(MOVE_TO_DURATION);
                        move_ok = true;
                        klondikeUndo.push(new UndoRecord(lastPile, j, 1, getUndoTypePlace(cardFrom), UndoObject.TypePlace.HOMEPILES, getVisibleMainPilesLast(cardFrom, lastPile)));

                        // Home-to-home moves earn nothing; other home moves earn 10 points and a
                        // move here, and scored stops the generic move count and the deck bonus
                        // below from adding again.
                        if (cardFrom != TypeCardFrom.HOME) {
                            playScore += 10;
                            playMoves++;
                            scored = true;
                        }
                    } else homeOverlap = true;
                    break;
                }
            }

            // карта над домашними стопками: ищем любую подходящую
            if (homeOverlap) {
                writeDebug("homeOverlap: true");
                for (int j = 0; j < HOMEPILES; j++) {
                    if (!homePiles[j].isEmpty() && movePile.peekFirst().isNextEqualSuit(homePiles[j].peekLast())) {
                        writeDebug("not empty homePile:" + j);
                        homePiles[j].push(movePile.pop());
                        homePiles[j].setZIndex(getTopZIndex());
                        homePiles[j].startAnimation(MOVE_TO_DURATION);
                        klondikeUndo.push(new UndoRecord(lastPile, j, 1, getUndoTypePlace(cardFrom), UndoObject.TypePlace.HOMEPILES, getVisibleMainPilesLast(cardFrom, lastPile)));
                        if (cardFrom != TypeCardFrom.HOME) {
                            playScore += 10;
                            playMoves++;
                            scored = true;
                        }
                        // A card continuing a home pile may complete the set, so victory is
                        // checked at once without delay.
                        checkForEndGame(false);
                        move_ok = true;
                        break;
                    }
                    if (homePiles[j].isEmpty() && movePile.peekFirst().isFirstInSequence()) {
                        writeDebug("empty and Ace on the empty place, homePile:" + j);
                        homePiles[j].push(movePile.pop());
                        homePiles[j].setZIndex(getTopZIndex());
                        homePiles[j].startAnimation(MOVE_TO_DURATION);
                        klondikeUndo.push(new UndoRecord(lastPile, j, 1, getUndoTypePlace(cardFrom), UndoObject.TypePlace.HOMEPILES, getVisibleMainPilesLast(cardFrom, lastPile)));
                        if (cardFrom != TypeCardFrom.HOME) {
                            playScore += 10;
                            playMoves++;
                            scored = true;
                        }
                        move_ok = true;
                        break;
                    }
                }
            }
        }

        // пытаемся перемещать пачку карт в одну из основных стопок
        if (!move_ok) {
            for (int j = 0; j < NUMPILES; j++) {
                if (movePile.peekFirst().getRectBound().overlaps(mainPiles[j].getRectBound())) {
                    writeDebug("ovelaps numpile: " + j);

                    if (!mainPiles[j].isEmpty() &&
                            movePile.peekFirst().isPrevInvertSuit(mainPiles[j].peekLast())) {
                        klondikeUndo.push(new UndoRecord(lastPile, j, movePile.getSize(), getUndoTypePlace(cardFrom), UndoObject.TypePlace.MAINPILES, getVisibleMainPilesLast(cardFrom, lastPile)));
                        movePile.moveAllFromBeginTo(mainPiles[j]);

                        showPictureInPile();
                        mainPiles[j].startAnimation(MOVE_TO_DURATION);
                        move_ok = true;
                        numMainPile = j;
                        // Taking a card back down from a home pile costs 15 points.
                        if (cardFrom == TypeCardFrom.HOME) playScore -= 15;
                        break;
                    } else if (mainPiles[j].isEmpty() && (movePile.peekFirst().isLastInSequence())) {
                        klondikeUndo.push(new UndoRecord(lastPile, j, movePile.getSize(), getUndoTypePlace(cardFrom), UndoObject.TypePlace.MAINPILES, getVisibleMainPilesLast(cardFrom, lastPile)));
                        movePile.moveAllFromBeginTo(mainPiles[j]);

                        showPictureInPile();
                        mainPiles[j].startAnimation(MOVE_TO_DURATION);
                        move_ok = true;
                        numMainPile = j;
                        if (cardFrom == TypeCardFrom.HOME) playScore -= 15;
                        break;
                    }
                }
            }
        }

        if (move_ok) {
            // Dropping onto the main pile the cards came from adds no move; home moves already
            // counted theirs through `scored`.
            if ((cardFrom != TypeCardFrom.MAIN || numMainPile != lastPile) && !scored) playMoves++;
            // Home drops skip showPictureInPile, so the card a main-pile source exposes is turned
            // here for 5 points.
            if (cardFrom == TypeCardFrom.MAIN && !mainPiles[lastPile].isEmpty()) {
                if (!mainPiles[lastPile].peekLast().isVisiblePicture()) {
                    mainPiles[lastPile].peekLast().showPicture(SHOWPIC_DURATION);
                    playScore += 5;
                }
            } else if (cardFrom == TypeCardFrom.DECK) {
                if (!scored)
                    playScore += 5;

                deckPile.startAnimation(MOVE_TO_DURATION);
            }
        }

        // если не смогли поставить карту рядом ни с одной из стопок, то возвращаем обратно
        if (!move_ok) {
            switch (cardFrom) {
                case DECK:
                    writeDebug("карта была взята из deckPile, возвращаем обратно");
                    deckPile.setZIndex(getTopZIndex());
                    deckPile.push(movePile.pop());
                    deckPile.startAnimation(MOVE_BACK_DURATION);
                    break;
                case HOME:
                    writeDebug("карта была взята из homePiles, возвращаем обратно");
                    homePiles[lastPile].setZIndex(getTopZIndex());
                    homePiles[lastPile].push(movePile.pop());
                    homePiles[lastPile].startAnimation(MOVE_BACK_DURATION);
                    break;
                case MAIN:
                    writeDebug("карты были взяты из mainPiles, возвращаем обратно");
                    mainPiles[lastPile].setZIndex(getTopZIndex());
                    movePile.moveAllFromBeginTo(mainPiles[lastPile]);
                    mainPiles[lastPile].startAnimation(MOVE_BACK_DURATION);
                    break;
            }
        } else if (lastPile >= 0 && lastPile < NUMPILES) { // Обновляем вид стопки
            mainPiles[lastPile].startAnimation(MOVE_TO_DURATION);
        }

        if (move_ok) {
            sndMoveCard.play(); // включить звук
            // Each successful drop saves silently, so a continued game resumes from the last move.
            savedGame.saveGame(true);
        } else sndFailure.play();
        lastTouch = null;
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    /**
     * CONTINUE and CONTINUE_AUTO only request a load; create() turns them into one of the first
     * two types before play.
     */
    enum GameType {KLONDIKE1, KLONDIKE3, CONTINUE, CONTINUE_AUTO}

    enum GameLevel {EASY, MEDIUM, HARD}

    /**
     * Source kinds for a drag; touchUp's return-to-origin and scoring branch on them.
     */
    private enum TypeCardFrom {MAIN, HOME, DECK}
}
