/*
 * Checks the main menu and the language choice in the headless game. One test shows that Continue
 * appears only once Save & Exit has written a save and that it reopens that Spider game. The other
 * shows that the platform object, not the JVM's default locale, picks the texts, and that Exit
 * goes to the platform's quit call.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class SolitairesGameTest extends GdxTest {

    @Test
    public void theMenuOffersContinueOnlyWhileASaveExists() {
        assertTrue(game.getScreen() instanceof MainMenu);
        // startGame has deleted both save files, so the menu builds no Continue button.
        assertTrue(stage().getRoot().findActor("btnContinue") == null);
        startFromMenu("SPIDER2", 1);
        click("pauseButton");
        click("btnSaveExit");
        assertTrue(game.getScreen() instanceof MainMenu);
        click("btnContinue");
        play(6);
        assertTrue(game.getScreen() instanceof Spider);
        // Level index 1 from the menu is written as "normal" for Spider.
        assertTrue(save().startsWith("game:spider2; level:normal;"));
    }

    @Test
    public void theTextsFollowThePlatformsLanguageAndExitQuits() {
        // English stays English on a machine whose own language is Russian.
        Locale system = Locale.getDefault();
        Locale.setDefault(new Locale("ru"));
        try {
            // With no platform object the game stays English whatever the default locale is.
            game = new SolitairesGame(null);
            game.create();
            assertEquals("Exit", exitText());
        } finally {
            // Restores the default locale even when the assertion fails, so later tests are
            // unaffected.
            Locale.setDefault(system);
        }
        PlatformInterface platform = mock(PlatformInterface.class);
        when(platform.isEnglish()).thenReturn(false);
        game = new SolitairesGame(platform);
        game.create();
        // A platform that reports non-English switches the texts to the "ru/" language prefix.
        assertEquals("ru/", game.getLanguage());
        assertEquals("Выход", exitText());
        click("btnExit");
        verify(platform).quitApp();
    }

    private String exitText() {
        return ((TextButton) actor("btnExit")).getText().toString();
    }
}
