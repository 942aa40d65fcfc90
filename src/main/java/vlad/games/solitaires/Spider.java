/*
 * Runs one Spider solitaire screen on libGDX. A Stage holds the dealing deck, the dealing pile,
 * ten play piles, eight home piles, two helper heaps, a drag pile and a pause/statistics panel.
 * Dealing, loading and the end of a won game are chains of stage actions, and each step waits
 * until no card has pending actions. Touches go to the Stage first, then to this class, then to a
 * GestureDetector: touchDown lifts a run into movePile, touchDragged shifts it, and touchUp drops
 * it, records an UndoRecord, scores the move and autosaves. isPlayerMove, set through
 * setPlayerMove, gates the touch methods and is off during animated phases and pauses.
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
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static vlad.games.solitaires.SolitairesGame.CARDS;
import static vlad.games.solitaires.SolitairesGame.FONTCOLORS;
import static vlad.games.solitaires.SolitairesGame.MARGINX;
import static vlad.games.solitaires.SolitairesGame.MARGINY;
import static vlad.games.solitaires.SolitairesGame.SCREEN_HEIGHT;
import static vlad.games.solitaires.SolitairesGame.SCREEN_WIDTH;
import static vlad.games.solitaires.SolitairesGame.SHIRTS;
import static vlad.games.solitaires.SolitairesGame.SKINS_JSON;
import static vlad.games.solitaires.SolitairesGame.TABLES;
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

class Spider implements Screen, GestureDetector.GestureListener, InputProcessor,
        SavedGameInfo {
    /**
     * константы
     */
    static final boolean DEBUG = false;
    private static final String TAG = "__DEBUG__ Spider";

    /**
     * Short type names written into the "game:" field of the save line by getGameType; each
     * matches one of SPIDER1, SPIDER2 and SPIDER4.
     */
    static final String GAME_SPIDER1 = "spider1";
    static final String GAME_SPIDER2 = "spider2";
    static final String GAME_SPIDER4 = "spider4";
    /**
     * Level names written into the "level:" field of the save line. loadGameInfo compares the
     * saved text with exactly these two strings, and any other value leaves gameLevel as it was.
     */
    private static final String GAME_LEVEL_EASY_ENG = "easy";
    private static final String GAME_LEVEL_NORMAL_ENG = "normal";
    private static final long MEGABYTES = 1024 * 1024;
    /**
     * Animation and delay lengths are in seconds, as libGDX actions and Timer expect. They are
     * passed to pile startAnimation calls and to delay actions in the move, undo, deal and load
     * chains.
     */
    private static final float MOVE_TO_DURATION = 0.3f;
    private static final float MOVE_TO_DECKPILE = 0.5f;
    private static final float MOVE_BACK_DURATION = 0.5f;
    private static final float MOVE_HOME_DURATION = 0.7f;
    /**
     * beginNewGame splits this total into three phases: a third for the deck, a quarter for
     * turning the top cards face up, and the rest for dealing.
     */
    private static final float MOVE_BEGIN_GAME = 6f;
    private static final float MOVE_ENDGAME = 6f;
    /**
     * Polling interval of addActionWithDelay. While any card still has actions, the check is
     * re-queued after this many seconds.
     */
    private static final float STEP_CHECK_ANIMATION = 0.1f;
    private static final SimpleDateFormat dateFormatDebug = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
    private static final float SHOWPIC_DURATION = 0.2f;
    private static final float PAUSE_MENU_DURATION = 0.2f;
    /**
     * Number of play piles. It is also the number of cards moved from deckPile in one deal and the
     * size of the arrays in showPicturesWithAnimation, whose sequence lists exactly ten steps by
     * hand, so a different count needs that sequence rewritten.
     */
    static final int NUMPILES = 10;
    /**
     * Number of home piles. checkForEndGame declares victory only when every one of them holds a
     * finished run.
     */
    static final int HOMEPILES = 8;

    /**
     * скин
     */
    private Skin skinMain;
    /**
     * skinFile is loaded from the JSON chosen by game.skinsIndex and supplies buttons, labels and
     * the pause button style. skinMain starts empty and is passed to the helpers that build the
     * background table, the shadow tables and the help image.
     */
    private Skin skinFile;
    /**
     * звуки
     */
    private SoundArray sndClickButton;
    /**
     * Each SoundArray gets game.isSound, and the move sound is built from eleven named clips.
     */
    private SoundArray sndMoveCard;
    private SoundArray sndBeginGame;
    private SoundArray sndVictory;
    private SoundArray sndFailure;
    private Calendar calendarDebug = Calendar.getInstance();
    /**
     * Debug writer that is switched by DEBUG and used for the action-chain traces in beginNewGame,
     * loadGame and checkForEndGame.
     */
    private final DebugGdx debug = new DebugGdx(DEBUG, TAG);

    /**
     * Where the cards being dragged came from. DECK marks a press on the dealing pile, which deals
     * on release instead of dragging.
     */
    private enum TypeCardFrom {MAIN, DECK}

    /**
     * главная сцена для главной формы, таблицы с кнопками main
     */
    private Stage stageMain;

    /**
     * Fixed world of SCREEN_WIDTH by SCREEN_HEIGHT that is scaled to fit the window, so stage
     * coordinates and layout positions stay the same on any screen size.
     */
    private Viewport viewportMain;
    /**
     * данные об игре
     */
    private int playTime;            // время игры, в секундах
    /**
     * playScore starts at 500. It loses 1 for each move to a different pile and gains 100 for each
     * completed run sent home; undo takes back the 100 for a run and loses 1 when it turns a card
     * face down again.
     */
    private int playScore;           // кол-во очков
    private int playMoves;           // кол-во ходов
    private Table tableStat;         // таблица со статистикой
    private Table tableHelp;         // таблица со справкой
    private ImageButton btnPause;
    private TextButton btnSaveExit;
    /**
     * One repeating Timer task adds 1 to playTime each second. The task is scheduled once in
     * create and afterwards only stopped and started, so elapsed time counts only while the timer
     * runs.
     */
    private Timer gameTimer;
    /**
     * Checked first by touchDown, touchDragged, touchUp, tap and longPress. It is assigned only in
     * setPlayerMove, so it cannot become true while isPaused is set.
     */
    private boolean isPlayerMove;
    /**
     * Flipped by showStatistics and cleared by the Resume button. The deal and load chains read it
     * before starting the timer.
     */
    private boolean isPaused;

    /**
     * With EASY, beginNewGame shuffles with shuffleEasy and sorts each dealt pile with sortDesc;
     * NORMAL uses shuffleMedium and leaves the piles as dealt.
     */
    enum GameLevel {EASY, NORMAL}

    /**
     * CONTINUE and CONTINUE_AUTO are only requests passed to the constructor. create looks up the
     * saved type, replaces gameType with it and then loads, so after create gameType is one of the
     * three playable types.
     */
    enum GameType {SPIDER1, SPIDER2, SPIDER4, CONTINUE, CONTINUE_AUTO}

    /**
     * Type read from the save, or SPIDER1 if it can't be read. It picks the deck size and then
     * becomes gameType.
     */
    private GameType loadedGameType;   // загруженный тип игры, для продолжения и автопродолжения
    private GameType gameType;         // тип игру
    private GameLevel gameLevel;       // уровень карт при игре
    /**
     * Built with this screen as its SavedGameInfo. touchUp calls saveGame(true) after each
     * successful drag move, and Save & Exit calls saveGame(false).
     */
    private final SavedGame savedGame = new SavedGame(this);
    /**
     * стопки карт
     */
    private SpiderDeck deckMain;
    /**
     * deckMain holds the undealt cards while they are shuffled and dealt; the leftover cards then
     * go to deckPile, the face-up stack that deals one card onto each play pile. Both get 1, 2 or
     * 4 from the game type in create.
     */
    private SpiderPile deckPile;
    /**
     * Pool for loading. loadGameInfo moves every card of deckMain here and then takes cards out by
     * name to rebuild each pile.
     */
    private SpiderPile heapMain;
    /**
     * Receives every home pile's cards after a victory. They are animated there and then moved
     * back into deckMain for the next deal.
     */
    private SpiderPile heapEndGame;
    private SpiderPile[] homePiles;
    private SpiderPile[] mainPiles;         // 10 игровых стопок
    /**
     * Holds the run being dragged from touchDown to touchUp, bottom card first. undoLastMove also
     * uses it as a staging pile between taking cards off the target and putting them back on the
     * source.
     */
    private SpiderPile movePile;
    /**
     * Stack of moves for undo. It is null until the first deal or load starts, is replaced at each
     * new deal or load, and is set to null at victory.
     */
    private UndoObject spiderUndo;

    /**
     * вход для игры
     */
    private final SolitairesGame game;
    /**
     * используется для перемещения объектов
     */
    private Vector2 lastTouch;
    /**
     * виджеты
     */
    private Label lbSolitaire;
    private Label lbLevel; private Label lbTime;
    private Label lbScore;
    private Label lbMoves;
    private Label lbVictory;
    /**
     * используется для реализации передвигаемых стопок карт
     */
    private int lastIndex;
    /**
     * Play pile the dragged run came from, or -1 after a press on deckPile. showPictureInPile
     * reads it when its queued actions run.
     */
    private int lastPile;
    private TypeCardFrom cardFrom;
    /**
     * переменные для вывода FPS
     */
    private BitmapFont fontFPS;
    private SpriteBatch batchFPS;

    /**
     * Calls create at once, so building the screen also builds the stage, sets the input processor
     * and starts either a new deal or a load.
     */
    Spider(SolitairesGame game, GameType gameType, GameLevel gameLevel) {
        this.game = game;
        this.gameType = gameType;
        this.gameLevel = gameLevel;
        create();
    }

    /**
     * добавить задачу, проверяя каждые 0.1 сек, закончилась ли анимация
     *
     * @param seq      цепочка действий
     * @param task     задача, выполняемая после завершения анимации
     */
    private void addActionWithDelay(final SequenceAction seq, final Action task) {
        // Appends a checking action to seq. Because a SequenceAction runs its actions in order,
        // this check runs only after everything queued before it. When it runs, it appends task if
        // no card has pending actions; otherwise it appends delay(STEP_CHECK_ANIMATION, this),
        // which repeats the same check 0.1 s later. Example: if card moves still need 0.25 s, the
        // check runs three times and task follows at about 0.3 s.
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                seq.addAction((isFinishedAnimation()) ? task : delay(STEP_CHECK_ANIMATION, this));
                return true;
            }
        });
    }

    /**
     * начинаем новую игру, +500 очков за игру
     */
    private void beginNewGame(final float duration) {
        // With duration MOVE_BEGIN_GAME = 6: animDeck = 2 s, animFaces = 1.5 s and animCards = 6 -
        // 2 - 1.5 = 2.5 s.
        final float animDeck = duration / 3;                                  // продолжительность анимации колоды
        final float animFaces = duration / 4;                                 // продолжительность анимации открывания карт
        final float animCards = duration - animDeck - animFaces;              // продолжительность анимации раздачи карт

        // A new undo stack means moves from the previous game can't be undone into the new deal.
        spiderUndo = new UndoObject();
        sndBeginGame.play();

        debug.write("beginNewGame()");
        debug.write("   beginNewGame(), actions1:%s", stageMain.getRoot().getActions().toString());
        // Removes any chain still queued on the stage root from an earlier deal, load or ending,
        // so its remaining steps can't move cards during this deal.
        stageMainClearActions();
        debug.write("   beginNewGame(), actions2:%s", stageMain.getRoot().getActions().toString());

        final SequenceAction seq = new SequenceAction();


        // The steps are declared in reverse order (finishAction, showPicturesAction, dealAction,
        // then the first step added directly) because each anonymous step names the next one, and
        // a local must be declared before it is captured. They run in the opposite order, and
        // each waits for all card animations to end.
        final Action finishAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act3");
                lbVictory.setText("");
                // Score, time and moves are reset only when the deal has finished, so the time
                // spent on the deal animation is not counted.
                playScore = 500;
                playTime = 0;
                playMoves = 0;
                showActorEnabled(true, btnSaveExit);
                // The player may pause during the deal. In that case the timer stays stopped and
                // setPlayerMove leaves play off until Resume starts both.
                if (!isPaused) gameTimer.start();
                setPlayerMove(true);
                return true;
            }
        };



        final Action showPicturesAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act2");
                // Cards left after the deal are moved to deckPile, where touchUp later deals them
                // ten at a time.
                deckMain.moveAllTo(deckPile);
                deckPile.startAnimation(animFaces);
                // showPicturesWithAnimation appends its own timed sequence to seq, and the check
                // added next follows it, so finishAction waits for every turned card.
                showPicturesWithAnimation(animFaces, seq);
                addActionWithDelay(seq, finishAction);
                return true;
            }
        };
        final Action dealAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act1");
                writeDebug("начало новой игры, раздача");
                // Puts deckPile and then every home and play pile just under movePile, so the
                // dealt cards draw above the deck while they fly.
                deckPile.setZIndex(getTopZIndex());
                setPilesTopZIndex();                                    // установить верхний Z-индекс для всех куч
                writeDebug("deckMain.getSize(): " + deckMain.getSize());

                // The deal stops after 5 × 10 + 4 = 54 cards. Rounds 1 to 5 put one card on each
                // of the ten piles (50 cards), and round 6 gives piles 0 to 3 one more, so piles 0
                // to 3 hold 6 cards and piles 4 to 9 hold 5. The count goes up even when pop
                // returns null.
                int handCards = 0;
                deal:
                for (int i = 0; i < 100; i++)
                    for (int j = 0; j < NUMPILES; j++) {
                        Card card = deckMain.pop();
                        if (card != null) mainPiles[j].push(card);
                        handCards++;
                        if (handCards >= 5 * NUMPILES + 4) break deal; // раздаем карты на игровое поле

                    }
                // On EASY each pile is reordered with sortDesc before its cards are animated into
                // place.
                for (int i = NUMPILES - 1; i >= 0; i--) {
                    if (gameLevel == GameLevel.EASY) mainPiles[i].sortDesc();
                    mainPiles[i].startAnimation(animCards);
                }
                addActionWithDelay(seq, showPicturesAction);
                return true;
            }
        };
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   beginNewGame(), act0");
                // Before shuffling, the timer is stopped and Save & Exit is disabled, so nothing
                // is saved while the deal is half done.
                gameTimer.stop();
                showActorEnabled(false, btnSaveExit);
                switch (gameLevel) {
                    case EASY:
                        deckMain.shuffleEasy();
                        break;
                    case NORMAL:
                        deckMain.shuffleMedium();
                        break;
                }
                // The shuffled deck is raised under movePile and animated for the first third of
                // the deal.
                deckMain.setZIndex(getTopZIndex());
                deckMain.startAnimation(animDeck);
                addActionWithDelay(seq, dealAction);
                return true;
            }
        });
        // Starting the chain. Each step adds the next one to seq only after its own animations
        // have ended.
        stageMain.addAction(seq);
    }

    /**
     * проверка на завершение игру
     */
    private void checkForEndGame() {
        writeDebug("checkForEndGame()...");
        // Victory needs every home pile non-empty with a top card that isLastInSequence. A home
        // pile only receives cards in whole runs of deckMain.getRankNames().length() cards, so
        // eight such piles hold the whole deck.
        boolean isVictory = true;
        for (int i = 0; i < HOMEPILES; i++) {
            if (homePiles[i].isEmpty() || !homePiles[i].peekLast().isLastInSequence()) {
                isVictory = false;
                break;
            }
        }
        if (isVictory) {
            writeDebug("Victory!");
            setPlayerMove(false);
            // The won game's cards leave the home piles, so none of its moves can be undone.
            spiderUndo = null;
            // The victory sound, stopped timer and victory text start right away; the card
            // animations are queued below.
            sndVictory.play();
            gameTimer.stop();
            lbVictory.setText(getTranslate("strVictory"));

            debug.write("   checkForEndGame(), actions1:%s", stageMain.getRoot().getActions().toString());
            // Cancels any action chain still queued on the stage root before the ending chain
            // starts.
            stageMainClearActions();
            debug.write("   checkForEndGame(), actions2:%s", stageMain.getRoot().getActions().toString());

            final SequenceAction seq = new SequenceAction();

            final Action newGameAction = new Action() {
                @Override
                public boolean act(float delta) {
                    debug.write("   checkForEndGame(), act1");
                    showStatistics();
                    // showStatistics flips isPaused, so from a running game it opens the panel
                    // paused. The new deal's finishAction then leaves the timer stopped and play
                    // off until Resume is pressed. The cards go back to deckMain so beginNewGame
                    // can shuffle them.
                    heapEndGame.moveAllTo(deckMain);
                    beginNewGame(MOVE_BEGIN_GAME);
                    return true;
                }
            };
            seq.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    debug.write("   checkForEndGame(), act0");
                    showActorEnabled(false, btnSaveExit);
                    for (int i = 0; i < HOMEPILES; i++) {
                        // Each home pile's animation is stopped before its cards move, so its
                        // actions don't fight the move to heapEndGame.
                        homePiles[i].stopAnimation();
                        homePiles[i].moveAllTo(heapEndGame);
                    }
                    heapEndGame.setZIndex(getTopZIndex());
                    // The gathered cards animate for MOVE_ENDGAME seconds, and the new game starts
                    // only when no card has pending actions.
                    heapEndGame.startAnimation(MOVE_ENDGAME);
                    addActionWithDelay(seq, newGameAction);
                    return true;
                }
            });
            stageMain.addAction(seq);
        }
    }

    /**
     * проверка на полную последовательность карт
     *
     * @param numpile номер игровой стопки
     */
    private void checkForSuitSequence(final int numpile) {
        writeDebug("checkForSuitSequence()...");
        // freeHome stays 0 if no home pile is empty.
        int freeHome = 0;
        boolean done = false;
        // Scans the pile from the bottom for a face-up card that isLastInSequence, where the cards
        // from it to the top are one suit and the top card isFirstInSequence. Only the first such
        // run is handled, because of the break.
        for (int i = 0; i < mainPiles[numpile].getSize(); i++)
            if (mainPiles[numpile].peek(i).isVisiblePicture()
                    && mainPiles[numpile].peek(i).isLastInSequence()) {
                Card card = mainPiles[numpile].peek(i);
                if (mainPiles[numpile].isEqualSuitSequenceFromCard(card)
                        && mainPiles[numpile].peekLast().isFirstInSequence()) {
                    done = true;
                    writeDebug("checkForSuitSequence()... нашли последовательность... mainPiles[i], i:" + numpile);
                    for (int j = 0; j < HOMEPILES; j++) {
                        if (homePiles[j].isEmpty()) {
                            freeHome = j;
                            break;
                        }
                    }
                    writeDebug("checkForSuitSequence()... freeHome:" + freeHome);
                    // Run length equals the number of rank names. That many cards are popped from
                    // the top of the play pile, top card first, so on the home pile they lie in
                    // reverse order.
                    int ranks = deckMain.getRankNames().length();

                    for (int j = 0; j < ranks; j++) {      // добавляем в дом
                        // The first card pushed is the top card of the play pile.
                        homePiles[freeHome].push(mainPiles[numpile].pop());
                    }
                    // устанавливаем новый Z-индекс в дом
                    for (int h = 0; h < ranks; h++) {
                        // каждой следующей карте предыдущий индекс
                        homePiles[freeHome].peek(h).setZIndex(ranks - h);
                    }
                    // The record says ranks cards went from this play pile to home pile freeHome.
                    // The last value is the face-up state of the card now on top of the play pile,
                    // or true if the pile is empty. It is taken before showPictureInPile turns
                    // that card up, so undo can turn it face down again.
                    spiderUndo.push(new UndoRecord(numpile, freeHome, ranks, UndoObject.TypePlace.MAINPILES, UndoObject.TypePlace.HOMEPILES,
                            getVisibleMainPilesLast(TypeCardFrom.MAIN, numpile)));
                    break;
                }
            }
        writeDebug("checkForSuitSequence()... done:" + done);
        if (done) {
            // A completed run adds 100 points and stops play until its animation ends.
            playScore += 100;
            setPlayerMove(false);
            sndBeginGame.play();

            // freeHome is copied into a final local so the queued actions can read it.
            final int toHome = freeHome;

            // Unlike the deal chain, this uses a fixed delay of MOVE_HOME_DURATION instead of
            // waiting for all cards to stop. After the delay it turns up the card exposed on the
            // play pile, checks for victory and turns play back on.
            stageMain.addAction(sequence(
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            homePiles[toHome].stopAnimation();
                            mainPiles[numpile].stopAnimation();
                            homePiles[toHome].setZIndex(getTopZIndex());
                            homePiles[toHome].startAnimation(MOVE_HOME_DURATION);
                            mainPiles[numpile].startAnimation(MOVE_HOME_DURATION);
                            return true;
                        }
                    },
                    delay(MOVE_HOME_DURATION),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            // showPictureInPile reads lastPile and cardFrom, so they are pointed
                            // at the pile that lost the run.
                            lastPile = numpile;
                            cardFrom = TypeCardFrom.MAIN;
                            showPictureInPile();
                            checkForEndGame();
                            setPlayerMove(true);
                            return true;
                        }
                    }
            ));
        }
    }

    /**
     * создание начальных установок
     */
    private void create() {
        createSounds();
        // Asks the platform layer, if there is one, to prepare the banner and the interstitial.
        prepareAds();                                                                // готовить pop-up
        batchFPS = new SpriteBatch();
        fontFPS = new BitmapFont(Gdx.files.internal("skins/sb_font.fnt"));
        fontFPS.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontFPS.getData().setScale(0.3f);
        skinMain = new Skin();
        // The skin's named color "font_color" is overwritten in place with
        // FONTCOLORS[game.fontColorsIndex] before any widget is built from this skin.
        skinFile = new Skin(Gdx.files.internal("skins/" + SKINS_JSON[game.skinsIndex]));
        skinFile.get("font_color", Color.class).set(new Color(hexColor(FONTCOLORS[game.fontColorsIndex])));

        isPaused = false;
        // Play stays off until the first deal or load chain reaches its last step.
        setPlayerMove(false);
        playTime = 0;
        playScore = 500;
        playMoves = 0;
        spiderUndo = null;
        gameTimer = new Timer();
        // The task is scheduled with no delay and a one-second interval, then the timer is stopped
        // at once, so playTime counts only after a deal or load starts the timer.
        gameTimer.scheduleTask(new Timer.Task() {
                                   @Override
                                   public void run() {
                                       playTime++;
                                   }
                               }
                , 0, 1);
        gameTimer.stop();
        viewportMain = new FitViewport(SCREEN_WIDTH, SCREEN_HEIGHT);
        stageMain = new Stage(viewportMain);        // главная панель
        Group groupButtons = new Group();
        /*
         * кнопки
         */
        btnPause = new ImageButton(skinFile, "pause");
        // Places the pause button at the top left, inset by MARGINX and twice MARGINY.
        btnPause.setPosition(MARGINX, SCREEN_HEIGHT - btnPause.getHeight() - MARGINY * 2);
        btnPause.setName("pauseButton");
        // Pressing the pause button opens or closes the statistics panel through showStatistics.
        btnPause.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();  // звук
                showStatistics();
            }
        });
        // The background table is named "table" so touchDown can ignore presses on it.
        Table table = createTableBackground("tables/" + TABLES[game.tablesIndex], skinMain);
        table.setName("table");
        setTableParams(table, true, false);
        stageMain.addActor(table);
        groupButtons.addActor(btnPause);

        // The number passed to SpiderDeck and to deckPile follows the game type: 1, 2 or 4.
        switch (gameType) {
            case SPIDER1:
                deckMain = new SpiderDeck(game, 1);
                deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 1);
                break;
            case SPIDER2:
                deckMain = new SpiderDeck(game, 2);
                deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 2);
                break;
            case SPIDER4:
                deckMain = new SpiderDeck(game, 4);
                deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 4);
                break;
            case CONTINUE:
            case CONTINUE_AUTO:
                // loadGameType converts the saved name with GameType.valueOf, which throws
                // IllegalArgumentException for a name that is not a constant of GameType.
                loadedGameType = loadGameType();
                if (loadedGameType != null)
                    switch (loadedGameType) {
                        case SPIDER1:
                            deckMain = new SpiderDeck(game, 1);
                            deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 1);
                            break;
                        case SPIDER2:
                            deckMain = new SpiderDeck(game, 2);
                            deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 2);
                            break;
                        case SPIDER4:
                            deckMain = new SpiderDeck(game, 4);
                            deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 4);
                            break;
                    }
                else {
                    // не получилось загрузить тип игры, задаем по умолчанию
                    loadedGameType = GameType.SPIDER1;
                    deckMain = new SpiderDeck(game, 1);
                    deckPile = new SpiderPile(game, SpiderPile.TypePile.DECK, 1);
                }
                break;
        }
        mainPiles = new SpiderPile[NUMPILES];
        // movePile and both heaps use -1 as their index; play and home piles use their array
        // positions.
        movePile = new SpiderPile(game, SpiderPile.TypePile.MOVE, -1);
        for (int i = 0; i < NUMPILES; i++)
            mainPiles[i] = new SpiderPile(game, SpiderPile.TypePile.MAIN, i);
        homePiles = new SpiderPile[HOMEPILES];
        for (int i = 0; i < HOMEPILES; i++)
            homePiles[i] = new SpiderPile(game, SpiderPile.TypePile.HOME, i);
        heapMain = new SpiderPile(game, SpiderPile.TypePile.HEAP, -1);
        heapEndGame = new SpiderPile(game, SpiderPile.TypePile.HEAP_ENDGAME, -1);

        // Sends card, back and table settings, game type, level and language to the platform, if
        // one is present.
        sendFirebaseAnalytics();                        // отправить данные аналитики

        /*
         * добавляем все во главную сцену
         */
        stageMain.addActor(groupButtons);
        stageMain.addActor(deckMain.getGroup());
        for (SpiderPile pile : mainPiles) stageMain.addActor(pile.getGroup());
        for (SpiderPile pile : homePiles) stageMain.addActor(pile.getGroup());
        stageMain.addActor(deckPile.getGroup());
        stageMain.addActor(heapEndGame.getGroup());
        stageMain.addActor(heapMain.getGroup());
        stageMain.addActor(movePile.getGroup());
        createStat();                          // панель статистики
        /*
         *   реализация тача
         */
        InputMultiplexer multiplexer = new InputMultiplexer();
        GestureDetector gd = new GestureDetector(this);
        multiplexer.addProcessor(stageMain);
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(gd);
        Gdx.input.setInputProcessor(multiplexer);

        // A CONTINUE request now takes the saved type as gameType, so the save line and labels
        // show the real game; a fresh game begins dealing at once.
        switch (gameType) {
            case CONTINUE:                                 // загрузка игры при обычном запуске программы
                gameType = loadedGameType;
                loadGame(false);
                break;
            case CONTINUE_AUTO:                            // загрузка игры при автоматическом запуске
                gameType = loadedGameType;
                loadGame(true);
                break;
            default:
                beginNewGame(MOVE_BEGIN_GAME);
        }
    }

    private void createSounds() {
        // Every sound takes game.isSound, and debug output follows DEBUG.
        sndClickButton = new SoundArray(game.isSound, "click_button");
        sndMoveCard = new SoundArray(game.isSound, "card01", "card02", "card03", "card04", "card05", "card06",
                "card07", "card08", "card09", "card10", "card11");
        sndBeginGame = new SoundArray(game.isSound, "shuffle");
        sndVictory = new SoundArray(game.isSound, "victory");
        sndFailure = new SoundArray(game.isSound, "failure01");
        sndClickButton.setDebug(DEBUG);
        sndMoveCard.setDebug(DEBUG);
        sndBeginGame.setDebug(DEBUG);
        sndVictory.setDebug(DEBUG);
        sndFailure.setDebug(DEBUG);
    }

    /**
     * панель статистики
     */
    private void createStat() {
        // The language string is used as a prefix of the help image's file name.
        final String language = game.getLanguage();
        lbVictory = createLabel("lbVictory", skinFile);
        lbSolitaire = createLabel("lbSolitaire", skinFile);
        lbLevel = createLabel("lbLevel", skinFile);
        lbTime = createLabel("lbTime", skinFile);
        lbScore = createLabel("lbScore", skinFile);
        lbMoves = createLabel("lbMoves", skinFile);
        // The statistics panel and the help panel are both built from the "shadow" table style
        // with the value 0.8.
        tableStat = createTable("shadow", 0.8f, skinMain);
        tableHelp = createTable("shadow", 0.8f, skinMain);
        Image imgHelp = createImage(language + "img_spider_help.jpg", skinMain);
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
        // Resume does the same as the unpause branch of showStatistics, but sets isPaused directly
        // instead of flipping it.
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
        // Undo works from the pause panel and takes back one recorded move per press.
        TextButton btnUndo = createTextButton("btnUndo", skinFile);
        btnUndo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                undoLastMove();
            }
        });
        // Save & Exit runs inside a stage action. It saves the full game (saveGame(false)),
        // reports the event, hides the banner, moves on to the menu or interstitial and then
        // disposes this screen. render checks stageMain for null after act because dispose sets it
        // to null during that call.
        btnSaveExit = createTextButton("btnSaveExit", skinFile);
        btnSaveExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sndClickButton.play();
                stageMain.addAction(sequence(
                        new Action() {
                            @Override
                            public boolean act(float delta) {
                                savedGame.saveGame(false);
                                if (game.platformImpl != null) {
                                    game.platformImpl.sendEventQueue(
                                            PlatformInterface.EVENT_ACTION
                                            , "Spider:btnSaveExit");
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
                        }
                ));
            }
        });
        // Panel layout: a victory row across two columns, then a 640-wide spacer beside the column
        // of statistics labels, then a row with Resume, Undo, Help and Save & Exit.
        Table tableVictory = new Table();
        Table tblEmpty = new Table();
        Table tableCenter = new Table();
        Table tableBottom = new Table();

        tableVictory.add(lbVictory).pad(20).align(Align.center);
        tblEmpty.add().expandX().padRight(60).align(Align.right);
        tableCenter.add(lbSolitaire).pad(5).align(Align.left);
        tableCenter.row();
        tableCenter.add(lbLevel).pad(5).align(Align.left);
        tableCenter.row();
        tableCenter.add(lbTime).pad(5).align(Align.left);
        tableCenter.row();
        tableCenter.add(lbScore).pad(5).align(Align.left);
        tableCenter.row();
        tableCenter.add(lbMoves).pad(5).align(Align.left);
        tableBottom.add(btnResume).pad(30);
        tableBottom.add(btnUndo).pad(30);
        tableBottom.add(btnHelp).pad(30);
        tableBottom.add(btnSaveExit).pad(30);

        tableStat.add(tableVictory).colspan(2).align(Align.center);
        tableStat.row();
        tableStat.add(tblEmpty).width(640).align(Align.center);
        tableStat.add(tableCenter).expandX().align(Align.left);
        tableStat.row();
        tableStat.add(tableBottom).colspan(2).align(Align.center);
        setTableParams(tableStat, false, false);
        tableVictory.setDebug(DEBUG);
        tblEmpty.setDebug(DEBUG);
        tableCenter.setDebug(DEBUG);
        tableBottom.setDebug(DEBUG);

        stageMain.addActor(tableStat);
        // Both panels start hidden; showStatistics and the Help button bring them up.
        showActor(false, tableStat, btnPause);
        stageMain.addActor(tableHelp);
        showActor(false, tableHelp, tableStat, btnPause);
    }

    /**
     * The enum constant's name, such as SPIDER2, is itself the translation key.
     */
    private String getGameTxt() {
        return getTranslate(gameType.toString());
    }

    /**
     * Only the three playable types have a save name; CONTINUE and CONTINUE_AUTO give null.
     */
    private String getGameType(GameType type) {
        String typeName = null;
        switch (type) {
            case SPIDER1:
                typeName = GAME_SPIDER1;
                break;
            case SPIDER2:
                typeName = GAME_SPIDER2;
                break;
            case SPIDER4:
                typeName = GAME_SPIDER4;
                break;
        }
        return typeName;
    }

    /**
     * текст название сложность игры
     * @param abbreviation    сокращенно (для сохранения игры) или для перевода
     * @return  (кратко/перевод) название уровня сложности
     */
    private String getLevelTxt(boolean abbreviation) {
        // The abbreviated form goes into the save line; the other form is the translated text for
        // the labels.
        switch (gameLevel) {
            case EASY:
                return (abbreviation) ? GAME_LEVEL_EASY_ENG : getTranslate("strEasy");
            case NORMAL:
                return (abbreviation) ? GAME_LEVEL_NORMAL_ENG : getTranslate("strNormal");
            default:
                return "";
        }
    }

    /**
     * получить строку для публикации в соцсети
     * @return строка
     */
    private String getShareString() {
        // Joins the translated achievement prefix with the same five texts shown in the statistics
        // panel, separated by commas.
        String result = getTranslate("fbAchievement") + ": " + getTextSolitaire() + ", " +
                getTextLevel() + ", "+ getTextTime() + ", " + getTextScore() +
                ", " + getTextMoves();
        writeDebug("share string: " + result);
        return result;
    }

    /**
     *  текст уровня сложности
     * @return  строка
     */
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

    private String getTextTime() {
        // Splits seconds into minutes and remainder. Example: playTime 125 gives playMins 2 and
        // playSecs 5, shown as "2 min 5 sec (125 sec)" in the translated words. A value of 60 or
        // less is shown in seconds only, because the test is > 60, so 60 appears as "60 sec".
        int playMins = (int) (playTime / 60.0f);
        int playSecs = (int) (playTime - (playMins * 60.0f));
        String strTime = (playTime > 60.0f) ?
                playMins + " " + getTranslate("strMin") + " " + playSecs + " "
                        + getTranslate("strSec") + " (" + playTime + " "
                        + getTranslate("strSec") + ")" :
                playTime + " " + getTranslate("strSec");
        return getTranslate("strTime") + strTime;
    }

    /**
     * получить верхний Z-индекс (под перемещаемой стопкой)
     */
    private int getTopZIndex() {
        writeDebug("movePile.getZIndex():" + movePile.getZIndex());
        // In libGDX setZIndex moves the actor within its parent's children. Giving a pile
        // movePile's index minus one puts that pile directly under movePile, above every other
        // pile.
        return movePile.getZIndex() - 1;
    }

    /**
     * получить тип места для UndoTypePlace
     *
     * @param cardFrom откуда взята стопка карт
     * @return тип места TypePlace
     */
    private UndoObject.TypePlace getUndoTypePlace(TypeCardFrom cardFrom) {
        // Maps the drag source to an undo place: MAIN to MAINPILES and DECK to DECKPILE.
        switch (cardFrom) {
            case MAIN:
                return UndoObject.TypePlace.MAINPILES;
            case DECK:
                return UndoObject.TypePlace.DECKPILE;
            default:
                return null;
        }
    }

    /**
     * получить значение из игровых стопок
     *
     * @param cardFrom откуда взята стопка карт
     * @param i        номер стопки
     * @return видимость последней в стопке
     */
    private boolean getVisibleMainPilesLast(TypeCardFrom cardFrom, int i) {
        // The result is true unless the move came from a play pile that still has cards, in which
        // case it is the face-up state of that pile's top card. Example: a run is lifted off a
        // face-down card on pile 3, so this returns false, and undoing the move turns that card
        // face down again.
        return !(cardFrom != TypeCardFrom.MAIN || mainPiles[i].isEmpty())
                ? mainPiles[i].peekLast().isVisiblePicture() : true;
    }

    /**
     * скрыть pop-up ролик
     */
    private void hideBanner() {
        // Every advertising call is skipped when game.platformImpl is null.
        if (game.platformImpl != null) game.platformImpl.hideBanner();       // скрыть pop-up ролик
    }

    /**
     * проверить на завершение всех анимаций
     * @return true, если все закончены
     */
    private boolean isFinishedAnimation() {
        // Adds up the pending actions of every card in every pile and heap. Actions on pile groups
        // or on the stage root are not counted, so the result says only whether all card movement
        // has ended.
        int count = 0;
        for (int i = 0; i < deckMain.getSize(); i++)                           // колода
            count += deckMain.peek(i).getActions().size;
        for (int i = 0; i < heapMain.getSize(); i++)                             // куча с картами, при загрузке игры
            count += heapMain.peek(i).getActions().size;
        for (int i = 0; i < heapEndGame.getSize(); i++)                          // куча с карты, для следующей игры
            count += heapEndGame.peek(i).getActions().size;
        for (int i = 0; i < movePile.getSize(); i++)                          // куча при перемещении карт
            count += movePile.peek(i).getActions().size;
        for (int i = 0; i < deckPile.getSize(); i++)                              // карты в колоде для раздачи
            count += deckPile.peek(i).getActions().size;
        for (int i = 0; i < NUMPILES; i++)
            for (int j = 0; j < mainPiles[i].getSize(); j++)                      // карты на игровых стопках
                count += mainPiles[i].peek(j).getActions().size;
        for (int i = 0; i < HOMEPILES; i++)
            for (int j = 0; j < homePiles[i].getSize(); j++)                      // карты на стопках дома
                count += homePiles[i].peek(j).getActions().size;

        return (count == 0);
    }

    /**
     * загрузка сохраненной игры
     *
     * @param autoContinue продолжаем автопродолжением
     */
    private void loadGame(boolean autoContinue) {
        // autoContinue picks which save SavedGame checks and reads.
        debug.write("loadGame(), загрузка данных из файла..., auto:%s", autoContinue);

        // With no save to read, no chain is queued, so play stays off from create and the screen
        // shows no dealt game.
        if (!SavedGame.checkSavedGame(autoContinue)) return;
        // A new undo stack replaces the old one, so moves made before the load can't be undone.
        spiderUndo = new UndoObject();
        sndBeginGame.play();

        debug.write("   loadGame(), actions1:%s", stageMain.getRoot().getActions().toString());
        // Cancels any chain still queued on the stage root before the load chain starts.
        stageMainClearActions();
        debug.write("   loadGame(), actions2:%s", stageMain.getRoot().getActions().toString());

        final SequenceAction seq = new SequenceAction();

        final Action finishAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act3");
                setLabelsText();                             // устанавливаем данные в панель статистики
                showActorEnabled(true, btnSaveExit);
                writeDebug("после загрузки: ");
                setPlayerMove(true);
                if (!isPaused) gameTimer.start();
                // Checks the restored layout at once, so a save in which all home piles are
                // already full goes straight to the victory sequence.
                checkForEndGame();
                return true;
            }
        };

        final Action showAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act2");
                deckPile.setZIndex(getTopZIndex());
                setPilesTopZIndex();
                // The leftover deck animates for 1 s, while the dealing pile, play piles and home
                // piles take 1.5 s each.
                deckMain.startAnimation(MOVE_BACK_DURATION * 2);
                deckPile.startAnimation(MOVE_BACK_DURATION * 3);
                for (int i = 0; i < NUMPILES; i++) mainPiles[i].startAnimation(MOVE_BACK_DURATION * 3);
                for (int i = 0; i < HOMEPILES; i++) homePiles[i].startAnimation(MOVE_BACK_DURATION * 3);
                addActionWithDelay(seq, finishAction);
                return true;
            }
        };

        final Action loadAction = new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act1");
                showActorEnabled (false, btnSaveExit);
                // If loading fails the chain ends here. showAction and finishAction never run, so
                // btnSaveExit stays disabled and play is not enabled.
                if (savedGame.loadGame(autoContinue)) addActionWithDelay(seq, showAction);
                // Returning true removes this step from the sequence whether or not loading
                // worked.
                return true;
            }
        };

        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                debug.write("   loadGame(), act0");
                // Every card is first gathered into deckMain. loadGameInfo moves deckMain into
                // heapMain and takes each card out by name, so the whole deck must be here before
                // the saved layout is read.
                deckPile.moveAllTo(deckMain);
                for (int i = 0; i < NUMPILES; i++) mainPiles[i].moveAllTo(deckMain);
                for (int i = 0; i < HOMEPILES; i++) homePiles[i].moveAllTo(deckMain);
                deckMain.setZIndex(getTopZIndex());
                deckMain.startAnimation(MOVE_BACK_DURATION * 3);
                addActionWithDelay(seq, loadAction);
                return true;
            }
        });
        stageMain.addAction(seq);
    }

    /**
     * загрузка типа игры при обычном запуске программы
     */
    private GameType loadGameType() {
        // The save consulted is the automatic one only for CONTINUE_AUTO; null means no saved type
        // could be read.
        boolean auto = (gameType == GameType.CONTINUE_AUTO);
        String typeGame = SavedGame.loadGameType(auto);
        return (typeGame != null) ? GameType.valueOf(typeGame) : null;
    }

    /**
     * приготовить pop-up ролик
     */
    private void prepareAds() {
        // Prepares both advertisement kinds when the screen is built.
        prepareBanner();
        prepareInterstitial();
    }

    /**
     * приготовить pop-up баннер
     */
    private void prepareBanner() {
        if (game.platformImpl != null) game.platformImpl.prepareBanner();
    }

    /**
     * приготовить pop-up ролик
     */
    private void prepareInterstitial() {
        if (game.platformImpl != null) game.platformImpl.prepareInterstitial();
    }

    /**
     * перерисовать игровые стопки
     */
    private void repaintMainPiles() {
        // Re-lays all ten play piles over MOVE_BACK_DURATION, for example after an undo or a deal
        // changes several piles.
        for (int i = 0; i < NUMPILES; i++) mainPiles[i].startAnimation(MOVE_BACK_DURATION);
    }

    /**
     * отправить данные аналитики
     */
    private void sendFirebaseAnalytics() {
        if (game.platformImpl != null) {
            // Three settings events are sent, each as "name:value" with the chosen card face, card
            // back and table.
            String settings[] = new String[3];
            settings[0] = "cards:" + CARDS[game.cardsIndex];
            settings[1] = "shirt:" + SHIRTS[game.shirtsIndex];
            settings[2] = "table:" + TABLES[game.tablesIndex];
            for (String setting : settings)
                game.platformImpl.sendEventQueue(
                        PlatformInterface.EVENT_SETTINGS, setting);
            // The combined type-and-level text is sent as the level event; the type and language
            // are also sent as events named after their own values.
            String typeAndLevel = gameType.toString() + " " + gameLevel.toString();
            game.platformImpl.sendEventQueue(
                    PlatformInterface.EVENT_GAMETYPE, gameType.toString());
            game.platformImpl.sendEventQueue(
                    PlatformInterface.EVENT_LEVEL, typeAndLevel);
            game.platformImpl.sendEventQueue(
                    PlatformInterface.EVENT_LANG, game.getLanguageName());
            game.platformImpl.sendEventQueue(
                    "A_game_type_" + gameType.toString(), gameType.toString());
            game.platformImpl.sendEventQueue(
                    "A_language_" + game.getLanguageName(), game.getLanguageName());
        }
    }

    private void setLabelsText() {
        // Labels are refreshed from the current counters whenever the panel opens, an undo is made
        // or a load ends; they are not updated during play.
        lbSolitaire.setText(getTextSolitaire());
        lbLevel.setText(getTextLevel());
        lbTime.setText(getTextTime());
        lbScore.setText(getTextScore());
        lbMoves.setText(getTextMoves());
    }

    /**
     * установить максимальный Z-индекс для всех стопок
     */
    private void setPilesTopZIndex() {
        // Each call to getTopZIndex reads movePile's index again, so the piles are stacked in turn
        // under movePile, and the last play pile ends up highest.
        for (int i = 0; i < HOMEPILES; i++) homePiles[i].setZIndex(getTopZIndex());
        for (int i = 0; i < NUMPILES; i++) mainPiles[i].setZIndex(getTopZIndex());
    }

    /**
     * установить возможность играть
     */
    private void setPlayerMove(boolean b) {
        // A request for true gives false while paused, so callers can ask to enable play without
        // checking isPaused themselves.
        isPlayerMove = (b) ? !isPaused : false;
    }

    /**
     * показать pop-up баннер
     */
    private void showBanner() {
        if (game.platformImpl != null) game.platformImpl.showBanner();
    }

    /**
     * появляется рекламный ролик
     */
    private void showInterstitial() {
        // With a platform layer the interstitial is shown and the menu rebuilt. Without one the
        // menu is rebuilt and shown directly.
        if (game.platformImpl != null) {
            game.platformImpl.showInterstitial();
            game.recreateMainMenu();
        } else {
            game.recreateMainMenu();
            game.showMainMenu();
        }
    }

    /**
     * включить анимацию для картинки на открывшейся карте
     */
    private void showPictureInPile() {
        // Acts only when the last move took cards from a play pile that still has a face-down top
        // card. That card is turned over in SHOWPIC_DURATION, and the pile is then re-laid.
        // lastPile is read when the queued actions run, not when they are queued.
        if (cardFrom != TypeCardFrom.MAIN || mainPiles[lastPile].isEmpty()
                || mainPiles[lastPile].peekLast().isVisiblePicture()) return;
        stageMain.addAction(sequence(
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        mainPiles[lastPile].peekLast().showPicture(SHOWPIC_DURATION);
                        return true;
                    }
                }, delay(SHOWPIC_DURATION),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        mainPiles[lastPile].startAnimation(SHOWPIC_DURATION);
                        return true;
                    }
                }
        ));
    }

    /**
     * включить анимацию для картинок на открывшихся картах
     * @param duration     продолжительность
     * @param actions      цепочка действий
     */
    private void showPicturesWithAnimation(float duration, final SequenceAction actions) {

        // dur is how long one card takes to turn, and dur2 is the gap before the next pile starts,
        // so turns overlap. Example: animFaces = 1.5 gives dur = 3/29 ≈ 0.103 s and dur2 ≈ 0.052
        // s, so the ten gaps add up to about 0.52 s.
        float dur = duration * 2 / 29;                 // продолжительность
        final float dur2 = dur / 2;                            // продолжительность перемещения
        writeDebug("duration:" + duration + ";   dur:" + dur * NUMPILES + ";   dur2:" + (dur2 * (NUMPILES - 1)));

        Action[] showAction = new Action[NUMPILES];
        Action[] layoutAction = new Action[NUMPILES];

        // Each action captures its pile's top index when it is built. This method runs after the
        // deal, so the index points at the freshly dealt top card.
        for (int i = 0; i < NUMPILES; i++) {
            final int last = mainPiles[i].getSize() - 1;
            final int index = i;
            showAction[i] = new Action() {
                @Override
                public boolean act(float delta) {
                    sndMoveCard.play();
                    mainPiles[index].cards.get(last).showPicture(dur);
                    return true;
                }
            };
            layoutAction[i] = new Action() {
                @Override
                public boolean act(float delta) {
                    // Re-lays the pile with zero duration, so its cards jump straight to their
                    // places.
                    mainPiles[index].startAnimation(0);
                    return true;
                }
            };
        }

        // Each addAction step attaches its action to the actor running this sequence, the stage
        // root, where it runs on its own. The delays space out the ten piles: a pile starts
        // turning, dur2 later it is re-laid, and the next pile starts turning.
        actions.addAction(sequence(
                addAction(showAction[0]),
                delay(dur2),
                addAction(layoutAction[0]),
                addAction(showAction[1]),
                delay(dur2),
                addAction(layoutAction[1]),
                addAction(showAction[2]),
                delay(dur2),
                addAction(layoutAction[2]),
                addAction(showAction[3]),
                delay(dur2),
                addAction(layoutAction[3]),
                addAction(showAction[4]),
                delay(dur2),
                addAction(layoutAction[4]),
                addAction(showAction[5]),
                delay(dur2),
                addAction(layoutAction[5]),
                addAction(showAction[6]),
                delay(dur2),
                addAction(layoutAction[6]),
                addAction(showAction[7]),
                delay(dur2),
                addAction(layoutAction[7]),
                addAction(showAction[8]),
                delay(dur2),
                addAction(layoutAction[8]),
                addAction(showAction[9]),
                delay(dur2),
                addAction(layoutAction[9])));
    }

    /**
     * показать статистику
     */
    private void showStatistics() {
        writeDebug("btnPause clicked...");
        // The labels are refreshed before the flip, so opening the panel shows current numbers.
        setLabelsText();
        // меняем паузу
        if (isPaused = !isPaused) {                                     // ставим на паузу
            setPlayerMove(false);
            gameTimer.stop();
            showActor(true, tableStat, btnPause);
            showBanner();
        } else {                                                        // снимаем с паузы
            hideBanner();
            showActor(false, tableStat, btnPause);
            gameTimer.start();
            setPlayerMove(true);
        }
    }

    /**
     * очистить цепочку действий
     */
    private void stageMainClearActions() {
        // Clears only actions on the stage root, where every chain in this class is queued;
        // actions already on cards keep running.
        stageMain.getRoot().clearActions();
    }

    /**
     * отменить последний ход
     */
    private void undoLastMove() {
        writeDebug("undoLastMove...");
        // A null stack (before any game has started) or an empty one makes undo do nothing.
        if (spiderUndo == null) return;
        // Undo records come back in reverse order of their pushes.
        UndoRecord rec = spiderUndo.pop();
        if(rec == null) return;

        // An undo counts as a move.
        playMoves++;
        // Undo has two phases. The moved cards are first taken off the target into movePile, then
        // pushed from movePile back onto the source. The order of the pops decides the order in
        // which they return.
        switch (rec.targetType) {
            case HOMEPILES: {                                           // откуда попали в target
                // Home pile cards are popped top first. Taking a run back off a home pile costs
                // the 100 points it earned, unless the run also came from a home pile.
                for (int i = 0; i < rec.numcards; i++) movePile.push(homePiles[rec.target].pop());
                if (rec.sourceType != UndoObject.TypePlace.HOMEPILES) playScore -= 100;
                break;
            }
            case DECKPILE: {
                // A record whose target is the dealing pile is reversed by popping its cards into
                // movePile and re-laying the dealing pile.
                for (int i = 0; i < rec.numcards; i++) movePile.push(deckPile.pop());
                deckPile.stopAnimation();
                deckPile.startAnimation(MOVE_TO_DECKPILE);
                break;
            }
            case MAINPILES: {
                // Undoing a deal takes the top card of piles 0 to 9 in turn, so pile 9's card ends
                // on top of movePile. The DECKPILE branch below pops movePile from the top, so
                // pile 0's card goes back onto deckPile last, where the deal first took it from.
                if (rec.sourceType == UndoObject.TypePlace.DECKPILE) {
                    for (int i = 0; i < NUMPILES; i++) {
                        movePile.push(mainPiles[i].pop());
                        mainPiles[i].startAnimation(MOVE_TO_DURATION);
                    }
                } else {
                    // For a move between play piles, the target is popped top first. Example: a
                    // run 7-6-5 gives movePile the order 5, 6, 7, and popping from the end returns
                    // 7, then 6, then 5 to the source.
                    for (int i = 0; i < rec.numcards; i++) movePile.push(mainPiles[rec.target].pop());
                }
                break;
            }
        }
        switch (rec.sourceType) {
            case HOMEPILES: {                                          // откуда попали в source
                for (int i = 0; i < rec.numcards; i++)
                    homePiles[rec.source].push(movePile.pop());
                homePiles[rec.source].setZIndex(getTopZIndex());
                homePiles[rec.source].startAnimation(MOVE_BACK_DURATION);
                break;
            }
            case MAINPILES: {
                // A false visibilityOld means the move exposed a face-down card. That card is
                // turned back over before the cards return, which costs 1 point.
                if (!rec.visibilityOld) {
                    mainPiles[rec.source].peekLast().setVisiblePicture(false);
                    playScore--;
                }
                // movePile got the home cards top first, and the top of a home pile is the card
                // that was deepest in the run. Popping index 0 puts that card back first, so the
                // play pile's order is restored.
                if (rec.targetType == UndoObject.TypePlace.HOMEPILES) {
                    for (int i = 0; i < rec.numcards; i++) {
                        mainPiles[rec.source].push(movePile.pop(0));
                    }
                } else {
                    for (int j = 0; j < rec.numcards; j++)
                        mainPiles[rec.source].push(movePile.pop());
                }
                mainPiles[rec.source].setZIndex(getTopZIndex());
                mainPiles[rec.source].stopAnimation();
                mainPiles[rec.source].startAnimation(MOVE_BACK_DURATION);
                // All ten piles are re-laid as well, since an undone deal changes every one of
                // them.
                repaintMainPiles();
                break;
            }
            case DECKPILE: {
                for (int j = 0; j < rec.numcards; j++) deckPile.push(movePile.pop());
                deckPile.setZIndex(getTopZIndex());
                deckPile.stopAnimation();
                deckPile.startAnimation(MOVE_BACK_DURATION);
                break;
            }
        }
        // The labels show the new score and move count at once, since undo is pressed from the
        // open panel.
        setLabelsText();
    }

    /**
     * The body is empty, so these messages are dropped and building their text is the only cost of
     * each call.
     */
    private void writeDebug(String msg) {
    }

    @Override
    public void dispose() {
        // Releases sounds, the FPS font and batch, the deck, the play and home piles, both skins
        // and the stage. stageMain is then set to null, which render checks before it acts and
        // draws.
        sndClickButton.dispose();
        sndMoveCard.dispose();
        sndBeginGame.dispose();
        sndVictory.dispose();
        sndFailure.dispose();
        fontFPS.dispose();
        batchFPS.dispose();

        deckMain.dispose();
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

    @Override
    public String getSaveGameInfo() {
        // The result has the form "game:spider2; level:easy; time:…; score:…; moves:…;
        // deckPile:[…]; mainPiles[0]:[…]; … homePiles[7]:[…]; ". loadGameInfo's pattern requires
        // this exact order, the "; " separators and square brackets around each pile's text.
        StringBuilder result = new StringBuilder();

        debug.write("getSaveGameInfo(), формирование инфы для записи...");

        result.append(
                "game:" + getGameType(gameType)
                        + "; level:" + getLevelTxt(true)
                        + "; time:" + playTime + "; score:" + playScore
                        + "; moves:" + playMoves + "; " + "deckPile:" + deckPile.toString());
        result.append("; ");
        for (int i = 0; i < NUMPILES; i++) {
            result.append("mainPiles[" + i + "]:");
            // Play piles are written with toSaveString and the others with toString. loadGameInfo
            // reads each play pile card as "name:flag", with 1 for face up, and takes only the
            // name for the dealing and home piles.
            result.append(mainPiles[i].toSaveString());
            result.append("; ");
        }
        for (int i = 0; i < HOMEPILES; i++) {
            result.append("homePiles[" + i + "]:");
            result.append(homePiles[i].toString());
            result.append("; ");
        }
        return result.toString();
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every key press is reported as handled, so the GestureDetector after this class in the
        // multiplexer receives no key-down events.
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

    @Override
    public boolean loadGameInfo(String info) {
        String[] mainPilesStr = new String[NUMPILES];
        String[] homePilesStr = new String[HOMEPILES];
        StringBuilder pattern = new StringBuilder();
        // The regular expression is built in the same field order getSaveGameInfo writes. Groups:
        // 1 the game type, 2 the level, 3 to 5 time, score and moves, 6 the dealing pile, 7 to 16
        // play piles 0 to 9, and 17 to 24 home piles 0 to 7. Example: mainPiles[2] is group 9,
        // homePiles[0] is group 17.
        pattern.append("game:(.*?); " +                         // тип игры
                "level:(.*?); " +                               // уровень игры
                "time:(.*?); " +                                // время
                "score:(.*?); " +                               // очков
                "moves:(.*?); " +                               // ходов
                "deckPile:\\[(.*?)\\]; "
                //   колода
        );
        for (int i = 0; i < NUMPILES; i++) pattern.append("mainPiles\\[" + i + "\\]:\\[(.*?)\\]; ");
        for (int i = 0; i < HOMEPILES; i++) pattern.append("homePiles\\[" + i + "\\]:\\[(.*?)\\]; ");
        writeDebug("pattern.compile:" + pattern);
        Pattern infoPattern = Pattern.compile(pattern.toString());
        Matcher matcher = infoPattern.matcher(info);
        // find accepts the pattern anywhere in the text. Group 1, the game type, is not used here,
        // since create already read the type through loadGameType.
        if (matcher.find()) {
            writeDebug("совпадение найдено...");
            String levelName = matcher.group(2);
            String strTime = matcher.group(3);
            String strScore = matcher.group(4);
            String strMoves = matcher.group(5);
            String strDeckPile = matcher.group(6);
            // Integer.parseInt throws NumberFormatException if a saved number field isn't a plain
            // integer.
            playTime = Integer.parseInt(strTime);
            playScore = Integer.parseInt(strScore);
            playMoves = Integer.parseInt(strMoves);
            if (levelName.equals(GAME_LEVEL_EASY_ENG)) gameLevel = GameLevel.EASY;
            else if (levelName.equals(GAME_LEVEL_NORMAL_ENG)) gameLevel = GameLevel.NORMAL;
            for (int i = 0; i < NUMPILES; i++) {
                mainPilesStr[i] = matcher.group(i + 7);
            }
            for (int i = 0; i < HOMEPILES; i++) {
                homePilesStr[i] = matcher.group(i + 7 + NUMPILES);
            }

             // перенос в кучу с карт
            deckMain.moveAllTo(heapMain);
            // заполняем deckPile
            if (!strDeckPile.equals("")) {
                // An empty pile text is skipped, since splitting "" would give one empty name.
                // Dealing pile cards are set face up whatever their saved text says.
                String[] cardsInfo = strDeckPile.split(",");
                for (String cardInfo : cardsInfo) {
                    String[] params = cardInfo.split(":");
                    Card card = heapMain.pop(params[0]);
                    card.setVisiblePicture(true);
                    deckPile.push(card);
                }
            }
            // заполняем mainPiles
            for (int i = 0; i < NUMPILES; i++) {
                // Cards are pushed in saved order, first listed at the bottom; only a flag of
                // exactly 1 makes a card face up.
                if (!mainPilesStr[i].equals("")) {
                    String[] cardsInfo = mainPilesStr[i].split(",");
                    for (String cardInfo : cardsInfo) {
                        String[] params = cardInfo.split(":");
                        Card card = heapMain.pop(params[0]);
                        card.setVisiblePicture(Integer.parseInt(params[1]) == 1);
                        mainPiles[i].push(card);
                    }
                }
            }
            // заполняем homePiles
            for (int i = 0; i < HOMEPILES; i++) {
                // Home pile cards are all set face up, in saved order.
                if (!homePilesStr[i].equals("")) {
                    String[] cardsInfo = homePilesStr[i].split(",");
                    for (String cardInfo : cardsInfo) {
                        String[] params = cardInfo.split(":");
                        Card card = heapMain.pop(params[0]);
                        card.setVisiblePicture(true);
                        homePiles[i].push(card);
                    }
                }
            }
            // true means the text matched and every card named in it was placed.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean longPress(float x, float y) {
        // This handler returns false in every case and changes no state.
        if (!isPlayerMove) return false;
        if (lastTouch != null) return false;
        writeDebug("longPress");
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
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public void render(float delta) {
        // Clears the colour buffer each frame before the stage acts and draws.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); // очищается экран и буфер цветов
        if (stageMain != null) {
            // обновление всех актеров
            stageMain.act(delta);
            // вывод текстуры; Save & Exit disposes the screen during act, and its stage is not drawn
            if (stageMain != null) stageMain.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Both updates reach the same viewport, since stageMain was built on viewportMain.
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

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // This handler returns false in every case and changes no state.
        if (!isPlayerMove) return false;
        if (lastTouch != null) return false;
        if (count > 1) writeDebug("tap, count>1");
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        writeDebug("touchDown, gesture");
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only the first pointer (index 0) can start a drag; other fingers are ignored.
        if (!isPlayerMove) return false;
        writeDebug("pointer:" + pointer);
        if (pointer >= 1) return false;
        // преобразуем экранные координаты в местные для камеры
        Vector2 stageCoords = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
        // Passing false makes the hit test ignore touchability, so card actors are found whatever
        // their touchable setting.
        Actor actor = stageMain.hit(stageCoords.x, stageCoords.y, false);
        if (actor == null) return false;
        // Cards and widgets are looked up by actor name; an actor without a name is ignored.
        String name = actor.getName();                      // имя карты или название кнопки
        if (name == null) return false;
        if (name.equals("pauseButton")) return false;       // если нажали на кнопке паузы
        if (name.equals("table")) {
            writeDebug("touchDown: table");
            return false;
        }
        writeDebug("touchDown:" + name);
        // A press on deckPile only records the start. The deal happens in touchUp if the finger is
        // released on the dealing pile.
        if (deckPile.find(name) != -1) {   // нажали на колоду
            int index = deckPile.find(name);
            writeDebug("touchDown on deckPile, card:" + name + ";  " + deckPile.peek(index).getRankIndex());
            lastTouch = stageCoords.cpy();
            lastPile = -1;
            cardFrom = TypeCardFrom.DECK;
            return true;
        }
        // ищем карту на игровых стопках и проверяем, можно ли взять стопку с нее
        for (int i = 0; i < NUMPILES; i++) {
            // Each pile visited gets z-index i + 1, which resets the order left by earlier moves.
            // The chosen pile is then lifted under movePile.
            mainPiles[i].setZIndex(i + 1);
            lastIndex = mainPiles[i].find(name);
            Card card = mainPiles[i].peek(lastIndex);
            // A run can be lifted only from a face-up card from which isRankSequenceFromCard
            // holds; peek is called first, but the test on the card runs only when it was found.
            if (lastIndex != -1 && card.isVisiblePicture() && mainPiles[i].isRankSequenceFromCard(card)) {
                lastPile = i;
                lastTouch = stageCoords.cpy();
                cardFrom = TypeCardFrom.MAIN;
                mainPiles[lastPile].setZIndex(getTopZIndex());
                writeDebug("touchDown, lastIndex:" + lastIndex + ";   mainPiles[lastPile].getSize():" + mainPiles[lastPile].getSize());
                // size counts the cards from the touched one to the top, and pop(lastIndex)
                // removes the card at that position each time, so movePile gets the run bottom
                // card first. Example: a pile of 8 cards pressed at index 5 gives size 3, and the
                // cards at 5, 6 and 7 move in that order.
                int size = mainPiles[lastPile].getSize() - lastIndex;
                for (int j = 0; j < size; j++) {
                    movePile.push(mainPiles[lastPile].pop(lastIndex));
                    writeDebug("touchDown, begin dragged, pile:" + lastPile + ";   card:" + name);
                }
                writeDebug("touchDown, pile size:" + movePile.getSize());
                sndMoveCard.play();
                return true;
            }
            // Reset on every pile that doesn't yield a run, so no drag starts unless some pile
            // accepts the press.
            lastTouch = null;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!isPlayerMove) return false;
        if (pointer >= 1) return false;
        // A null lastTouch means touchDown did not start a drag, so there is nothing to move.
        if (lastTouch == null) return false;                        // мышь не нажата
        Vector2 stageCoords = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
        // Each dragged card is shifted by the pointer's movement since the previous event. The new
        // position is then stored, so the offsets add up to the full drag distance.
        Vector2 offset = stageCoords.cpy().sub(lastTouch);   // находим смещение
        for (int i = 0; i < movePile.getSize(); i++) {
            movePile.cards.get(i).addAction(Actions.moveBy(offset.x, offset.y)); // запускаем анимацию
        }
        lastTouch = stageCoords;                                    // записываем новые координаты мыши
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!isPlayerMove) return false;
        if (pointer >= 1) return false;
        if (lastTouch == null) return false;
        writeDebug("touchUp,  movePile.getZIndex():" + movePile.getZIndex());
        // The deal branch runs when the press started on a non-empty dealing pile. It deals only
        // if the release also lands on a dealing pile card and no play pile is empty; otherwise
        // the failure sound plays. In both cases the event is consumed, and a deal neither counts
        // a move nor saves.
        if (!deckPile.isEmpty() && (cardFrom == TypeCardFrom.DECK) && (lastPile == -1)) {
            lastTouch = null;
            // если нажали на колоду и она не пуста
            Vector2 stageCoords = stageMain.screenToStageCoordinates(new Vector2(screenX, screenY));
            Actor actor = stageMain.hit(stageCoords.x, stageCoords.y, false);
            if (actor == null) return false;
            String name = actor.getName();
            if (name == null || deckPile == null) return false;
            if (!deckPile.isEmpty() && deckPile.find(name) != -1) {
                boolean canMove = true;
                for (int i = 0; i < NUMPILES; i++) {
                    if (mainPiles[i].isEmpty()) {
                        canMove = false;
                    }
                }
                if (!canMove) sndFailure.play();                    // звук ошибки
                if (canMove) {
                    sndMoveCard.play();
                    stageMain.addAction(sequence(
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    // Pile i gets the card on top of deckPile, so pile 0 gets the
                                    // topmost card, and each dealt card is turned face up as it
                                    // lands.
                                    for (int i = 0; i < NUMPILES; i++) {
                                        Card card = deckPile.pop();
                                        card.showPicture(SHOWPIC_DURATION);
                                        mainPiles[i].setZIndex(getTopZIndex());
                                        mainPiles[i].push(card);
                                    }
                                    return true;
                                }
                            }, delay(SHOWPIC_DURATION),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    deckPile.startAnimation(MOVE_TO_DECKPILE);
                                    repaintMainPiles();
                                    // The undo record stores NUMPILES cards going from the dealing
                                    // pile to the play piles; undoLastMove ignores the two zero
                                    // indexes for this case.
                                    spiderUndo.push(new UndoRecord(0, 0, NUMPILES, UndoObject.TypePlace.DECKPILE, UndoObject.TypePlace.MAINPILES, true));
                                    return true;
                                }
                            }
                    ));
                }
            }
            return true;
        }
        boolean moved = false;
        // The drop target is the play pile that indexOverlapByArea picks for movePile's area; -1
        // means no pile.
        int overlapsPile = movePile.indexOverlapByArea(mainPiles, NUMPILES);  // на какую стопку опустили
        if (overlapsPile != -1) {
            writeDebug("ovelaps numpile: " + overlapsPile);
            // A drop is accepted onto a non-empty pile whose top card the run's bottom card
            // isPrevRank of, or onto any empty pile. The undo record is pushed before the cards
            // move, with the face-up state of the card the run exposed.
            if (!mainPiles[overlapsPile].isEmpty() && movePile.peekFirst().isPrevRank(mainPiles[overlapsPile].peekLast())) {
                spiderUndo.push(new UndoRecord(lastPile, overlapsPile,
                        movePile.getSize(), getUndoTypePlace(cardFrom), UndoObject.TypePlace.MAINPILES,
                        getVisibleMainPilesLast(cardFrom, lastPile)));
                // поднимаем целевую стопку наверх
                mainPiles[overlapsPile].setZIndex(getTopZIndex());
                // прикрепляем к верхней карте всю стопку перетаскиваемых карт
                movePile.moveAllFromBeginTo(mainPiles[overlapsPile]);
                // Queues turning over the card exposed on the source pile, if it is face down.
                showPictureInPile();
                mainPiles[overlapsPile].startAnimation(MOVE_TO_DURATION);
                moved = true;
            } else if (mainPiles[overlapsPile].isEmpty()) {
                spiderUndo.push(new UndoRecord(lastPile, overlapsPile,
                        movePile.getSize(), getUndoTypePlace(cardFrom), UndoObject.TypePlace.MAINPILES,
                        getVisibleMainPilesLast(cardFrom, lastPile)));
                // поднимаем пустую целевую стопку наверх
                mainPiles[overlapsPile].setZIndex(getTopZIndex());
                // прикрепляем туда всю стопку с перетаскиваемых карт
                movePile.moveAllFromBeginTo(mainPiles[overlapsPile]);
                showPictureInPile();
                mainPiles[overlapsPile].startAnimation(MOVE_TO_DURATION);
                moved = true;
            }
        }
        if (moved) {
            sndMoveCard.play();
            // Dropping back on the same pile counts as moved but changes neither move count nor
            // score.
            if (overlapsPile != lastPile) {
                playMoves++;
                playScore--;
            }
            mainPiles[lastPile].startAnimation(MOVE_TO_DURATION);
        }
        if (moved && cardFrom == TypeCardFrom.MAIN
                && !mainPiles[lastPile].isEmpty()
                && !mainPiles[lastPile].peekLast().isVisiblePicture()) {
            // The card exposed by the lift starts turning face up at once, for a move that came
            // from a play pile.
            mainPiles[lastPile].peekLast().showPicture(SHOWPIC_DURATION);
        }
        // Only the target pile can have just completed a run, so only it is checked.
        if (moved) checkForSuitSequence(overlapsPile);               // проверить на полную последовательность карт
        if (!moved) {
            sndFailure.play();
            // A rejected drag from a play pile returns the run to its source, raised under
            // movePile so it draws above the other piles while it slides back.
            switch (cardFrom) {
                case MAIN:
                    writeDebug("карты были взяты из mainPiles, возвращаем обратно");
                    mainPiles[lastPile].setZIndex(getTopZIndex());      // двигаемые карты на самый верхний уровень
                    movePile.moveAllFromBeginTo(mainPiles[lastPile]);   // далее двигаем карты как изначальную группу объектов
                    mainPiles[lastPile].startAnimation(MOVE_BACK_DURATION);
                    break;
            }
        } else {
            if(lastPile >= 0 && lastPile < NUMPILES) {
                mainPiles[lastPile].startAnimation(MOVE_TO_DURATION);
            }
            // Each accepted drag move is saved as an automatic save.
            savedGame.saveGame(true);                               // успешное завершение хода
        }
        // Clearing lastTouch ends the drag, so later touchDragged and touchUp calls do nothing
        // until the next touchDown.
        lastTouch = null;
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

}
