package vlad.games.solitaires;

/**
 * A game that SavedGame writes and reads back.
 */
interface SavedGameInfo {

    String getSaveGameInfo();

    boolean loadGameInfo(String info);
}
