/*
 * Starts the game in a 1280 by 720 desktop window titled "Solitaires", passing the game a
 * DesktopPlatform instance.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Opens the game in a window on the desktop.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Solitaires");
        config.setWindowedMode(1280, 720);
        // The Lwjgl3Application constructor runs the game loop and returns only once the window
        // closes.
        new Lwjgl3Application(new SolitairesGame(new DesktopPlatform()), config);
    }
}
