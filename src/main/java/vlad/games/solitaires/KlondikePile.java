/*
 * Lays out and animates one pile of a Klondike table. The constructor draws a faint placeholder
 * image for MAIN and HOME piles and records the rectangle where cards may be dropped on it.
 * reposition(t) then sends every card in the inherited cards list to its spot with staggered
 * moveTo actions. Column x positions use the same formula in both places: card widths plus six
 * equal gaps across the screen. typePile picks the behaviour; MOVE and HEAP have no branch, so
 * they get no placeholder, no bound and no movement here.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import vlad.games.vlibs.myui.MyUI;

class KlondikePile extends BaseCardsSet {
    
    private final SolitairesGame game;
    private final Skin skin; 
    /**
     * For MAIN and HOME this is the column index. For DECK it is read in reposition as how many
     * top cards to fan out sideways.
     */
    private final int numpile;
    private final TypePile typePile;
    /**
     * Set once in the constructor. It stays null for every type except HOME and a MAIN pile whose
     * numpile is not -1.
     */
    private final Rectangle rectBound; 
    
    
    KlondikePile (SolitairesGame game, TypePile typePile, int numpile)  {
        
        this.game = game;
        this.numpile = numpile;  
        this.typePile = typePile;        
        this.skin = new Skin();
        
        Image image;
        float x, y; 
        float margin, width_main; 
        Rectangle rect = null; 
        
        switch (typePile)  {
            
            case MAIN:
                
                // A MAIN pile with numpile -1 gets no placeholder and leaves rectBound null.
                if (numpile != -1)  {             
                    
                    margin = SolitairesGame.MARGINX;
                    x = margin; 
                    // Top of the main row sits below the home row: two card heights and three
                    // vertical margins down from the screen top.
                    y = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT*2 - SolitairesGame.MARGINY*3;           
                    width_main = SolitairesGame.SCREEN_WIDTH - margin;
                    // The width left after NUMPILES cards and both side margins is split into six
                    // equal gaps. For example, with width 1000, margin 20 and 840 of cards, the
                    // gap is (980 - 840 - 20) / 6 = 20.
                    margin = width_main - game.CARD_WIDTH*Klondike.NUMPILES;
                    margin = margin - SolitairesGame.MARGINX;
                    margin = margin/6;
                    // Column numpile starts after numpile cards and gaps. With card width 120 and
                    // gap 20, column 2 lands at x = 20 + 240 + 40 = 300.
                    x = x + game.CARD_WIDTH*numpile + margin*numpile;
                    
                    image = MyUI.createImage(game.getLanguage()+"king.png", skin);                        
                    image.setName("mainBack"+numpile);
                    image.setWidth(game.CARD_WIDTH);
                    image.setHeight(game.CARD_HEIGHT);
                    image.setPosition(x, y);
                    // Alpha 0.3 keeps the placeholder faint. Z-index 0 keeps it under the cards,
                    // which reposition places from 1 upward.
                    image.setColor(1,1,1,0.3f);                    
                    image.setZIndex(0);
                    group.addActor(image);  

                    // Ограничение для установки на место основной кучи
                    rect = new Rectangle(x, 0, game.CARD_WIDTH, y + game.CARD_HEIGHT);                
                }
                
                break;
                
                
            case HOME:
                
                margin = SolitairesGame.MARGINX;
                x = margin;
                // The home row lies one card height and two margins below the top.
                y = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT - SolitairesGame.MARGINY*2;
                width_main = SolitairesGame.SCREEN_WIDTH - margin;    
                margin = width_main - game.CARD_WIDTH*Klondike.NUMPILES;
                margin = margin - SolitairesGame.MARGINX;
                margin = margin/6;
                // Home piles take columns numpile + 3 onward, so home pile 0 sits above main
                // column 3.
                x = x + game.CARD_WIDTH*(numpile+3) + margin*(numpile+3);               
                
                image = MyUI.createImage(game.getLanguage()+"ace.png", skin);
                image.setWidth(game.CARD_WIDTH);
                image.setHeight(game.CARD_HEIGHT);
                image.setPosition(x, y);   
                image.setZIndex(0); 
                image.setColor(1,1,1,0.3f);
                image.setName("homeBack"+numpile);
                group.addActor(image);
                
                // Ограничение для установки на место сброшенной после победы кучи
                rect = new Rectangle(x, y, game.CARD_WIDTH, game.CARD_HEIGHT);
                
                break;                   
        }
        
        rectBound = rect; 
    }
    
    
    /**
     * Frees the textures loaded into the placeholder skin; call this once the pile is no longer
     * shown.
     */
    void dispose()  {
        skin.dispose();
    }
    
    
    // Получение количества карт рубашкой вверх для регулировки расстояния между картами кучи при позиционировании
    int getCountShirts ()  {
        
        // Counts face-down cards anywhere in the pile, not only a leading run.
        int n = 0;
        for (int i = 0; i < cards.size(); i++) 
            if (!cards.get(i).isVisiblePicture())  {
                n++;
            }            

        return n;
    }
    
    
    /**
     * Only MAIN, HOME, DECK and HEAP_ENDGAME have layout code in this class.
     */
    enum TypePile  {
        MAIN, MOVE, HOME, DECK, HEAP, HEAP_ENDGAME
    }
    
    
    /**
     * Null for pile types that set no bound in the constructor.
     */
    Rectangle getRectBound() { return rectBound; }
    
    
    @Override
    public void push(Card card) { super.push(card); }
    
    
    @Override
    protected void reposition (float t)  {
        float x, y, width_main; 
        float margin = SolitairesGame.MARGINX;
        float time = 0, deltaTime = 0; 
        int count; 
        
        switch (typePile)  {
                
            case MAIN:   
                
                // Подправка коэффициента для высоких экранов
                float d = SolitairesGame.SCREEN_ASR; 
                // Aspect ratios of 1.8 or more become 1.7; lower values are kept as they are.
                d = d >= 1.8f ? 1.7f : d; 
                
                x = margin; 
                width_main = SolitairesGame.SCREEN_WIDTH - margin;                             
                y = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT*2 - SolitairesGame.MARGINY*3;                
                margin = width_main - game.CARD_WIDTH*Klondike.NUMPILES;
                margin = margin - SolitairesGame.MARGINX;
                margin = margin/6;
                x = x + game.CARD_WIDTH*numpile + margin*numpile;      
                
                // Определение параметров расстояния между картами колоды
                int count_shirts = getCountShirts();
                // count is the number of face-up cards.
                count = cards.size() - count_shirts; 
                // Face-down cards step 10 when more than 8 cards are face-up, otherwise 20.
                float deltaShirts = count > 8 ? 10 : 20;
                float delta; 
                // With more than 8 face-up cards, they share the height left above the bottom
                // after the face-down steps, scaled by d. For example, y = 600, 3 face-down and 10
                // face-up give (600 - 30) / 10 = 57, and 85.5 with d = 1.5. Otherwise the step is
                // a fixed 80.
                delta = count > 8 ? d*( (y - (count_shirts*deltaShirts))/count ) : 80;    
                deltaTime = t/cards.size();
                
                for (int i = 0; i < cards.size(); i++)  {
                    time = time + deltaTime;
                    // Z-index starts at 1 so the placeholder at 0 stays underneath.
                    cards.get(i).setZIndex(i+1);
                    cards.get(i).addAction(Actions.sequence(
                        Actions.visible(true),
                        Actions.moveTo(x, y, time, Interpolation.pow3)
                    ));
                    
                    // The step to the next card depends on whether this card is face-down.
                    if (!cards.get(i).isVisiblePicture())
                        y = y - deltaShirts; 
                    else 
                        y = y - delta; 
                }
                
                break;
                
                
            case HOME: 
                
                margin = SolitairesGame.MARGINX;
                x = margin;
                y = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT - SolitairesGame.MARGINY*2;
                width_main = SolitairesGame.SCREEN_WIDTH - margin;     
                margin = width_main - game.CARD_WIDTH*Klondike.NUMPILES;
                margin = margin - SolitairesGame.MARGINX;
                margin = margin/6;
                x = x + game.CARD_WIDTH*(numpile+3) + margin*(numpile+3);                
                deltaTime = t/cards.size();
                
                for (int i = 0; i < cards.size(); i++)  {
                    time = time + deltaTime; 
                    
                    cards.get(i).addAction(Actions.sequence(
                        Actions.visible(true),                            
                        Actions.moveTo(x, y, time, Interpolation.pow3)
                    ));
                    cards.get(i).setZIndex(i+1);
                    // A 0.4 shift per card makes the stack look thick while the cards still
                    // overlap almost fully.
                    x = x + 0.4f;
                    y = y + 0.4f;
                }
                
                break;
                
                
            case DECK:                
                
                // The deck row uses a fixed x of 1.8 card widths plus a margin, at the same height
                // as the home row.
                x = game.CARD_WIDTH*1.8f + margin;
                y = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT - SolitairesGame.MARGINY*2;                
                deltaTime = t/cards.size();
                float deltaX = game.CARD_WIDTH*0.3f;
                // Fan width is min(numpile, size).
                count = numpile > cards.size() ? cards.size() : numpile;
                // n counts down so the last count cards match i == size - 1 - n. With 10 cards and
                // count 3, i = 7, 8 and 9 match, which puts card 8 at +deltaX and card 9 at
                // +2·deltaX from card 7.
                int n = count - 1;
                
                for (int i = 0; i < cards.size(); i++)  {
                    time = time + deltaTime;
                    
                    if (!cards.get(i).isVisiblePicture())
                        cards.get(i).showPicture(0.15f);
                    
                    cards.get(i).addAction(Actions.sequence(
                        Actions.visible(true),
                        Actions.moveTo(x, y, time, Interpolation.pow3)
                    ));
                    cards.get(i).setZIndex(i+1);
                    
                    if (n >= 0 && i == cards.size() - 1 - n)  {
                        n--;
                        x = x + deltaX;
                    }
                    else 
                        x = x + 0.4f;
                    
                    y = y + 0.4f;
                }
                
                break;
                
                
            case HEAP_ENDGAME:
                
                // The negative coordinates put the target outside the left and bottom edges of the
                // stage.
                x = -game.CARD_WIDTH*1.5f;
                y = -game.CARD_HEIGHT*1.3f;
                deltaTime = t/cards.size();            
                float rotate = 180;
                // Z-indexes descend, so the first card in the list ends up on top.
                int zIndex = cards.size();
                
                for (int i = 0; i < cards.size(); i++)  {             
                    time = time + deltaTime;
                    cards.get(i).setZIndex(zIndex);
                    zIndex--;
                    // Each card spins half a turn while it flies out. rotateTo(0) then resets its
                    // rotation once it arrives.
                    cards.get(i).addAction(Actions.sequence(
                        Actions.parallel(
                            Actions.moveTo(x, y, time, Interpolation.pow3),
                            Actions.rotateBy(rotate, time, Interpolation.pow3)
                        ),
                        Actions.rotateTo(0)
                    ));
                    x = x + 0.2f;
                }
                
                break;
        }
    }
}
