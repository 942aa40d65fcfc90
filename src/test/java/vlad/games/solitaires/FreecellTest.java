/*
 * JUnit tests that drive a Freecell game through the GdxTest helpers. table() builds a save
 * string, continueGame loads it, and drag, click and doubleTap play moves. Results are read back
 * through save(), pile(), count() and value(), in the save's format: main-pile cards carry ":1",
 * while free-cell and home cards do not. noTime strips the elapsed time so that two saves can be
 * compared.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FreecellTest extends GdxTest {

    private static final String RANKS = "a23456789tjqk";
    private static final String START = "level:easy; time:0; score:0; moves:0";

    /**
     * A save: 8 main piles, 4 free cells, 4 home piles, each a space-separated list from the
     * bottom; "*" stands for every card named nowhere.
     */
    private static String table(String head, String... piles) {
        // rest starts as all 52 names in suit order s, h, c, d, each ace to king.
        List<String> rest = new ArrayList<>();
        for (char suit : "shcd".toCharArray())
            for (char rank : RANKS.toCharArray()) rest.add("" + suit + rank);
        // Drops every name listed in any pile, so "*" expands to exactly the unlisted cards; the
        // "*" token itself matches nothing.
        for (String pile : piles) rest.removeAll(Arrays.asList(pile.split(" ")));
        StringBuilder sb = new StringBuilder("game:freecell; " + head + "; deckMain:[]; ");
        // Needs at least 16 piles. Indexes 0–7 are main piles, 8–11 free cells and 12–15 home
        // piles; for example i = 9 gives "freePiles[1".
        for (int i = 0; i < 16; i++) {
            String key = i < 8 ? "mainPiles[" + i : i < 12 ? "freePiles[" + (i - 8) : "homePiles[" + (i - 12);
            List<String> cards = new ArrayList<>();
            // An empty pile "" splits to one empty string, which the isEmpty test skips. "* c9"
            // puts all the remaining cards below c9.
            for (String card : piles[i].trim().split(" +"))
                for (String name : card.equals("*") ? rest : Arrays.asList(card))
                    if (!name.isEmpty()) cards.add(i < 8 ? name + ":1" : name);
            sb.append(key).append("]:[").append(String.join(",", cards)).append("]; ");
        }
        return sb.toString();
    }

    private void load(String... piles) {
        continueGame(table(START, piles));
    }

    /**
     * The first n cards of a suit, ace first.
     */
    private static String suit(char suit, int n) {
        StringBuilder sb = new StringBuilder();
        // suit('h', 3) gives "ha h2 h3 " with a trailing space, which trim removes in table().
        for (int i = 0; i < n; i++) sb.append(suit).append(RANKS.charAt(i)).append(' ');
        return sb.toString();
    }

    private static String noTime(String save) {
        return save.replaceAll("time:\\d+", "");
    }

    private String text(String label) {
        return ((Label) actor(label)).getText().toString();
    }

    private boolean panelShown() {
        return actor("btnResume").getParent().getParent().isVisible();
    }

    private void assertFreshDeal() {
        HashSet<String> cards = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            String[] pile = pile("mainPiles[" + i + "]").split(",");
            // A fresh deal has four piles of 7 and four of 6, 52 in all; the set also proves that
            // no card repeats.
            assertEquals(i < 4 ? 7 : 6, pile.length);
            for (String card : pile) {
                assertTrue(card, card.endsWith(":1"));
                cards.add(card);
            }
        }
        assertEquals(52, cards.size());
        for (int i = 0; i < 4; i++) assertEquals(0, count("freePiles[" + i + "]") + count("homePiles[" + i + "]"));
        assertEquals(0, count("deckMain"));
    }

    @Test
    public void newGameFromTheMenuDealsAllCardsFaceUp() {
        // Index 1 is the second button of the FREECELL row, which MainMenu wires to HARD.
        startFromMenu("FREECELL", 1);
        assertTrue(game.getScreen() instanceof Freecell);
        assertTrue(save().startsWith("game:freecell; level:hard;"));
        assertFreshDeal();
    }

    @Test
    public void aCardGoesIntoAFreeCellAndOutAgainButNotOntoAnOccupiedCell() {
        // h5 fills empty free cell 0. d7 onto the occupied cell is refused, leaving moves at 1.
        // Then h5 goes from the cell onto s6 as the second move.
        load("s6", "h5", "d7", "* c9", "", "", "", "", "", "", "", "", "", "", "", "");
        drag("h5", "freeBack0");
        assertEquals("h5", pile("freePiles[0]"));
        assertEquals(0, count("mainPiles[1]"));
        drag("d7", "h5");
        assertEquals("h5", pile("freePiles[0]"));
        assertEquals("d7:1", pile("mainPiles[2]"));
        assertEquals(1, value("moves"));
        drag("h5", "s6");
        assertEquals("s6:1,h5:1", pile("mainPiles[0]"));
        assertEquals(0, count("freePiles[0]"));
        assertEquals(2, value("moves"));
    }

    @Test
    public void cardsGoHomeByDragAndByDoubleTapFromMainPilesAndFreeCells() {
        // ca sits in free cell 0. The double tap sends ca, c2 and c3 home, three more cards,
        // raising the score from 20 to 50 and the moves from 2 to 5.
        load("ha", "h2", "c3", "c2", "* s9", "", "", "", "ca", "", "", "", "", "", "", "");
        drag("ha", "homeBack0");
        assertEquals("ha", pile("homePiles[0]"));
        assertEquals(10, value("score"));
        drag("h2", "ha");
        assertEquals("ha,h2", pile("homePiles[0]"));
        assertEquals(20, value("score"));
        doubleTap();
        assertEquals("ca,c2,c3", pile("homePiles[1]"));
        assertEquals(0, count("freePiles[0]") + count("mainPiles[2]") + count("mainPiles[3]"));
        assertTrue(pile("mainPiles[4]").endsWith(",s9:1"));
        assertEquals(50, value("score"));
        assertEquals(5, value("moves"));
    }

    @Test
    public void aRunMovesOntoAMainPileWithinTheLimitOnly() {
        // one empty free cell and one empty main pile: 4 cards onto a card, 2 onto the empty pile
        load("s9", "dk h8 s7 h6", "hq c5 d4 s3", "hj d5 h4", "", "s6", "dq", "* sq",
                "hk", "sk", "dj", "", "", "", "", "");
        // c5 d4 s3 is three cards; refused, the pile stays as it was.
        drag("c5", "mainBack4");
        assertEquals("hq:1,c5:1,d4:1,s3:1", pile("mainPiles[2]"));
        // d5 and h4 are both red, so this drag is refused as well, and moves stays 0.
        drag("d5", "s6");
        assertEquals("hj:1,d5:1,h4:1", pile("mainPiles[3]"));
        assertEquals(0, value("moves"));
        // Three cards, h8 s7 h6, go onto s9. Then d4 s3, two cards, go onto the empty pile, giving
        // 2 moves.
        drag("h8", "s9");
        assertEquals("s9:1,h8:1,s7:1,h6:1", pile("mainPiles[0]"));
        drag("d4", "mainBack4");
        assertEquals("d4:1,s3:1", pile("mainPiles[4]"));
        assertEquals("hq:1,c5:1", pile("mainPiles[2]"));
        assertEquals(2, value("moves"));
    }

    @Test
    public void pauseShowsTheStatsResumeHelpAndUndo() {
        load("ha", "* s9", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        drag("ha", "homeBack0");
        click("pauseButton");
        assertTrue(panelShown());
        assertFalse(actor("pauseButton").isVisible());
        assertTrue(text("lbScore").endsWith(" 10"));
        assertTrue(text("lbMoves").endsWith(" 1"));
        assertTrue(text("lbTime").contains("sec"));
        click("btnHelp");
        Group root = stage().getRoot();
        // The help panel is taken as the stage root's last child, and its first child closes it.
        Actor help = root.getChild(root.getChildren().size - 1);
        assertTrue(help.isVisible());
        assertFalse(panelShown());
        click(((Group) help).getChild(0));
        assertFalse(help.isVisible());
        assertTrue(panelShown());
        // Undo takes ha back from home pile 0 and cancels its 10 points.
        click("btnUndo");
        assertEquals("ha:1", pile("mainPiles[0]"));
        assertEquals(0, count("homePiles[0]"));
        assertEquals(0, value("score"));
        click("btnResume");
        assertFalse(panelShown());
        assertTrue(actor("pauseButton").isVisible());
        drag("ha", "homeBack1");
        assertEquals("ha", pile("homePiles[1]"));
    }

    @Test
    public void saveAndExitThenContinueReopensTheSameGame() {
        // Loads a hard game at 42 seconds with 30 points and 3 moves.
        continueGame(table("level:hard; time:42; score:30; moves:3",
                "s9", "* h8", "", "", "", "", "", "", "d2", "", "", "", "ca", "", "", ""));
        click("pauseButton");
        String before = save();
        saveAndExit();
        assertTrue(game.getScreen() instanceof MainMenu);
        // Save and Exit writes the same text that save() gave and deletes the automatic save.
        assertEquals(before, Gdx.files.local("saved.txt").readString());
        assertFalse(Gdx.files.local("saved_auto.txt").exists());
        click("btnContinue");
        play(6);
        assertTrue(game.getScreen() instanceof Freecell);
        // The clock resumes from the saved 42 seconds instead of restarting.
        assertTrue(value("time") >= 42);
        assertEquals(noTime(before), noTime(save()));
    }

    @Test
    public void everyAcceptedDropIsSavedAndTheNextStartReopensIt() {
        load("s9", "h8", "*", "", "", "", "", "", "", "", "", "", "", "", "", "");
        drag("h8", "s9");
        String after = save();
        assertEquals(noTime(after), noTime(Gdx.files.local("saved_auto.txt").readString()));
        // A new game object follows SolitairesGame.create: an automatic save makes it reopen that
        // game instead of the menu.
        game = new SolitairesGame(null);
        game.create();
        play(6);
        assertTrue(game.getScreen() instanceof Freecell);
        assertEquals("s9:1,h8:1", pile("mainPiles[0]"));
        assertEquals(noTime(after), noTime(save()));
    }

    @Test
    public void fourFullHomePilesWinAndANewDealStarts() {
        // Home holds every card but the king of spades, which sits on the first main pile;
        // dropping it onto sq fills the last home pile.
        load("sk", "", "", "", "", "", "", "", "", "", "", "",
                suit('h', 13), suit('s', 12), suit('d', 13), suit('c', 13));
        drag("sk", "sq");
        assertEquals("Victory!", text("lbVictory"));
        assertTrue(actor("hk").getX() < 0);
        for (int i = 0; i < 4; i++) assertEquals(0, count("homePiles[" + i + "]"));
        // After 15 play steps the won game has been replaced by a new deal.
        play(15);
        assertFreshDeal();
    }

    @Test
    public void wrongMovesAreRefusedSentBackAndNotCounted() {
        String start = table(START, "s9", "d9", "h7", "h3", "h2", "cq", "c8", "* s8", "", "", "", "", "ha", "", "", "");
        continueGame(start);
        assertTrue(actor("s8").getY() >= 0); // the top of a long pile stays on screen
        drag("d9", "s9"); // same rank
        drag("h7", "s9"); // two ranks below
        drag("h3", "ha"); // not next in the suit
        drag("cq", "h2"); // higher rank
        drag("h2", "h3"); // same colour
        // Refused drops leave the save unchanged and write no automatic save.
        assertEquals(noTime(start), noTime(save()));
        assertFalse(Gdx.files.local("saved_auto.txt").exists());
        // Dropping onto its own pile is not a move, so moves stays 0.
        drag("h2", "mainBack4"); // back onto its own pile
        assertEquals(0, value("moves"));
        assertEquals("h2:1", pile("mainPiles[4]"));
    }

    @Test
    public void aWholePileMovesOnlyWithinTheLimitOfTheOtherPiles() {
        // no empty free cell: emptying the source pile gives no room for the move
        load("s9", "h8 c7", "d2", "d3", "d4", "d5", "d6", "* d7", "ck", "sk", "hk", "dk", "", "", "", "");
        // Moving h8 c7 would empty pile 1, yet the move is still refused.
        drag("h8", "s9");
        assertEquals("h8:1,c7:1", pile("mainPiles[1]"));
        assertEquals("s9:1", pile("mainPiles[0]"));
    }

    @Test
    public void aCardTakenBackFromHomeCostsFifteenAndUndoRestoresIt() {
        // ha and h2 are on home pile 0; taking h2 back onto s3 brings the score to -15.
        load("s3", "*", "", "", "", "", "", "", "", "", "", "", "ha h2", "", "", "");
        drag("h2", "s3");
        assertEquals("s3:1,h2:1", pile("mainPiles[0]"));
        assertEquals(-15, value("score"));
        click("pauseButton");
        click("btnUndo");
        assertEquals("ha,h2", pile("homePiles[0]"));
        assertEquals(0, value("score"));
    }
}
