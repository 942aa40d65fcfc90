/*
 * Lays out and animates one Freecell pile, which is a tableau column, a free cell, a home
 * foundation, the pile of cards being dragged, or the end-of-game heap. The constructor works out
 * the pile's screen spot from its TypePile and index, adds a faint placeholder image to the group,
 * and keeps a drop rectangle. indexOverlapByArea compares that rectangle against other piles to
 * pick a drop target. reposition repeats the same position math and sends each card there with
 * libGDX actions. Both places must use the same formulas, or cards will land off their
 * placeholders.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;

import vlad.games.vlibs.myui.MyUI;

//======================================================================
class FreecellPile extends BaseCardsSet {

    //---Constants
    private static final float  SCALE_FACTOR   = 0.8f;

    //---Private
    private final Color selectSequence = new Color(1, 1, 1, 1);
    /**
     * Tints used when game.isShowOrderedCards is on: full white marks linked cards and grey dims
     * the rest; face-up cards in FREE and HOME are always set to white.
     */
    private final Color defaultSequence = new Color(0.6f, 0.6f, 0.6f, 1);
    private final SolitairesGame game;
    private final int numpile;
    private final TypePile typePile;
    private final Skin skin;
    /**
     * Area used for drop tests; it stays null for MOVE, for unlisted types and for a MAIN pile
     * built with numpile -1.
     */
    private final Rectangle rectBound;

    //---Enum
    enum TypePile {MAIN, MOVE, HOME, HEAP, HEAP_ENDGAME, FREE}

    //---------------------------------------------------------
    FreecellPile(SolitairesGame game, TypePile typePile, int numpile) {

        Image place;
        float endX, endY, addX, top;

        this.game = game;
        this.numpile = numpile;
        this.typePile = typePile;
        skin = new Skin();

        // Only MAIN, FREE and HOME get a placeholder image; MOVE, HEAP and HEAP_ENDGAME add
        // nothing to the group.
        switch(typePile) {
            case MAIN: //--- 8 piles at top field
                // A numpile of -1 builds a MAIN pile with no placeholder and no bound.
                if (numpile != -1) {
                    addX = SolitairesGame.MARGINX;
                    endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT * 2.0f + SolitairesGame.MARGINY * 1.0f);
                    // The width left after the margins and all NUMPILES cards is split into seven
                    // equal gaps. With screen 1280, margin 20 and card width 100:
                    // (1280-20-800-20)/7 ≈ 62.86, so pile 3 starts at 20+300+188.57 ≈ 508.57.
                    endX = addX +
                                game.CARD_WIDTH * numpile + (numpile * ((SolitairesGame.SCREEN_WIDTH - addX - game.CARD_WIDTH * Freecell.NUMPILES - SolitairesGame.MARGINX) / 7.0f));

                    place = MyUI.createImage("place.png", skin);
                    place.setName("mainBack" + numpile);
                    place.setWidth(game.CARD_WIDTH);
                    place.setHeight(game.CARD_HEIGHT);
                    place.setPosition(endX, endY);
                    place.setColor(1.0f, 1.0f, 1.0f, 0.3f);
                    place.setZIndex(0);
                    group.addActor(place);
                    // The bound runs from y 0 up to the placeholder's top, so a drop anywhere down
                    // the column hits this pile.
                    rectBound = new Rectangle(endX, 0.0f, game.CARD_WIDTH,  endY + game.CARD_HEIGHT);
                }
                else
                    rectBound = null;
                break;

            case MOVE: //--- collections of cards on the move in this moment
                rectBound = null;
                break;

            case FREE: //--- 4 free cells at top field
                endX = game.CARD_WIDTH * 0.7f + SolitairesGame.MARGINX;
                endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT * SCALE_FACTOR + SolitairesGame.MARGINY * 2);
                // Free cells start 0.7 card widths past the margin and step right by one scaled
                // card plus 10 px. With card width 100 and margin 20, cell 2 is at 70+20+160+20 =
                // 270.
                endX += (game.CARD_WIDTH * SCALE_FACTOR * numpile) + (10 * numpile);

                place = MyUI.createImage("place.png", skin);
                place.setSize(game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR);
                place.setPosition(endX, endY);
                place.setZIndex(0);
                place.setColor(1.0f, 1.0f, 1.0f, 0.3f);
                place.setName("freeBack" + numpile);
                group.addActor(place);
                rectBound = new Rectangle(endX, endY, game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR);
                break;

            case HOME: //--- 4 piles at top field for four aces by every suit[♠♥♦♣]
                addX = SolitairesGame.MARGINX;
                endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT * SCALE_FACTOR + SolitairesGame.MARGINY * 2);
                // Home cells are right-aligned: the cells from numpile to the end, plus their 10
                // px gaps, are measured back from the right margin. With four cells and scaled
                // width 80, cell 3 sits at SCREEN_WIDTH-20-80 and cell 0 at SCREEN_WIDTH-20-350.
                endX = SolitairesGame.SCREEN_WIDTH - addX - ((Freecell.HOMEPILES - numpile) * game.CARD_WIDTH * SCALE_FACTOR + (Freecell.HOMEPILES - numpile - 1) * 10);

                place = MyUI.createImage(game.getLanguage() + "ace.png", skin);
                place.setPosition(endX, endY);
                place.setSize(game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR);
                place.setZIndex(0);
                place.setColor(1.0f, 1.0f, 1.0f, 0.3f);
                place.setName("homeBack" + numpile);
                group.addActor(place);
                rectBound = new Rectangle(endX, endY, game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR);
                break;

            default:
                rectBound = null;
        }
    }

    //---------------------------------------------------------
    void dispose() {

        // Releases the Skin given to MyUI.createImage when the placeholder was made.
        skin.dispose();
    }

    //---------------------------------------------------------
    Rectangle getRectBound() {

        return rectBound;
    }

    //---------------------------------------------------------
    int indexOverlapByArea(FreecellPile[] targetsPiles, int size) {

        int numOfOverlapPile;
        float currArea, maxArea;
        Rectangle tempRect;
        Rectangle currRect;

        // Gives the index among the first size targets whose bound overlaps the rectangle from
        // peekFirst().getRectBound() by the largest area, or -1 if none overlap. The caller's pile
        // must hold at least one card for peekFirst.
        tempRect = new Rectangle();
        maxArea = 0;
        numOfOverlapPile = -1;
        for (int i = 0; i < size; i++) {
            currRect = targetsPiles[i].getRectBound();
            if (Intersector.intersectRectangles(peekFirst().getRectBound(), currRect, tempRect)) {
                currArea = tempRect.width * tempRect.height;
                // Using <= means the later index wins when two areas tie.
                if (maxArea <= currArea) {
                    maxArea = currArea;
                    numOfOverlapPile = i;
                }
            }
        }

        return numOfOverlapPile;
    }

    //---------------------------------------------------------
    @Override
    public void push(Card card) {

        super.push(card);
    }

    //---------------------------------------------------------
    //---Re-position the cards in the pile
    @Override
    protected void reposition(float duration) {

        float timeTake, endX, endY, addX, addY;
        float currTimeDelay = 0;
        boolean isAnimateMultiColor;

        // Each case places the cards from index 0 up, giving card i Z-index i+1 (HEAP_ENDGAME
        // reverses this). Types without a case, MOVE and HEAP, are left where they are.
        switch(typePile) {
            case MAIN: //---Adjust position a card for each pile MAIN
                addX = SolitairesGame.MARGINX;
                endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT * 2.0f + SolitairesGame.MARGINY * 1.0f);
                endX = addX + (game.CARD_WIDTH * numpile) + (numpile * ((SolitairesGame.SCREEN_WIDTH - addX - game.CARD_WIDTH * Freecell.NUMPILES - SolitairesGame.MARGINX) / 7.0f));
                addY = game.CARD_HEIGHT * 0.3f;

                // A long column is squeezed to fit: the step becomes (endY - 0.85 card heights) /
                // count, so the top card stays on screen. With endY 640, card height 210 and 10
                // cards, the step is 46.2 instead of 63.
                if(cards.size() > 7) // If more than seven cards in pile MAIN then reduce distance between cards
                    addY = (endY - (game.CARD_HEIGHT * 0.85f)) / cards.size();
                // The move time grows by this step per card, so card i travels for
                // (i+1)·duration/size and the last card takes the whole duration. This makes a
                // cascade. With no cards the step is infinite, but the loop never runs.
                timeTake = duration / cards.size();

                for (int i = 0; i < cards.size(); i++) {
                    currTimeDelay += timeTake;
                    cards.get(i).setZIndex(i + 1);

                    // Face-up state is read before the flip below, so a card turned up in this
                    // pass is not tinted until a later reposition.
                    if (game.isShowOrderedCards && (i > 0 && cards.get(i).isVisiblePicture())) {
                        isAnimateMultiColor = cards.get(i).isPrevInvertSuit(cards.get(i - 1));
                        if (isAnimateMultiColor) {
                            cards.get(i).setColor(selectSequence);
                            cards.get(i - 1).setColor(selectSequence);
                        }
                        else {
                            // A broken link greys every face-up card up to i. After the loop, only
                            // the run of linked cards at the end of the column stays white.
                            for (int j = 0; j <= i; j++) {
                                if (cards.get(j).isVisiblePicture())
                                    cards.get(j).setColor(defaultSequence);
                            }
                        }
                    }

                    // Face-down cards are turned up as they are placed, so every card in a MAIN
                    // pile ends face-up.
                    if (!cards.get(i).isVisiblePicture())
                        cards.get(i).showPicture(0.15f);
                    // Size is set at once to full card size, because cards arriving from the
                    // smaller free or home cells need it back.
                    cards.get(i).addAction(Actions.sequence(
                            Actions.visible(true),
                            Actions.sizeTo(game.CARD_WIDTH, game.CARD_HEIGHT), Actions.moveTo(endX , endY, currTimeDelay, Interpolation.pow3)));
                    endY -= addY;
                }
                break;

            case FREE: //--- Cascade operation for cards in pile FREE
                endX = game.CARD_WIDTH * 0.7f + SolitairesGame.MARGINX;
                endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT * SCALE_FACTOR + SolitairesGame.MARGINY * 2);
                endX += (game.CARD_WIDTH * SCALE_FACTOR * numpile) + (10 * numpile);
                timeTake = duration / cards.size();

                for(int i = 0; i < cards.size(); i++) {
                    currTimeDelay += timeTake;
                    cards.get(i).setColor(selectSequence);
                    // Cards shrink to SCALE_FACTOR while they move, so a card from a column fits
                    // the smaller cell.
                    cards.get(i).addAction(Actions.parallel(
                            Actions.sizeTo( game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR, currTimeDelay, Interpolation.pow3),
                            Actions.moveTo(endX, endY, currTimeDelay, Interpolation.pow3)));
                    cards.get(i).setZIndex(i + 1);
                    // A 0.4 px step up and right for each card gives the stack a slight look of
                    // depth.
                    endX += 0.4f;
                    endY += 0.4f;
                }
                break;

            case HOME: //--- Cascade operation for cards in pile HOME
                addX = SolitairesGame.MARGINX;
                endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT * SCALE_FACTOR + SolitairesGame.MARGINY * 2);
                endX = SolitairesGame.SCREEN_WIDTH - addX - ((Freecell.HOMEPILES - numpile) * game.CARD_WIDTH * SCALE_FACTOR + (Freecell.HOMEPILES - numpile - 1) * 10);
                timeTake = duration / cards.size();

                for(int i = 0; i < cards.size(); i++) {
                    currTimeDelay += timeTake;
                    cards.get(i).setColor(selectSequence);
                    cards.get(i).addAction(Actions.parallel(
                            Actions.sizeTo(game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR, currTimeDelay, Interpolation.pow3),
                            Actions.moveTo(endX, endY, currTimeDelay, Interpolation.pow3)));
                    cards.get(i).setZIndex(i + 1);
                    endX += 0.4f;
                    endY += 0.4f;
                }
                break;

            case HEAP_ENDGAME: //--- Cascade operation for cards in pile HEAP_ENDGAME
                // The target lies below and left of the screen's origin, so the cards fly off
                // screen.
                endX = -game.CARD_WIDTH * 1.5f;
                endY = -game.CARD_HEIGHT * 1.3f;
                timeTake = duration / cards.size();
                // Z-indexes count down from size, so card 0 ends up on top of the heap.
                int zIndex = cards.size();

                for(int i = 0; i < cards.size(); i++) {
                    currTimeDelay += timeTake;
                    cards.get(i).setZIndex(zIndex);
                    zIndex--;
                    cards.get(i).addAction(Actions.sequence(
                            Actions.parallel(
                                Actions.sizeTo( game.CARD_WIDTH, game.CARD_HEIGHT, currTimeDelay, Interpolation.pow3),
                                Actions.moveTo(endX, endY, currTimeDelay, Interpolation.pow3),
                                Actions.rotateBy(180, currTimeDelay, Interpolation.pow3)),
                            Actions.rotateTo(0) ));
                    endX += 0.2f;
                }
                break;
        }
    }
}
//======================================================================
