/*
 * Checks Spider through the headless game in GdxTest: each test builds a save with position, run
 * and home, opens it with Continue or deals from the menu, then plays and reads the save back.
 * Spider cards carry a copy digit after suit and rank, as in "s92", so duplicate cards from the
 * two decks stay distinct. Scores start at 500; each move costs 1 and a full run sent home adds
 * 100, as the asserted numbers show. state() drops the game, level and time fields, so positions
 * can be compared while the clock runs.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SpiderTest extends GdxTest {

    private static final String RANKS = "a23456789tjqk";
    private static final String HEAD = "spider1; level:normal; time:0; score:500; moves:0";

    /**
     * A save: the deck pile's cards, then the main piles and the home piles in order.
     */
    private String position(String head, String deck, String... piles) {
        // Slots 0 to 9 become the main piles and 10 to 17 the home piles; slots past the given
        // piles are written empty.
        StringBuilder s = new StringBuilder("game:" + head + "; deckPile:[" + deck + "]; ");
        for (int i = 0; i < 18; i++)
            s.append(i < 10 ? "mainPiles[" + i : "homePiles[" + (i - 10)).append("]:[")
                    .append(i < piles.length ? piles[i] : "").append("]; ");
        return s.toString();
    }

    /**
     * Face-up cards of one run, ranks from high down to low (indexes in RANKS).
     */
    private String run(char suit, int copy, int high, int low) {
        StringBuilder s = new StringBuilder();
        // Ranks go from index high down to low, e.g. run('s', 0, 12, 1) gives sk0:1 down to s20:1,
        // twelve cards.
        for (int r = high; r >= low; r--) s.append(s.length() > 0 ? "," : "").append(suit).append(RANKS.charAt(r)).append(copy).append(":1");
        return s.toString();
    }

    /**
     * A full home pile, ace first.
     */
    private String home(char suit, int copy) {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < 13; r++) s.append(r > 0 ? "," : "").append(suit).append(RANKS.charAt(r)).append(copy);
        return s.toString();
    }

    private String top(String key) {
        String[] cards = pile(key).split(",");
        // Cuts the face flag, leaving the name the card's actor carries.
        return cards[cards.length - 1].split(":")[0];
    }

    private String state() {
        return save().substring(save().indexOf("score"));
    }

    /**
     * Undo is only reached through the pause panel, so each call pauses, undoes and resumes.
     */
    private void undo() {
        click("pauseButton");
        click("btnUndo");
        click("btnResume");
    }

    private int mainCards() {
        int n = 0;
        for (int i = 0; i < 10; i++) n += count("mainPiles[" + i + "]");
        return n;
    }

    @Test
    public void newGameDealsFromTheMenuForEverySuitCountAndLevel() {
        String[] types = {"SPIDER1", "SPIDER2", "SPIDER4"};
        String[] suits = {"s", "hs", "cdhs"};
        for (int t = 0; t < 3; t++)
            for (int level = 0; level < 2; level++) {
                game.showMainMenu();
                startFromMenu(types[t], level);
                assertTrue(game.getScreen() instanceof Spider);
                // Menu level 0 is written as "easy" and level 1 as "normal".
                assertTrue(save().startsWith("game:" + types[t].toLowerCase() + "; level:" + (level == 0 ? "easy" : "normal")));
                assertEquals(500, value("score"));
                // 104 cards: 4 × 6 + 6 × 5 = 54 go to the main piles and 50 stay in the deck.
                assertEquals(50, count("deckPile"));
                Set<Character> seen = new TreeSet<>();
                for (String card : pile("deckPile").split(",")) seen.add(card.charAt(0));
                for (int i = 0; i < 10; i++) {
                    String[] cards = pile("mainPiles[" + i + "]").split(",");
                    assertEquals(i < 4 ? 6 : 5, cards.length);
                    for (int j = 0; j < cards.length; j++) {
                        seen.add(cards[j].charAt(0));
                        assertEquals(j == cards.length - 1 ? "1" : "0", cards[j].split(":")[1]);
                        if (level == 0 && j > 0)
                            assertTrue(RANKS.indexOf(cards[j].charAt(1)) <= RANKS.indexOf(cards[j - 1].charAt(1)));
                    }
                }
                StringBuilder all = new StringBuilder();
                for (char c : seen) all.append(c);
                // TreeSet keeps the suit letters sorted, so four suits read "cdhs".
                assertEquals(suits[t], all.toString());
            }
    }

    @Test
    public void dragMovesCardsAndRunsOntoAHigherCardOfAnySuitOrAnEmptyPile() {
        continueGame(position("spider2; level:normal; time:0; score:500; moves:0", "",
                "sa0:0,s92:1,s82:1", "s30:0,ht1:1", "s20:0,s70:1"));
        // s92 with s82 on it moves as one run onto a ten of another suit, and sa0 turns face up.
        drag("s92", "ht1");
        assertEquals("s30:0,ht1:1,s92:1,s82:1", pile("mainPiles[1]"));
        assertEquals("sa0:1", pile("mainPiles[0]"));
        assertEquals(1, value("moves"));
        assertEquals(499, value("score"));
        // Any card may go onto an empty place.
        drag("s70", "mainBack3");
        assertEquals("s70:1", pile("mainPiles[3]"));
        assertEquals("s20:1", pile("mainPiles[2]"));
        assertEquals(2, value("moves"));
        assertEquals(498, value("score"));
    }

    @Test
    public void tappingTheDeckDealsOneFaceUpCardOntoEachPile() {
        startFromMenu("SPIDER1", 1);
        String deck = pile("deckPile");
        click(top("deckPile"));
        play(2);
        assertEquals(40, count("deckPile"));
        // The remaining deck is a prefix of the old one, so the deal takes its ten cards from the
        // end.
        assertTrue(deck.startsWith(pile("deckPile")));
        for (int i = 0; i < 10; i++) {
            String[] cards = pile("mainPiles[" + i + "]").split(",");
            assertEquals(i < 4 ? 7 : 6, cards.length);
            assertTrue(cards[cards.length - 1].endsWith(":1"));
            // The old top card and the newly dealt card are both face up.
            assertTrue(cards[cards.length - 2].endsWith(":1"));
        }
    }

    @Test
    public void aFullSameSuitRunGoesHomeAndUncoversTheCardUnderIt() {
        // Pile 0 holds a face-down s51 under spades king to two, so sa0 completes the run.
        continueGame(position(HEAD, "", "s51:0," + run('s', 0, 12, 1), "sa0:1"));
        drag("sa0", "s20");
        play(2);
        assertEquals(home('s', 0), pile("homePiles[0]"));
        assertEquals("s51:1", pile("mainPiles[0]"));
        assertEquals("", pile("mainPiles[1]"));
        // 500 less 1 for the move plus 100 for the run sent home gives 599.
        assertEquals(599, value("score"));
        assertEquals(1, value("moves"));
    }

    @Test
    public void pauseShowsTheStatisticsAndHelpUntilTapped() {
        continueGame(position("spider1; level:easy; time:42; score:321; moves:7", "", "s51:1"));
        // The statistics panel is the grandparent of the Resume button.
        Group stat = actor("btnResume").getParent().getParent();
        assertFalse(stat.isVisible());
        click("pauseButton");
        assertTrue(stat.isVisible());
        int shown = Integer.parseInt(((Label) actor("lbTime")).getText().toString().replaceAll("\\D+", ""));
        // The clock resumes from the saved 42, so the shown time lies between 42 and the current
        // save's time.
        assertTrue(shown >= 42 && shown <= value("time"));
        assertTrue(((Label) actor("lbScore")).getText().toString().endsWith("321"));
        assertTrue(((Label) actor("lbMoves")).getText().toString().endsWith("7"));
        click("btnHelp");
        Group help = (Group) stage().getRoot().getChildren().peek();
        assertTrue(help.isVisible());
        assertFalse(stat.isVisible());
        click(help.getChildren().first());
        assertFalse(help.isVisible());
        assertTrue(stat.isVisible());
        click("btnResume");
        assertFalse(stat.isVisible());
    }

    @Test
    public void undoReversesAMoveADealAndARunSentHome() {
        // All ten main piles hold cards, so the deck may deal; the deck's ten spades become the
        // dealt cards.
        continueGame(position(HEAD, run('s', 7, 12, 3), "s51:0," + run('s', 0, 12, 1), "s61:0,sa0:1",
                "s52:1", "s53:1", "s54:1", "s55:1", "s56:1", "s41:1", "s42:1", "s43:1"));
        String before = state();
        drag("sa0", "s20");
        play(2);
        assertEquals(13, count("homePiles[0]"));
        undo();
        assertEquals("s51:0," + run('s', 0, 12, 0), pile("mainPiles[0]"));
        assertEquals("", pile("homePiles[0]"));
        // Each undo counts as a move and costs a point; undoing the run home also takes back its
        // 100 points: 599 becomes 498, then 497.
        assertEquals(498, value("score"));
        undo();
        assertEquals("s61:0,sa0:1", pile("mainPiles[1]"));
        assertEquals(3, value("moves"));
        assertEquals(497, value("score"));
        click(top("deckPile"));
        play(2);
        assertEquals(0, count("deckPile"));
        undo();
        // Score and moves differ from the start, so the comparison begins at the deck pile;
        // undoing the deal puts back all ten dealt cards.
        assertEquals(before.substring(before.indexOf("deckPile")), state().substring(state().indexOf("deckPile")));
        assertEquals(4, value("moves"));
    }

    @Test
    public void saveAndExitThenContinueReopensTheSameGame() {
        continueGame(position("spider4; level:easy; time:300; score:432; moves:9", "c62,d73",
                "s50:0,h91:1", "c82:1", "s70:1"));
        Gdx.files.local("saved.txt").delete();
        String before = state();
        click("pauseButton");
        saveAndExit();
        assertTrue(game.getScreen() instanceof MainMenu);
        assertTrue(Gdx.files.local("saved.txt").exists());
        click("btnContinue");
        play(6);
        assertTrue(game.getScreen() instanceof Spider);
        // The saved 300 seconds are kept and keep counting, so the reopened time is still short of
        // 320.
        assertTrue(save().startsWith("game:spider4; level:easy; time:3"));
        assertTrue(value("time") < 320);
        assertEquals(before, state());
    }

    @Test
    public void everyDropIsAutoSavedAndReopenedAtTheNextStart() {
        continueGame(position("spider2; level:normal; time:0; score:500; moves:0", "", "s50:0,h91:1", "st2:1"));
        drag("h91", "st2");
        assertTrue(Gdx.files.local("saved_auto.txt").exists());
        String before = state();
        game = new SolitairesGame(null);
        // A new game object stands for the next start and opens the automatic save directly.
        game.create();
        play(6);
        assertTrue(game.getScreen() instanceof Spider);
        assertEquals(before, state());
        assertTrue(save().startsWith("game:spider2; level:normal"));
    }

    @Test
    public void eightFullHomePilesWinAndANewDealStarts() {
        String[] piles = new String[17];
        // Spider1 holds eight copies of the spades: copies 0 to 6 lie home, and copy 7 runs from
        // king to two with its ace apart.
        piles[0] = run('s', 7, 12, 1);
        piles[1] = "sa7:1";
        for (int i = 2; i < 10; i++) piles[i] = "";
        for (int i = 0; i < 7; i++) piles[10 + i] = home('s', i);
        continueGame(position(HEAD, "", piles));
        // The longest pile's lowest card, s27, must still lie at or above the stage's bottom edge.
        assertTrue(actor("s27").getY() >= 0); // the top of a long pile stays on screen
        drag("sa7", "s27");
        assertEquals("Victory!", ((Label) actor("lbVictory")).getText().toString());
        assertEquals(0, count("homePiles[0]") + count("homePiles[6]"));
        // the won game has nothing left to undo
        click("pauseButton");
        click("btnUndo");
        play(15);
        // After the wait a new deal has run: 54 main cards, 50 in the deck, empty homes and the
        // score back at 500.
        assertEquals(54, mainCards());
        assertEquals(50, count("deckPile"));
        for (int i = 0; i < 8; i++) assertEquals(0, count("homePiles[" + i + "]"));
        assertEquals(500, value("score"));
    }

    @Test
    public void dropsAndPickUpsThatBreakTheRulesAreRefused() {
        continueGame(position(HEAD, "", "s30:0,s90:1", "s51:0,s81:1,s62:1", "s42:0,s73:1", "s94:1,s84:1"));
        String before = state();
        // A nine on a six, a pick-up of s81 with the unrelated s62 on it, and a face-down card are
        // all refused without writing an automatic save.
        drag("s90", "s62");
        drag("s81", "s90");
        drag("s42", "mainBack5");
        assertEquals(before, state());
        assertFalse(Gdx.files.local("saved_auto.txt").exists());
        // Dropping s84 back on its own pile leaves the position unchanged yet still writes the
        // automatic save.
        drag("s84", "s94");
        assertEquals(before, state());
        assertTrue(Gdx.files.local("saved_auto.txt").exists());
    }

    @Test
    public void aRunOfMixedSuitsStaysAndAFullOneTakesTheNextFreeHomePile() {
        // Spades king to eight followed by hearts seven to two: ranks fall in order but the suits
        // are mixed.
        String mixed = run('s', 4, 12, 6) + "," + run('h', 1, 5, 1);
        continueGame(position("spider2; level:normal; time:0; score:500; moves:0", "",
                mixed, "sa4:1", run('s', 2, 12, 1), "sa2:1", "", "", "", "", "", "", home('s', 0)));
        drag("sa4", "h21");
        play(2);
        // The king-to-ace sequence stays in place because it is not all one suit.
        assertEquals(mixed + ",sa4:1", pile("mainPiles[0]"));
        assertEquals(0, count("homePiles[1]"));
        drag("sa2", "s22");
        play(2);
        assertEquals(home('s', 0), pile("homePiles[0]"));
        // Home pile 0 is already full, so the new run takes home pile 1.
        assertEquals(home('s', 2), pile("homePiles[1]"));
        assertEquals(0, count("mainPiles[2]"));
        // Two moves at 1 point each plus 100 for the run sent home.
        assertEquals(500 - 2 + 100, value("score"));
    }

    @Test
    public void theDeckIsRefusedWhileAPileIsEmpty() {
        // Only nine piles are given, so main pile 9 is empty and the deal is refused.
        continueGame(position(HEAD, run('s', 7, 12, 3), "s50:1", "s51:1", "s52:1", "s53:1", "s54:1", "s55:1", "s56:1", "s41:1", "s42:1"));
        String before = state();
        click(top("deckPile"));
        play(2);
        assertEquals(before, state());
    }
}
