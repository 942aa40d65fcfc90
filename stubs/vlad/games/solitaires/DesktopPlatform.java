package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;

import java.util.Locale;

/**
 * STAND-IN for the phone's ad and analytics services (banners, interstitial ads, analytics
 * events, debug e-mail), which the desktop does not have. Each request is printed on a line of its
 * own; the language follows the system's locale.
 */
class DesktopPlatform implements PlatformInterface {

    @Override
    public boolean isEnglish() {
        return !Locale.getDefault().getLanguage().equals("ru");
    }

    @Override
    public void showBanner() {
        System.out.println("platform: showBanner");
    }

    @Override
    public void hideBanner() {
        System.out.println("platform: hideBanner");
    }

    @Override
    public void prepareBanner() {
        System.out.println("platform: prepareBanner");
    }

    @Override
    public void prepareInterstitial() {
        System.out.println("platform: prepareInterstitial");
    }

    /**
     * As on the phone when the ad closes, the main menu shows afterwards.
     */
    @Override
    public void showInterstitial() {
        System.out.println("platform: showInterstitial");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ((SolitairesGame) Gdx.app.getApplicationListener()).showMainMenu();
            }
        });
    }

    @Override
    public void quitApp() {
        System.out.println("platform: quitApp");
        Gdx.app.exit();
    }

    @Override
    public void sendDebugEmail(String subject) {
        System.out.println("platform: sendDebugEmail " + subject);
    }

    @Override
    public void sendEventQueue(String param, String value) {
        System.out.println("platform: event " + param + " = " + value);
    }
}
