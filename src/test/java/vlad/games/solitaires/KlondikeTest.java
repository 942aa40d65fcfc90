package vlad.games.solitaires;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KlondikeTest extends GdxTest {

    @Test
    public void newGameDealsFromTheMenuForEveryTypeAndLevel() {
        for (String type : new String[]{"KLONDIKE1", "KLONDIKE3"})
            for (int level = 0; level < 3; level++) {
                game.showMainMenu();
                startFromMenu(type, level);
                assertTrue(game.getScreen() instanceof Klondike);
                assertTrue(save().startsWith("game:" + type.toLowerCase() + "; level:" + new String[]{"easy", "medium", "hard"}[level]));
                assertEquals(24, count("deckMain"));
                for (int i = 0; i < 7; i++) {
                    String[] cards = pile("mainPiles[" + i + "]").split(",");
                    assertEquals(i + 1, cards.length);
                    for (int j = 0; j < cards.length; j++) {
                        assertEquals(j == i ? "1" : "0", cards[j].split(":")[1]);
                        // easy sorts each pile, ranks rising from the bottom
                        if (level == 0 && j > 0)
                            assertTrue("a23456789tjqk".indexOf(cards[j].charAt(1)) >= "a23456789tjqk".indexOf(cards[j - 1].charAt(1)));
                    }
                }
            }
    }
}
