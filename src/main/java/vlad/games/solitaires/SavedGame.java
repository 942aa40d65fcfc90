/*
 * Stores a game as text in one of two local files, a manual save and an auto save, picked by the
 * auto flag in each method. The static methods read only the "game:<type>;" tag to check for,
 * describe or resume a save, and resuming builds the matching screen in a CONTINUE mode. The
 * instance methods hand the content to the SavedGameInfo parent: it produces the text on save and
 * parses it on load. A successful manual save also deletes the auto save.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vlad.games.vlibs.myui.DebugGdx;

public class SavedGame {
    
    private static final String SAVED_GAME = "saved.txt"; 
    private static final String SAVED_AUTO = "saved_auto.txt"; 
    private static final String TAG = "__DEBUG__ SavedGame";
    private final DebugGdx debug = new DebugGdx(false, TAG, true);
    /**
     * Supplies the text to write and parses the text read back.
     */
    private final SavedGameInfo parent;
      
    
    SavedGame (SavedGameInfo parent)  {        
        this.parent = parent;  
    }
    
    
    // Проверка на наличие сохраненного пасьянса
    static boolean checkSavedGame ()  {            
        return Gdx.files.local(SAVED_GAME).exists();
    }       
    
    
    static boolean checkSavedGame (boolean auto)  {
        return auto ? checkSavedGameAuto() : checkSavedGame();
    }
    
    
    static boolean checkSavedGameAuto ()  { 
        return Gdx.files.local(SAVED_AUTO).exists();
    } 
    
        
    // Запуск последней сохраненной игры
    static boolean continueLastGame (SolitairesGame game, boolean auto)  {
        
        // Returns false without reading when the chosen file does not exist.
        if (!checkSavedGame(auto)) return false; 
        
        String fileSave = auto ? SAVED_AUTO : SAVED_GAME;
        String str = Gdx.files.local(fileSave).readString();            
        // The non-greedy group stops at the first ';'. find() uses only the first tag in the file.
        String pattern = "game:(.*?);";     
        
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);

        if (m.find())  {
            
            String gameType = m.group(1);
            Screen screen = null; 
            
            switch (gameType)  {
                // All three spider tags open the same screen; the variant itself is not passed to
                // the constructor here.
                case "spider1": case "spider2": case "spider4":
                    screen = new Spider(game, auto ? 
                                              Spider.GameType.CONTINUE_AUTO : Spider.GameType.CONTINUE, 
                                              Spider.GameLevel.EASY);                        
                break;
                case "klondike1": case "klondike3":
                    screen = new Klondike(game, auto ? 
                                                Klondike.GameType.CONTINUE_AUTO : Klondike.GameType.CONTINUE, 
                                                Klondike.GameLevel.EASY);                    
                break;
                case "freecell": 
                    screen = new Freecell(game, auto ? 
                                                Freecell.GameType.CONTINUE_AUTO : Freecell.GameType.CONTINUE, 
                                                Freecell.GameLevel.EASY);                    
                break;                    
                default:
                    return true;
            }
            game.setScreen(screen);
        }
        else return false; 
        
        return true; 
    }
    
    
    // Возвращает спец строку о сохраненной игре
    static String loadGameType (boolean auto)  {
        
        // Returns null when the file is absent, has no tag, or has a tag not listed below.
        if (!checkSavedGame(auto)) return null; 
        
        String fileSave = auto ? SAVED_AUTO : SAVED_GAME;
        String str = Gdx.files.local(fileSave).readString();        
        String pattern = "game:(.*?);";     
        
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);

        if (m.find())  {
            
            String gameType = m.group(1);
            
            switch (gameType)  {
                // Maps each stored tag to the name of its game-type constant.
                case "spider1": return Spider.GameType.SPIDER1.toString();     
                case "spider2": return Spider.GameType.SPIDER2.toString();     
                case "spider4": return Spider.GameType.SPIDER4.toString();     
                case "klondike1": return Klondike.GameType.KLONDIKE1.toString();     
                case "klondike3": return Klondike.GameType.KLONDIKE3.toString();     
                case "freecell": return Freecell.GameType.FREECELL.toString();   
            }
        }
        
        return null;
    }
    
    
    void deleteAutoSave ()  {   
        // Any exception from the delete is logged and swallowed, so callers see no failure.
        try {
            Gdx.files.local(SAVED_AUTO).delete();
        }
        catch (Exception e)  { 
            debug.write("deleteAutoSave(), Exception:%s", e.toString());
        }
    }   
    
    
    /**
     * Reads without an existence check, and libGDX readString throws on a missing file, so call
     * checkSavedGame first. The result is whatever the parent's parser reports.
     */
    boolean loadGame (boolean auto)  {
        
        String fileSave = auto ? SAVED_AUTO : SAVED_GAME;
        String str = Gdx.files.local(fileSave).readString();        
        return parent.loadGameInfo(str);        
    }
    
    
    boolean saveGame (boolean auto)  {        
        
        debug.write("saveGame(), сохранение данных в файл..., auto:%s", auto); 
        
        FileHandle f = Gdx.files.local(auto ? SAVED_AUTO : SAVED_GAME);
        
        try {
            // Passing false overwrites the file instead of appending. On an exception the method
            // returns false and leaves the auto save in place.
            f.writeString(parent.getSaveGameInfo(), false);
        }
        catch (Exception e)  {             
            debug.write("saveGame(), auto:%s, Exception:%s", auto, e.toString());
            return false;
        }
        
        // Once a manual save succeeds, the auto save is removed so only the manual save remains.
        if (!auto) deleteAutoSave(); 
        return true; 
    }   
}
