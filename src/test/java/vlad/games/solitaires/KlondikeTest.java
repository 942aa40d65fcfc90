/*
 * Checks Klondike through the headless game in GdxTest: each test writes a save text, opens it
 * with Continue or deals from the menu, plays by drags, clicks and taps, and reads the result back
 * from the screen's save string. Cards are written as suit letter and rank letter from RANKS, with
 * ":1" for face up and ":0" for face down, though home piles carry no face flag. Scores and move
 * counts are asserted step by step, so the order of the drags in a test matters.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KlondikeTest extends GdxTest {

    private static final String RANKS = "a23456789tjqk";

    /**
     * A save of the given piles; the cards that no pile names lie in the stock, or with rest
     * "deckPile" in the waste.
     */
    private String position(String type, int score, String rest, String deckPile, String[] homes, String... mains) {
        // Starts from the full 52-card deck and strikes out every card the layout names; whatever
        // is left goes to the stock or the waste.
        ArrayList<String> left = new ArrayList<>();
        for (char suit : "shcd".toCharArray())
            for (char rank : RANKS.toCharArray()) left.add("" + suit + rank);
        String named = deckPile + "," + String.join(",", homes) + "," + String.join(",", mains);
        // The ":0"/":1" face flag is cut off before the lookup; empty pile strings give ""
        // entries, which match no card and remove nothing.
        for (String card : named.split(",")) left.remove(card.split(":")[0]);
        String deckMain = rest.equals("deckMain") ? String.join(",", left) : "";
        if (rest.equals("deckPile")) deckPile = String.join(",", left);
        StringBuilder sb = new StringBuilder("game:" + type + "; level:medium; time:7; score:" + score + "; moves:0; deckMain:[" + deckMain + "]; deckPile:[" + deckPile + "]; ");
        for (int i = 0; i < 7; i++) sb.append("mainPiles[").append(i).append("]:[").append(i < mains.length ? mains[i] : "").append("]; ");
        for (int i = 0; i < 4; i++) sb.append("homePiles[").append(i).append("]:[").append(homes[i]).append("]; ");
        return sb.toString();
    }

    /**
     * Layout shared by several tests: h8 in the waste, sa on home 3, and h5, d4, s3, c2 lying face
     * down under s9, ck, d9 and da.
     */
    private String rules() {
        return position("klondike1", 0, "deckMain", "h8", new String[]{"", "", "", "sa"},
                "h5:0,s9:1", "ht:1", "c2:0,da:1", "h2:1", "", "d4:0,ck:1", "s3:0,d9:1");
    }

    /**
     * The time goes on while the test plays.
     */
    private static String untimed(String save) {
        // Only the first "time:" field is blanked, so two saves compare equal when nothing but the
        // clock differs.
        return save.replaceFirst("time:\\d+", "");
    }

    private String lastCard(String key) {
        String[] cards = pile(key).split(",");
        return cards[cards.length - 1];
    }

    @Test
    public void newGameDealsFromTheMenuForEveryTypeAndLevel() {
        for (String type : new String[]{"KLONDIKE1", "KLONDIKE3"})
            for (int level = 0; level < 3; level++) {
                game.showMainMenu();
                startFromMenu(type, level);
                assertTrue(game.getScreen() instanceof Klondike);
                assertTrue(save().startsWith("game:" + type.toLowerCase() + "; level:" + new String[]{"easy", "medium", "hard"}[level]));
                // 52 cards less the 1 + 2 + ... + 7 = 28 dealt to the main piles leaves 24 in the
                // stock.
                assertEquals(24, count("deckMain"));
                for (int i = 0; i < 7; i++) {
                    String[] cards = pile("mainPiles[" + i + "]").split(",");
                    assertEquals(i + 1, cards.length);
                    for (int j = 0; j < cards.length; j++) {
                        // Only the last card of each pile, at index i, may be face up.
                        assertEquals(j == i ? "1" : "0", cards[j].split(":")[1]);
                        // easy sorts each pile, ranks rising from the bottom
                        if (level == 0 && j > 0)
                            assertTrue(RANKS.indexOf(cards[j].charAt(1)) >= RANKS.indexOf(cards[j - 1].charAt(1)));
                    }
                }
            }
    }

    @Test
    public void theStockGivesOneOrThreeCardsAndTheEmptyPlaceTurnsTheWasteOver() {
        // With only sk dealt, 51 cards are left in the stock; turning one over leaves 50.
        continueGame(position("klondike1", 0, "deckMain", "", new String[]{"", "", "", ""}, "sk:1"));
        String top = lastCard("deckMain");
        click(top);
        assertEquals(top, pile("deckPile"));
        assertEquals(50, count("deckMain"));

        continueGame(position("klondike3", 0, "deckMain", "", new String[]{"", "", "", ""}, "sk:1"));
        String[] stock = pile("deckMain").split(",");
        click(lastCard("deckMain"));
        // The last three stock cards come over, each dealt card landing on the previous one, so
        // the waste reads stock[50], stock[49], stock[48].
        assertEquals(stock[50] + "," + stock[49] + "," + stock[48], pile("deckPile"));

        // turning the waste over costs 20 points in one-card play
        continueGame(position("klondike1", 30, "deckPile", "", new String[]{"", "", "", ""}, "sk:1"));
        String[] waste = pile("deckPile").split(",");
        click("placeUnderDeck");
        assertEquals("", pile("deckPile"));
        // The bottom card of the waste becomes the top of the stock.
        assertEquals(waste[0], lastCard("deckMain"));
        assertEquals(10, value("score"));
    }

    @Test
    public void dragsFollowTheRulesAndUncoveredCardsTurn() {
        continueGame(rules());
        // s9 moves onto ht and uncovers h5, which turns face up; this first drag scores 5 and
        // counts as one move.
        drag("s9", "ht");
        assertEquals("ht:1,s9:1", pile("mainPiles[1]"));
        assertEquals("h5:1", pile("mainPiles[0]"));
        assertEquals(5, value("score"));
        assertEquals(1, value("moves"));

        // a red nine on a black nine, and a two that is no ace, go back
        drag("d9", "s9");
        drag("c2", "homeBack2");
        assertEquals("s3:0,d9:1", pile("mainPiles[6]"));
        assertEquals("c2:0,da:1", pile("mainPiles[2]"));
        assertEquals(5, value("score"));
        assertEquals(1, value("moves"));

        drag("ck", "mainBack4");
        assertEquals("ck:1", pile("mainPiles[4]"));
        drag("h8", "s9");
        assertEquals("ht:1,s9:1,h8:1", pile("mainPiles[1]"));
        assertEquals("", pile("deckPile"));
        drag("da", "homeBack1");
        assertEquals("da", pile("homePiles[1]"));
        assertEquals("c2:1", pile("mainPiles[2]"));
        // The five drags so far add up to 30: s9 uncovering h5, ck to the empty place uncovering
        // d4, h8 from the waste, da home, and c2 turning under it.
        assertEquals(5 + 5 + 5 + 10 + 5, value("score"));
        // a card back from home costs 15, and home pile 3 to main pile 3 is a move
        drag("sa", "h2");
        // 30 less the 15 for taking sa off home gives 15; each of the five accepted drags counts
        // as one move.
        assertEquals("h2:1,sa:1", pile("mainPiles[3]"));
        assertEquals(15, value("score"));
        assertEquals(5, value("moves"));
    }

    @Test
    public void aDoubleTapSendsEveryFittingCardHome() {
        continueGame(position("klondike1", 0, "deckMain", "", new String[]{"sa", "", "", ""},
                "s2:1", "c3:0,ha:1", "h2:1"));
        doubleTap();
        // s2 joins the spade ace on home 0, ha opens the empty home 1 with h2 following it, and c3
        // turns over.
        assertEquals("sa,s2", pile("homePiles[0]"));
        assertEquals("ha,h2", pile("homePiles[1]"));
        assertEquals("c3:1", pile("mainPiles[1]"));
        // Three cards home at 10 each plus one card turned at 5 gives 35.
        assertEquals(3 * 10 + 5, value("score"));
    }

    @Test
    public void pauseShowsTheGameAndUndoTakesTheLastMoveBack() {
        continueGame(rules());
        drag("s9", "ht");
        click("pauseButton");
        assertTrue(actor("btnResume").ascendantsVisible());
        assertEquals("Score: 5", ((Label) actor("lbScore")).getText().toString());
        assertEquals("Moves: 1", ((Label) actor("lbMoves")).getText().toString());

        // The help panel is the stage root's last child; clicking its first child hides it again.
        Group help = (Group) stage().getRoot().getChildren().peek();
        click("btnHelp");
        assertTrue(help.isVisible());
        click(help.getChild(0));
        assertFalse(help.isVisible());

        click("btnUndo");
        // Undo puts s9 back on h5 and turns h5 face down again, taking the 5 points back.
        assertEquals("h5:0,s9:1", pile("mainPiles[0]"));
        assertEquals("ht:1", pile("mainPiles[1]"));
        assertEquals(0, value("score"));
        click("btnResume");
        assertFalse(actor("btnResume").ascendantsVisible());
        assertTrue(actor("pauseButton").ascendantsVisible());
        drag("s9", "ht");
        assertEquals("ht:1,s9:1", pile("mainPiles[1]"));
    }

    @Test
    public void saveAndExitThenContinueAndTheAutomaticSaveReopenTheGame() {
        continueGame(rules());
        drag("s9", "ht");
        String before = save();
        click("pauseButton");
        saveAndExit();
        assertTrue(game.getScreen() instanceof MainMenu);
        // The saved file holds the same game as the screen, apart from the time.
        assertEquals(untimed(before), untimed(Gdx.files.local("saved.txt").readString()));

        click("btnContinue");
        play(6);
        assertTrue(game.getScreen() instanceof Klondike);
        assertEquals(untimed(before), untimed(save()));

        drag("ck", "mainBack4");
        String auto = save();
        assertEquals(untimed(auto), untimed(Gdx.files.local("saved_auto.txt").readString()));
        // A fresh game object with the automatic save present opens straight into Klondike,
        // without the menu.
        game = new SolitairesGame(null);
        game.create();
        play(6);
        assertTrue(game.getScreen() instanceof Klondike);
        assertEquals(untimed(auto), untimed(save()));

        // a Save & Exit that can't be written keeps the automatic save
        Gdx.files.local("saved.txt").delete();
        // A directory at the save's path makes writing the file fail.
        Gdx.files.local("saved.txt").mkdirs();
        click("pauseButton");
        saveAndExit();
        // Removes the directory again, so only the automatic save is checked.
        Gdx.files.local("saved.txt").delete();
        assertTrue(Gdx.files.local("saved_auto.txt").exists());
    }

    @Test
    public void fullHomesWinAndANewDealStarts() {
        // 51 cards already lie home, so hk is the last card left to play.
        continueGame(position("klondike1", 0, "deckMain", "", new String[]{
                "sa,s2,s3,s4,s5,s6,s7,s8,s9,st,sj,sq,sk", "ca,c2,c3,c4,c5,c6,c7,c8,c9,ct,cj,cq,ck",
                "da,d2,d3,d4,d5,d6,d7,d8,d9,dt,dj,dq,dk", "ha,h2,h3,h4,h5,h6,h7,h8,h9,ht,hj,hq"}, "hk:1"));
        drag("hk", "homeBack3");
        assertEquals("Victory!", ((Label) actor("lbVictory")).getText().toString());
        // the won game has nothing left to undo
        click("pauseButton");
        click("btnUndo");
        // The wait lets the game deal anew: a full stock, seven cards in the last pile and empty
        // homes.
        play(15);
        assertEquals(24, count("deckMain"));
        assertEquals(7, count("mainPiles[6]"));
        assertEquals(0, count("homePiles[3]"));
    }
}
