package vlad.games.solitaires;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.mockito.invocation.Invocation;
import org.mockito.stubbing.Answer;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.when;

/**
 * Plays the game headless: libGDX's headless backend with a mocked GL, the test's thread standing
 * for the game's thread. Input goes to the stage first and then to the screen, as the screens'
 * input multiplexers send it; positions are the stage's (1920 x 1080).
 */
public abstract class GdxTest {

    private static final float FRAME = 0.05f;
    SolitairesGame game;

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app != null) return;
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        Answer<Void> success = invocation -> {
            invocation.getArgument(2, IntBuffer.class).put(0, 1);
            return null;
        };
        doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
        new HeadlessApplication(new ApplicationAdapter() {
        });
        // A window of the world's size.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return SolitairesGame.SCREEN_WIDTH;
            }

            @Override
            public int getHeight() {
                return SolitairesGame.SCREEN_HEIGHT;
            }
        };
    }

    /**
     * Starts the game as the launcher does, with no saves.
     */
    @Before
    public void startGame() {
        Gdx.files.local("saved.txt").delete();
        Gdx.files.local("saved_auto.txt").delete();
        game = new SolitairesGame(null);
        game.create();
    }

    /**
     * Runs the current screen for the given time.
     */
    void play(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) game.getScreen().render(FRAME);
    }

    Stage stage() {
        try {
            Field field = game.getScreen().getClass().getDeclaredField("stageMain");
            field.setAccessible(true);
            return (Stage) field.get(game.getScreen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Actor actor(String name) {
        Actor actor = stage().getRoot().findActor(name);
        if (actor == null) throw new AssertionError("no actor " + name);
        return actor;
    }

    /**
     * The point near the top of the actor, which stays uncovered in a pile.
     */
    private Vector2 grip(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() - 10));
    }

    private boolean touch(int kind, Vector2 point) {
        int x = (int) point.x;
        int y = SolitairesGame.SCREEN_HEIGHT - (int) point.y;
        Object[] processors = {stage(), game.getScreen()};
        for (Object processor : processors) {
            if (!(processor instanceof InputProcessor)) continue;
            InputProcessor input = (InputProcessor) processor;
            if (kind == 0 ? input.touchDown(x, y, 0, 0) : kind == 1 ? input.touchDragged(x, y, 0) : input.touchUp(x, y, 0, 0))
                return true;
        }
        return false;
    }

    private void press(Actor actor) {
        play(FRAME); // lays the widgets out
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        touch(0, point);
        touch(2, point);
    }

    void click(Actor actor) {
        press(actor);
        play(1);
    }

    void click(String name) {
        click(actor(name));
    }

    /**
     * Presses Save & Exit in the open pause panel. The frame that saves and disposes the game
     * draws nothing with the released shader after that.
     */
    void saveAndExit() {
        press(actor("btnSaveExit"));
        clearInvocations(Gdx.gl);
        game.getScreen().render(FRAME);
        boolean released = false;
        for (Invocation call : mockingDetails(Gdx.gl).getInvocations()) {
            String name = call.getMethod().getName();
            if (name.equals("glDeleteProgram")) released = true;
            if (released && name.equals("glUseProgram") && (Integer) call.getArgument(0) != 0)
                throw new AssertionError("drawn after dispose");
        }
        play(1);
    }

    /**
     * Drags the actor (with what lies on it) onto the target actor and lets the cards settle.
     */
    void drag(String name, String target) {
        Vector2 from = grip(actor(name));
        Vector2 to = grip(actor(target));
        touch(0, from);
        touch(1, from.cpy().lerp(to, 0.5f));
        play(0.1f);
        touch(1, to);
        play(0.1f);
        touch(2, to);
        play(2);
    }

    /**
     * Double tap, which the gesture detector reports to the screen.
     */
    void doubleTap() {
        ((com.badlogic.gdx.input.GestureDetector.GestureListener) game.getScreen()).tap(5, 5, 2, 0);
        play(3);
    }

    /**
     * Clicks the menu's button for the game and level (0 for the first level).
     */
    void startFromMenu(String gameKey, int level) {
        Actor label = actor(gameKey);
        Group row = label.getParent();
        click(row.getChildren().get(row.getChildren().indexOf(label, true) + 1 + level));
        play(10);
    }

    /**
     * Opens a saved game through the menu's Continue.
     */
    void continueGame(String saveText) {
        Gdx.files.local("saved.txt").writeString(saveText, false);
        game.recreateMainMenu();
        game.showMainMenu();
        click("btnContinue");
        play(6);
    }

    String save() {
        return ((SavedGameInfo) game.getScreen()).getSaveGameInfo();
    }

    /**
     * The cards of one entry of the save, e.g. pile("mainPiles[0]") gives "h5:0,s9:1".
     */
    String pile(String key) {
        Matcher matcher = Pattern.compile(Pattern.quote(key) + ":\\[(.*?)\\]").matcher(save());
        if (!matcher.find()) throw new AssertionError("no " + key + " in " + save());
        return matcher.group(1);
    }

    int count(String key) {
        return pile(key).isEmpty() ? 0 : pile(key).split(",").length;
    }

    int value(String key) {
        Matcher matcher = Pattern.compile(key + ":(-?\\d+);").matcher(save());
        if (!matcher.find()) throw new AssertionError("no " + key);
        return Integer.parseInt(matcher.group(1));
    }
}
