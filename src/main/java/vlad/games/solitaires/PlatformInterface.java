/*
 * Lists what the game needs from the host platform: language check, banner and interstitial ads,
 * quitting, debug email, and event reporting keyed by the EVENT_ names.
 */
package vlad.games.solitaires;

interface PlatformInterface {
	
    String EVENT_LEVEL = "A_game_level";
	String EVENT_LANG = "A_language";
	String EVENT_SETTINGS = "A_settings";
    String EVENT_GAMETYPE = "A_game_type";  
    String EVENT_ACTION = "A_action";
	
	boolean isEnglish();
	void showBanner();
	void hideBanner();
	void prepareBanner();
	void prepareInterstitial();	
	void showInterstitial();
	void quitApp();
	void sendDebugEmail(String subject);
	void sendEventQueue(String param, String value);
	
}
