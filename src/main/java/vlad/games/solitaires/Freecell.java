package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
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
import vlad.games.vlibs.myui.SoundArray;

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
 * FreeCell game screen: 8 main piles, 4 free cells, 4 home piles, the deck deckMain used only to
 * deal, and movePile, which holds the cards being dragged. It is also the input processor,
 * gesture listener and save source. Input counts only while isPlayerMove is true, which is never
 * the case during a deal, a load, a pause or the victory sequence.
 */
class Freecell implements Screen, GestureDetector.GestureListener, InputProcessor, SavedGameInfo {
    /**
     * Type name written into save strings.
     */
    static final String GAME_FREECELL = "freecell";
    static final int NUMPILES = 8;
    static final int FREEPILES = 4;
    static final int HOMEPILES = 4;
    private static final long MEGABYTES = 1024L * 1024;
    /**
     * Durations in seconds.
     */
    private static final float MOVE_BEGIN_GAME = 6f;
    private static final float MOVE_HOME_DURATION = 0.7f;
    private static final float MOVE_BACK_DURATION = 0.5f;
    private static final float MOVE_TO_DURATION = 0.3f;
    private static final float MOVE_ENDGAME = 6f;
    private static final float STEP_CHECK_ANIMATION = 0.1f;
    private static final String GAME_LEVEL_EASY_ENG = "easy";
    private static final String GAME_LEVEL_HARD_ENG = "hard";
    private static final String TAG = "__DEBUG__ Freecell";
    static final boolean DEBUG = false;
    private static final SimpleDateFormat dateFormatDebug = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
    private Calendar calendarDebug = Calendar.getInstance();
    private final DebugGdx debug = new DebugGdx(DEBUG, TAG);
    private final SavedGame savedGame = new SavedGame(this);
    private final SolitairesGame game;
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
    private GameType gameType;
    private GameLevel gameLevel;
    private TypeCardFrom cardFrom;
    private Timer gameTimer;
    private FreecellPile movePile;
    private FreecellPile heapMain;
    private FreecellPile heapEndGame;
    private FreecellPile[] mainPiles;
    private FreecellPile[] freePiles;
    private FreecellPile[] homePiles;
    private KlondikeDeck deckMain;
    private Skin skinMain;
    private Skin skinFile;
    /**
     * lastTouch set means cards are in movePile and being dragged.
     */
    private Vector2 lastTouch;
    private int lastIndex;
    /**
     * Index of the pile the dragged cards came from, among the piles of kind cardFrom.
     */
    private int lastPile;
    private int playScore;
    private int playMoves;
    private int playTime;
    private boolean isPaused;
    private boolean isPlayerMove;
    /**
     * Stays null until a game is dealt or loaded.
     */
    private UndoObject freecellUndo;
    private SoundArray sndClickButton;
    private SoundArray sndMoveCard;
    private SoundArray sndBeginGame;
    private SoundArray sndVictory;
    private SoundArray sndFailure;
    private TextButton btnSaveExit;

    Freecell(SolitairesGame game, GameType gameType, GameLevel gameLevel) {
        this.game = game;
        this.gameType = gameType;
        this.gameLevel = gameLevel;
        create();
    }

    /**
     * Appends `task` to the running sequence only once no card actor has pending actions,
     * checking every STEP_CHECK_ANIMATION seconds by re-adding itself behind a delay.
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
     * Starts a deal as a chain of steps: shuffle and gather the deck, deal every card face up,
     * then reset counters and hand control to the player. The time is split a third to the deck
     * and the rest to dealing: 6 s gives 2 s and 4 s.
     */
    private void beginNewGame(float speedSeconds) {
        final float animDeck;
        final float animCards;

        animDeck = speedSeconds / 3;
        animCards = speedSeconds - animDeck;

        freecellUndo = new UndoObject();

        sndBeginGame.play();
        debug.write("beginNewGame()");
        // Drops pending root actions so a chain left from an earlier deal, load or victory cannot
        // keep appending steps to this game.
        stageMainClearActions();

        final SequenceAction seq = new SequenceAction();
        final Action finishAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act2");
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
        final Action dealAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act1");
                writeDebug("начало новой игры, раздача");

                setPilesTopZIndex();

                Card tmpCard;
                // Cards go round the piles one at a time, so of the 52 cards piles 0-3 receive 7
                // and piles 4-7 receive 6. MAIN piles turn their cards face up as they lay them out.
                for (int i = 0; !deckMain.isEmpty(); i++) { // раскладываем карты по стопкам
                    tmpCard = deckMain.pop();
                    mainPiles[i % NUMPILES].push(tmpCard);
                }
                for (int i = NUMPILES - 1; i >= 0; i--) { // запускаем раздачу
                    mainPiles[i].startAnimation(animCards);
                }
                addActionWithDelay(seq, finishAction);
                return true;
            }
        };

        //noinspection Convert2Lambda
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act0");
                gameTimer.stop();

                // Save & Exit stays disabled until finishAction re-enables it, so a save cannot
                // capture a half-dealt table.
                showActorEnabled(false, btnSaveExit);

                switch (gameLevel) {
                    case EASY:
                        deckMain.shuffleEasy();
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
     * Sends every top card of the main piles and free cells that fits onto a home pile; used by
     * double tap and long press. Does nothing while cards are being dragged. Each pass moves at
     * most one card per pile, and passes repeat (up to twice the length of the rank-name string)
     * so a newly uncovered card goes home on a later pass. Each card is its own undo record and
     * earns 10.
     */
    private void cardsToHomes() {
        writeDebug("cardsToHome()...");
        if (movePile.getSize() != 0) return;

        for (int i = 0; i < deckMain.getRankNames().length() * 2; i++) {
            boolean moved = false;
            for (int j = 0; j < NUMPILES + FREEPILES; j++) {
                final boolean isMain = j < NUMPILES;
                final int numPile = isMain ? j : j - NUMPILES;
                final FreecellPile pile = isMain ? mainPiles[numPile] : freePiles[numPile];
                Card tmpCard = pile.peekLast();
                if (tmpCard == null) continue;

                int k = getHomeIndex(tmpCard);
                if (k != -1) {
                    writeDebug("cardsToHome, homePile:" + k);
                    homePiles[k].push(pile.pop());
                    homePiles[k].setZIndex(getTopZIndex());
                    homePiles[k].startAnimation(MOVE_HOME_DURATION);
                    // Re-lays the main pile so its ordered runs are highlighted anew.
                    if (isMain) pile.startAnimation(MOVE_TO_DURATION);

                    playScore += 10;
                    playMoves++;
                    freecellUndo.push(new UndoRecord(numPile, k, 1, isMain ? UndoObject.TypePlace.MAINPILES : UndoObject.TypePlace.FREEPILES, UndoObject.TypePlace.HOMEPILES, true));
                    moved = true;
                }
            }
            if (!moved) break;
        }
        // Runs even when nothing moved; the true flag delays the victory sequence by
        // MOVE_HOME_DURATION so the last card finishes moving home.
        checkForEndGame(true);
    }

    /**
     * The game is won when every home pile is non-empty and topped by a card that
     * isLastInSequence. On a win, input and the timer stop and pending stage actions are dropped.
     * The home cards are then gathered into heapEndGame and animated for MOVE_ENDGAME seconds,
     * after which the stats panel is toggled and a new deal starts with the same level.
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

        final float delay = visualEffect ? MOVE_HOME_DURATION : 0f;

        if (victory) {
            writeDebug("Victory!");
            setPlayerMove(false);
            // The undo history no longer matches the table once the cards fly off; the pause
            // panel's Undo stays reachable during the victory sequence.
            freecellUndo = null;

            sndVictory.play();
            gameTimer.stop();
            lbVictory.setText(getTranslate("strVictory"));

            stageMainClearActions();

            final SequenceAction seq = new SequenceAction();

            final Action newGameAction = new Action() {
                @Override
                public boolean act(float delta) {
                    debug.write("   checkForEndGame(), act1");
                    showStatistics();
                    // heapEndGame is emptied into deckMain before beginNewGame shuffles and deals
                    // from it.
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
     * Builds the screen once. Order matters: the skin font colour is changed before any label
     * exists, piles exist before their groups join the stage, movePile's group goes in after all
     * card groups, and loading or dealing starts only after input is wired.
     */
    private void create() {
        createSounds();
        prepareAds();

        skinMain = new Skin();
        skinFile = new Skin(Gdx.files.internal("skins/" + SolitairesGame.SKINS_JSON[game.skinsIndex]));
        Color fontColor = skinFile.get("font_color", Color.class);
        // Changes the Color object held by the skin itself, so every label later created from
        // skinFile uses the chosen colour; this must run before createStat.
        fontColor.set(new Color(hexColor(SolitairesGame.FONTCOLORS[game.fontColorsIndex])));

        isPaused = false;
        setPlayerMove(false);
        playTime = 0;
        playScore = 0;
        playMoves = 0;

        freecellUndo = null;
        gameTimer = new Timer();
        // Counts whole seconds; time runs only while a game is active and not paused.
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
                showStatistics();
            }
        });

        Table tableBackground = createTableBackground("tables/" + SolitairesGame.TABLES[game.tablesIndex], skinMain);
        tableBackground.setName("table");
        setTableParams(tableBackground, true, false);
        stageMain.addActor(tableBackground);

        groupButtons.addActor(btnPause);

        // The deck is built first: it sets the card size that the pile layouts read.
        deckMain = new KlondikeDeck(game);
        mainPiles = new FreecellPile[NUMPILES];
        movePile = new FreecellPile(game, FreecellPile.TypePile.MOVE, -1); // Стопка пустая! Просто для удобства
        for (int i = 0; i < NUMPILES; i++) {
            mainPiles[i] = new FreecellPile(game, FreecellPile.TypePile.MAIN, i);
        }

        freePiles = new FreecellPile[FREEPILES];
        for (int i = 0; i < FREEPILES; i++) {
            freePiles[i] = new FreecellPile(game, FreecellPile.TypePile.FREE, i);
        }

        homePiles = new FreecellPile[HOMEPILES];
        for (int i = 0; i < HOMEPILES; i++) {
            homePiles[i] = new FreecellPile(game, FreecellPile.TypePile.HOME, i);
        }

        heapMain = new FreecellPile(game, FreecellPile.TypePile.HEAP, -1);
        heapEndGame = new FreecellPile(game, FreecellPile.TypePile.HEAP_ENDGAME, -1);

        sendFirebaseAnalytics();

        stageMain.addActor(groupButtons);
        stageMain.addActor(deckMain.getGroup());
        for (FreecellPile pile : mainPiles) stageMain.addActor(pile.getGroup());
        for (FreecellPile pile : freePiles) stageMain.addActor(pile.getGroup());
        for (FreecellPile pile : homePiles) stageMain.addActor(pile.getGroup());
        stageMain.addActor(heapEndGame.getGroup());
        stageMain.addActor(heapMain.getGroup());
        // Added last among the card groups so getTopZIndex can place piles just under it;
        // tableStat and tableHelp, added later in createStat, stay above all cards.
        stageMain.addActor(movePile.getGroup());
        createStat();

        // Stage first, then this screen, then gestures. The multiplexer stops at the first
        // processor returning true, so the gesture detector only sees touches that the stage and
        // this screen declined.
        InputMultiplexer im = new InputMultiplexer();
        GestureDetector gd = new GestureDetector(this);

        im.addProcessor(stageMain);
        im.addProcessor(this);
        im.addProcessor(gd);

        Gdx.input.setInputProcessor(im);

        switch (gameType) {
            case CONTINUE:
                // FreeCell has a single type, so a continued game is simply FREECELL.
                gameType = GameType.FREECELL;
                loadGame(false);
                break;
            case CONTINUE_AUTO:
                gameType = GameType.FREECELL;
                loadGame(true);
                break;
            default:
                beginNewGame(MOVE_BEGIN_GAME);
                break;
        }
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
        Image imgHelp = createImage(tmpStr + "img_freecell_help.jpg", skinMain);
        tableHelp.add(imgHelp).align(Align.center);

        imgHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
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
                undoLastMove();
            }
        });
        btnSaveExit = createTextButton("btnSaveExit", skinFile);
        btnSaveExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                // Saving, leaving and dispose run as a stage action, on the next act after the
                // click.
                stageMain.addAction(sequence(new Action() {
                    @Override
                    public boolean act(float delta) {
                        savedGame.saveGame(false);
                        if (game.platformImpl != null) {
                            game.platformImpl.sendEventQueue(PlatformInterface.EVENT_ACTION, "Freecell:btnSaveExit");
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

    private String getGameTxt() {
        return getTranslate(gameType.toString());
    }

    /**
     * Index of the home pile that takes the card: an ace goes onto an empty pile, any other card
     * onto the card one rank below it in its suit; -1 when none takes it.
     */
    private int getHomeIndex(Card card) {
        for (int k = 0; k < HOMEPILES; k++) {
            if (isHomeAccepts(k, card)) return k;
        }
        return -1;
    }

    /**
     * With engNames, the fixed English words used in save strings are returned, otherwise the
     * translated text; these words must match the cases in loadGameInfo.
     */
    private String getLevelTxt(boolean engNames) {
        String tmpStr = "";
        switch (gameLevel) {
            case EASY:
                if (engNames) return GAME_LEVEL_EASY_ENG;
                tmpStr = getTranslate("strEasy");
                break;
            case HARD:
                if (engNames) return GAME_LEVEL_HARD_ENG;
                tmpStr = getTranslate("strHard");
                break;
        }
        return tmpStr;
    }

    /**
     * The longest run that may move onto main pile target: (empty free cells + 1) doubled for each
     * empty main pile other than the target and the source, which the pick-up emptied but the
     * move still needs. Example: 2 empty cells and 1 empty main pile give 6.
     */
    private int getMaxMoveCards(int target) {
        int emptyFree = 0;
        int emptyMain = 0;
        for (int j = 0; j < FREEPILES; j++) {
            if (freePiles[j].isEmpty()) emptyFree++;
        }
        for (int j = 0; j < NUMPILES; j++) {
            if (j != target && !(cardFrom == TypeCardFrom.MAIN && j == lastPile) && mainPiles[j].isEmpty()) emptyMain++;
        }
        return (emptyFree + 1) << emptyMain;
    }

    /**
     * The piles of one kind; null for a kind FreeCell does not have.
     */
    private FreecellPile[] getPiles(UndoObject.TypePlace typePlace) {
        switch (typePlace) {
            case MAINPILES:
                return mainPiles;
            case FREEPILES:
                return freePiles;
            case HOMEPILES:
                return homePiles;
            default:
                return null;
        }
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
     * Example: 125 s gives "2 min 5 sec (125 sec)"; up to and including 60 s only seconds are
     * shown, as "60 sec".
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
     * One below movePile, so a pile raised to this index draws above every other card group but
     * under the dragged cards and under the panels added after movePile.
     */
    private int getTopZIndex() {
        writeDebug("movePile.getZIndex():" + movePile.getZIndex());
        return movePile.getZIndex() - 1;
    }

    /**
     * Every TypeCardFrom value has a case, so null is never returned.
     */
    private UndoObject.TypePlace getUndoTypePlace(TypeCardFrom cardTypeFrom) {
        UndoObject.TypePlace tmpTypePlace = null;

        switch (cardTypeFrom) {
            case HOME:
                tmpTypePlace = UndoObject.TypePlace.HOMEPILES;
                break;
            case FREE:
                tmpTypePlace = UndoObject.TypePlace.FREEPILES;
                break;
            case MAIN:
                tmpTypePlace = UndoObject.TypePlace.MAINPILES;
                break;
        }
        return tmpTypePlace;
    }

    private void hideBanner() {
        if (game.platformImpl != null) game.platformImpl.hideBanner();
    }

    /**
     * True when no card in any pile, the heaps included, has a running action.
     */
    private boolean isFinishedAnimation() {
        int count = 0;

        for (int i = 0; i < deckMain.getSize(); i++) count += deckMain.peek(i).getActions().size;
        for (int i = 0; i < heapMain.getSize(); i++) count += heapMain.peek(i).getActions().size;
        for (int i = 0; i < heapEndGame.getSize(); i++) count += heapEndGame.peek(i).getActions().size;
        for (int i = 0; i < movePile.getSize(); i++) count += movePile.peek(i).getActions().size;
        for (int j = 0; j < NUMPILES; j++) {
            for (int i = 0; i < mainPiles[j].getSize(); i++) {
                count += mainPiles[j].peek(i).getActions().size;
            }
        }
        for (int j = 0; j < FREEPILES; j++) {
            for (int i = 0; i < freePiles[j].getSize(); i++) {
                count += freePiles[j].peek(i).getActions().size;
            }
        }
        for (int j = 0; j < HOMEPILES; j++) {
            for (int i = 0; i < homePiles[j].getSize(); i++) {
                count += homePiles[j].peek(i).getActions().size;
            }
        }
        return count == 0;
    }

    private boolean isHomeAccepts(int numPile, Card card) {
        return homePiles[numPile].isEmpty() ? card.isFirstInSequence() :
                card.isNextEqualSuit(homePiles[numPile].peekLast());
    }

    /**
     * Whether the dragged cards may go onto main pile numPile: the first card one rank below the
     * pile's top in the other colour, or any card on an empty pile; the cards in that order
     * throughout; and no more of them than getMaxMoveCards allows.
     */
    private boolean isMainAccepts(int numPile) {
        if (!mainPiles[numPile].isEmpty() &&
                !movePile.peekFirst().isPrevInvertSuit(mainPiles[numPile].peekLast())) return false;
        for (int i = 1; i < movePile.getSize(); i++) {
            if (!movePile.peek(i).isPrevInvertSuit(movePile.peek(i - 1))) return false;
        }
        return movePile.getSize() <= getMaxMoveCards(numPile);
    }

    /**
     * Restores a save as an animated chain: every card goes back into deckMain, the save is read,
     * the piles animate into place, then input, labels and timer resume. If
     * SavedGame.checkSavedGame fails nothing changes. If loading fails, no later step is queued,
     * so input stays off and Save & Exit stays disabled.
     */
    private void loadGame(boolean silent) {
        debug.write("loadGame(), загрузка данных из файла..., auto:%s", silent);
        if (!SavedGame.checkSavedGame(silent)) return;

        freecellUndo = new UndoObject();

        debug.write("loadGame()");
        stageMainClearActions();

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
                // A save that was already complete starts the victory sequence at once.
                checkForEndGame(false);
                return true;
            }
        };
        final Action showAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act2");
                setPilesTopZIndex();
                deckMain.startAnimation(1.0f);
                for (int i = 0; i < NUMPILES; i++) mainPiles[i].startAnimation(1.5f);
                for (int i = 0; i < FREEPILES; i++) freePiles[i].startAnimation(1.5f);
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
                // loadGameInfo starts from a deckMain that holds every card from the piles.
                for (int i = 0; i < NUMPILES; i++) mainPiles[i].moveAllTo(deckMain);
                for (int j = 0; j < FREEPILES; j++) freePiles[j].moveAllTo(deckMain);
                for (int j = 0; j < HOMEPILES; j++) homePiles[j].moveAllTo(deckMain);
                deckMain.setZIndex(getTopZIndex());
                deckMain.startAnimation(1.5f);

                addActionWithDelay(seq, loadAction);
                return true;
            }
        });

        stageMain.addAction(seq);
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
     * Puts the dragged cards back on the pile they came from, in their order.
     */
    private void returnCards() {
        FreecellPile source = getPiles(getUndoTypePlace(cardFrom))[lastPile];
        source.setZIndex(getTopZIndex());
        movePile.moveAllFromBeginTo(source);
        source.startAnimation(MOVE_BACK_DURATION);
    }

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

    private void setLabelsText() {
        lbSolitaire.setText(getTextSolitaire());
        lbLevel.setText(getTextLevel());
        lbTime.setText(getTextTime());
        lbScore.setText(getTextScore());
        lbMoves.setText(getTextMoves());
    }

    private void setPilesTopZIndex() {
        for (int j = 0; j < HOMEPILES; j++) {
            homePiles[j].setZIndex(getTopZIndex());
        }
        for (int j = 0; j < FREEPILES; j++) {
            freePiles[j].setZIndex(getTopZIndex());
        }
        for (int j = 0; j < NUMPILES; j++) {
            mainPiles[j].setZIndex(getTopZIndex());
        }
    }

    /**
     * Input is never enabled while paused, whatever the caller passes.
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
     * With a platform the ad is shown and the menu only rebuilt; without one the menu is rebuilt
     * and shown here.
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
     * Toggles the pause panel. The assignment inside the condition flips isPaused first, so the
     * branch follows the new state: opening stops the timer and input, closing resumes both.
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
     * Reverses the newest undo record: its cards are pulled off the target into movePile, then put
     * back on the source in their order, and the score the move earned or lost is restored. An
     * undo itself counts as a move. Does nothing when no history exists or it is empty.
     */
    private void undoLastMove() {
        writeDebug("undoLastMove...");

        // Если нет шагов для возврата, то ничего не делаем
        if (freecellUndo == null) {
            return;
        }

        // извлекаем запись из контейнера
        UndoRecord r = freecellUndo.pop();
        if (r == null) {
            return;
        }

        playMoves++;

        // перемещаем ко вспомогательную стопку
        FreecellPile target = getPiles(r.targetType)[r.target];
        for (int i = 0; i < r.numcards; i++) {
            movePile.push(target.pop());
        }
        target.stopAnimation();
        target.startAnimation(MOVE_BACK_DURATION);

        // A move into home from outside earned 10; a card taken out of home cost 15.
        if (r.targetType == UndoObject.TypePlace.HOMEPILES && r.sourceType != UndoObject.TypePlace.HOMEPILES) {
            playScore -= 10;
        } else if (r.sourceType == UndoObject.TypePlace.HOMEPILES && r.targetType != UndoObject.TypePlace.HOMEPILES) {
            playScore += 15;
        }

        // теперь перемещаем обратно в первоначальное место хранения
        FreecellPile source = getPiles(r.sourceType)[r.source];
        for (int i = 0; i < r.numcards; i++) {
            source.push(movePile.pop());
        }
        source.setZIndex(getTopZIndex());
        source.stopAnimation();
        source.startAnimation(MOVE_BACK_DURATION);
        setLabelsText();
    }

    private void writeDebug(String logString) {
        if (DEBUG) {
            Gdx.app.log(TAG, logString);
            calendarDebug.setTimeInMillis(TimeUtils.millis());
            Gdx.app.log(TAG, "memoryAllocated: " + Gdx.app.getJavaHeap() / MEGABYTES +
                    ";   nativeHeap: " + Gdx.app.getNativeHeap() / MEGABYTES +
                    ";   date:" + dateFormatDebug.format(calendarDebug.getTime()));
        }
    }

    @Override
    public void dispose() {
        sndClickButton.dispose();
        sndMoveCard.dispose();
        sndBeginGame.dispose();
        sndVictory.dispose();
        sndFailure.dispose();

        deckMain.dispose();

        for (int i = 0; i < NUMPILES; i++) mainPiles[i].dispose();
        for (int i = 0; i < FREEPILES; i++) freePiles[i].dispose();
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
     * Save format: one "key:value; " pair per field, in the fixed order that the pattern in
     * loadGameInfo expects. Main piles use toSaveString so each card's face-up state is kept;
     * deck, free and home cards are restored with fixed visibility.
     */
    @Override
    public String getSaveGameInfo() {
        debug.write("getSaveGameInfo(), формирование инфы для записи...");
        final StringBuilder sb = new StringBuilder();
        String levelStr = getLevelTxt(true);

        sb.append("game:").append(GAME_FREECELL).append("; ");
        sb.append("level:").append(levelStr).append("; ");
        sb.append("time:").append(playTime).append("; ");
        sb.append("score:").append(playScore).append("; ");
        sb.append("moves:").append(playMoves).append("; ");
        sb.append("deckMain:").append(deckMain.toString()).append("; ");
        for (int j = 0; j < NUMPILES; j++) {
            sb.append("mainPiles[").append(j).append("]:").append(mainPiles[j].toSaveString()).append("; ");
        }
        for (int j = 0; j < FREEPILES; j++) {
            sb.append("freePiles[").append(j).append("]:").append(freePiles[j].toString()).append("; ");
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
     * Consumes every key press, so none reaches the gesture detector.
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
     * Rebuilds the table from a string written by getSaveGameInfo. Groups 1 to 6 are the header
     * fields and the deck, 7 to 14 the main piles, 15 to 18 the free cells and 19 to 22 the home
     * piles. Every card first moves from deckMain to heapMain and is then taken out by name, so
     * cards not named stay in heapMain. Returns false when nothing matches.
     */
    @Override
    public boolean loadGameInfo(String inputInfo) {
        String levelStr, timeStr, scoreStr, movesStr, deckMainStr;
        String[] mainPilesStr = new String[NUMPILES];
        String[] freePilesStr = new String[FREEPILES];
        String[] homePilesStr = new String[HOMEPILES];
        // Lazy groups stop at the first "; " or "]; ", so names and values must not contain them;
        // find() tolerates extra text before the data.
        StringBuilder pattern = new StringBuilder("game:(.*?); level:(.*?); time:(.*?); score:(.*?); moves:(.*?); deckMain:\\[(.*?)\\]; ");

        for (int j = 0; j < NUMPILES; j++) {
            pattern.append("mainPiles\\[").append(j).append("\\]:\\[(.*?)\\]; ");
        }
        for (int j = 0; j < FREEPILES; j++) {
            pattern.append("freePiles\\[").append(j).append("\\]:\\[(.*?)\\]; ");
        }
        for (int j = 0; j < HOMEPILES; j++) {
            pattern.append("homePiles\\[").append(j).append("\\]:\\[(.*?)\\]; ");
        }
        writeDebug("pattern.compile:" + pattern);

        final Pattern p = Pattern.compile(pattern.toString());
        final Matcher m = p.matcher(inputInfo);

        if (m.find()) {
            writeDebug("совпадение найдено...");
            levelStr = m.group(2);
            timeStr = m.group(3);
            scoreStr = m.group(4);
            movesStr = m.group(5);
            deckMainStr = m.group(6);

            playTime = Integer.parseInt(timeStr);
            playScore = Integer.parseInt(scoreStr);
            playMoves = Integer.parseInt(movesStr);

            // Unknown level names load as EASY.
            switch (levelStr) {
                case GAME_LEVEL_HARD_ENG:
                    gameLevel = GameLevel.HARD;
                    break;
                case GAME_LEVEL_EASY_ENG:
                default:
                    gameLevel = GameLevel.EASY;
                    break;
            }

            for (int i = 0; i < NUMPILES; i++) {
                mainPilesStr[i] = m.group(i + 7);
            }
            for (int i = 0; i < FREEPILES; i++) {
                freePilesStr[i] = m.group(i + 7 + NUMPILES);
            }
            for (int i = 0; i < HOMEPILES; i++) {
                homePilesStr[i] = m.group(i + 7 + NUMPILES + FREEPILES);
            }

            deckMain.moveAllTo(heapMain);

            // Entries are a card name, optionally followed by ':' and more; deck cards use only
            // the name and are forced face down.
            if (!deckMainStr.equals("")) { // разбираем оставшуюся колоду
                String[] cardsStr = deckMainStr.split(",");
                for (String tmpStr : cardsStr) {
                    String[] tmpArrStr = tmpStr.split(":");
                    Card tmpCard = heapMain.pop(tmpArrStr[0]);
                    tmpCard.setVisiblePicture(false);
                    deckMain.push(tmpCard);
                }
            }

            for (int i = 0; i < NUMPILES; i++) {
                if (!mainPilesStr[i].equals("")) { // разбираем основную колоду i
                    String[] cardsStr = mainPilesStr[i].split(",");
                    for (String tmpStr : cardsStr) {
                        String[] tmpArrStr = tmpStr.split(":");
                        Card tmpCard = heapMain.pop(tmpArrStr[0]);
                        // Main pile entries need a flag after ':'; 1 means face up. The layout of
                        // a MAIN pile turns every card face up anyway.
                        tmpCard.setVisiblePicture(Integer.parseInt(tmpArrStr[1]) == 1);
                        mainPiles[i].push(tmpCard);
                    }
                }
            }

            for (int i = 0; i < FREEPILES; i++) {
                if (!freePilesStr[i].equals("")) { // разбираем свободную ячейку i
                    String[] cardsStr = freePilesStr[i].split(",");
                    for (String tmpStr : cardsStr) {
                        String[] tmpArrStr = tmpStr.split(":");
                        Card tmpCard = heapMain.pop(tmpArrStr[0]);
                        tmpCard.setVisiblePicture(true);
                        freePiles[i].push(tmpCard);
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
     * Sends fitting cards home, but not while a drag is in progress.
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
            // Acting before drawing is what advances the queued deal, load and victory chains.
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
     * Only multiple taps act, sending all fitting cards home; ignored during a drag.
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
     * Picks cards up; only the first pointer is handled. The top card of a free cell or a home
     * pile comes alone; a face-up card of a main pile comes with every card above it. The cards
     * move into movePile at once so they follow the finger. Returning true keeps this touch from
     * the gesture detector.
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

        // пытаемся найти в freePiles[i]
        for (int i = 0; i < FREEPILES; i++) {
            // Each search step resets the pile to a low z-index; only the picked pile matters.
            freePiles[i].setZIndex(2 + i);
            if (freePiles[i].find(tmpName) != -1) { // нашли такую ячейку
                writeDebug("touchDown on freePiles, card:" + tmpName);
                lastTouch = touchPoint.cpy();
                lastPile = i;
                cardFrom = TypeCardFrom.FREE;

                movePile.push(freePiles[i].pop());
                sndMoveCard.play();
                return true;
            }
        }

        // пытаемся найти в homePiles[i]
        for (int i = 0; i < HOMEPILES; i++) {
            homePiles[i].setZIndex(2 + i);
            if (homePiles[i].find(tmpName) != -1) { // нашли такую стопку
                writeDebug("touchDown on homePiles, card:" + tmpName);
                lastTouch = touchPoint.cpy();
                lastPile = i;
                cardFrom = TypeCardFrom.HOME;

                movePile.push(homePiles[i].pop());
                sndMoveCard.play();
                return true;
            }
        }

        // пытаемся найти карту в одной из основных стопок
        for (int i = 0; i < NUMPILES; i++) {
            mainPiles[i].setZIndex(1 + i);
            lastIndex = mainPiles[i].find(tmpName);
            Card tmpCard = mainPiles[i].peek(lastIndex); // получаем ссылку на карту

            // Only a face-up card can be picked, and every card above it comes along.
            if (lastIndex != -1 && tmpCard.isVisiblePicture()) { // нашли такую стопку
                lastPile = i;
                lastTouch = touchPoint.cpy();
                cardFrom = TypeCardFrom.MAIN;
                mainPiles[lastPile].setZIndex(getTopZIndex());
                // Pops at the same index len times, so movePile receives the cards in pile order,
                // bottom first.
                int len = mainPiles[lastPile].getSize() - lastIndex;
                for (int j = 0; j < len; j++) {
                    movePile.push(mainPiles[lastPile].pop(lastIndex));
                }
                writeDebug("touchDown, pile:" + lastPile + ";   movePile size:" + movePile.getSize());
                sndMoveCard.play();
                return true;
            }
            lastTouch = null;
        }
        return false;
    }

    /**
     * Moves every dragged card by the finger's movement since the last event; moveBy without a
     * duration takes effect on the next stage act.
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
     * Finishes a drag. The target is the pile that the first dragged card overlaps most: a single
     * card tries the home piles, then the free cells, then the main piles; a run tries only the
     * main piles. Over the home piles, the one overlapped most takes the card if it fits, else
     * any home pile that fits. Dropping onto the source pile only puts the cards back; a drop
     * that breaks the rules sends them back with the failure sound. An accepted drop counts a
     * move, is recorded for undo, checks for victory and saves the game silently.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!isPlayerMove) return false;

        if (pointer >= 1) return false;
        if (lastTouch == null) return false;

        TypeCardFrom cardTo = null;
        int numPile = -1;
        int j;
        writeDebug("touchUp, movePile.getSize():" + movePile.getSize());

        if (movePile.getSize() == 1) { // тащим одну карту
            // пытаемся положить карту в одну из домашних стопок
            j = movePile.indexOverlapByArea(homePiles, HOMEPILES);
            if (j != -1) {
                if (!(cardFrom == TypeCardFrom.HOME && j == lastPile) && !isHomeAccepts(j, movePile.peekFirst()))
                    j = getHomeIndex(movePile.peekFirst());
                if (j != -1) {
                    cardTo = TypeCardFrom.HOME;
                    numPile = j;
                }
            }
            // пытаемся положить карту в свободную ячейку
            if (cardTo == null) {
                j = movePile.indexOverlapByArea(freePiles, FREEPILES);
                if (j != -1 && freePiles[j].isEmpty()) {
                    cardTo = TypeCardFrom.FREE;
                    numPile = j;
                }
            }
        }

        // пытаемся перемещать карту или пачку карт в одну из основных стопок
        if (cardTo == null) {
            j = movePile.indexOverlapByArea(mainPiles, NUMPILES);
            if (j != -1 && ((cardFrom == TypeCardFrom.MAIN && j == lastPile) || isMainAccepts(j))) {
                cardTo = TypeCardFrom.MAIN;
                numPile = j;
            }
        }

        if (cardTo == null) {
            // если не смогли поставить карту ни в одну из стопок, то возвращаем обратно
            writeDebug("карты возвращаем обратно");
            returnCards();
            sndFailure.play();
        } else if (cardTo == cardFrom && numPile == lastPile) {
            // Dropped onto the pile they came from: no move, no undo record.
            returnCards();
            sndMoveCard.play();
        } else {
            freecellUndo.push(new UndoRecord(lastPile, numPile, movePile.getSize(), getUndoTypePlace(cardFrom), getUndoTypePlace(cardTo), true));
            FreecellPile target = getPiles(getUndoTypePlace(cardTo))[numPile];
            target.setZIndex(getTopZIndex());
            movePile.moveAllFromBeginTo(target);
            target.startAnimation(MOVE_TO_DURATION);
            // Re-lays the source main pile so its ordered runs are highlighted anew.
            if (cardFrom == TypeCardFrom.MAIN) mainPiles[lastPile].startAnimation(MOVE_TO_DURATION);

            playMoves++;
            // A card sent home from outside earns 10; taking a card back from home costs 15.
            if (cardTo == TypeCardFrom.HOME && cardFrom != TypeCardFrom.HOME) playScore += 10;
            else if (cardFrom == TypeCardFrom.HOME && cardTo != TypeCardFrom.HOME) playScore -= 15;

            sndMoveCard.play(); // включить звук
            checkForEndGame(false);
            savedGame.saveGame(true);
        }
        lastTouch = null;
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    enum GameType {FREECELL, CONTINUE, CONTINUE_AUTO}

    enum GameLevel {EASY, HARD}

    private enum TypeCardFrom {MAIN, HOME, FREE}
}
