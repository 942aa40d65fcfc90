package vlad.games.solitaires;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class SolitairesGameTest extends GdxTest {

    @Test
    public void theMenuOffersContinueOnlyWhileASaveExists() {
        assertTrue(game.getScreen() instanceof MainMenu);
        assertTrue(stage().getRoot().findActor("btnContinue") == null);
        startFromMenu("SPIDER2", 1);
        click("pauseButton");
        click("btnSaveExit");
        assertTrue(game.getScreen() instanceof MainMenu);
        click("btnContinue");
        play(6);
        assertTrue(game.getScreen() instanceof Spider);
        assertTrue(save().startsWith("game:spider2; level:normal;"));
    }

    @Test
    public void aPlatformThatIsNotEnglishGivesTheRussianTextsAndExitQuits() {
        PlatformInterface platform = mock(PlatformInterface.class);
        when(platform.isEnglish()).thenReturn(false);
        game = new SolitairesGame(platform);
        game.create();
        assertEquals("ru/", game.getLanguage());
        assertEquals("Выход", ((TextButton) actor("btnExit")).getText().toString());
        for (String type : new String[]{"KLONDIKE3", "SPIDER4", "FREECELL"}) {
            game.showMainMenu();
            startFromMenu(type, 0);
            click("pauseButton");
            assertFalse(((Label) actor("lbLevel")).getText().toString().contains("easy"));
            click("btnSaveExit");
            play(1);
        }
        verify(platform).sendEventQueue("A_action", "Freecell:btnSaveExit");
        // the platform shows the menu once its ad closes
        verify(platform, times(3)).showInterstitial();
        game.showMainMenu();
        click("btnExit");
        verify(platform).quitApp();
    }
}
