/*
 * Builds the full deck for a Klondike game and keeps it as a stack in the top-left corner.
 * initDeck, run from the constructor, makes one Card for each suit in "shcd" and each rank in
 * rankNames. It loads each card's face and back textures into a Skin and records which index each
 * suit got. It also writes the card size into game.CARD_WIDTH and CARD_HEIGHT, which the pile
 * layout math reads. The shuffle methods reorder the cards list in place. reposition then animates
 * the stack into place, and on its first call the cards slide in from off the right edge.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Collections;

import vlad.games.vlibs.myui.MyUI;

//**********************************************************************
class KlondikeDeck extends BaseCardsSet {

    //---Private
    private boolean firstShow;
    private final Skin skin;
    private final SolitairesGame game;
    private final String rankNames;
    /**
     * Each suit's position in "shcd", which is also its suit index in Card: spades 0, hearts 1,
     * clubs 2, diamonds 3.
     */
    private int spadesIndex, heartsIndex, diamondsIndex, clubsIndex;

    //---------------------------------------------------------
    KlondikeDeck(SolitairesGame game) {

        this.game = game;
        firstShow = true;
        // Thirteen ranks; a card's rank index is its position in this string, which is why
        // shuffleMedium's tally arrays have 13 slots.
        rankNames = "a23456789tjqk"; // [a]ce,[2-9],[t]en, jack, queen, king
        skin = new Skin();
        initDeck();
    }

    //---------------------------------------------------------
    private void initDeck() {

        String pathFile;
        Texture textureBack;
        Card card;

        // cached the back cards texture
        pathFile = "shirts/" + SolitairesGame.SHIRTS[game.shirtsIndex];
        // One back texture, chosen by game.shirtsIndex, is shared by all 52 cards.
        textureBack = MyUI.createTexture(pathFile, skin);

        //---Create a deck of 52 cards [suit][rank]
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < rankNames.length(); j++) {
                // Cards are pushed suit by suit and rank by rank, so before any shuffle card n has
                // suit n/13 and rank n%13.
                switch ("shcd".charAt(i)) {
                    case 's':
                        spadesIndex = i;
                        break;
                    case 'c':
                        clubsIndex = i;
                        break;
                    case 'h':
                        heartsIndex = i;
                        break;
                    case 'd':
                        diamondsIndex = i;
                        break;
                }
                card = new Card("shcd".charAt(i), rankNames.charAt(j), i, j, -1);
                card.setTextureShirt(textureBack); // set shirt of cards
                pathFile = "cards/" + SolitairesGame.CARDS[game.cardsIndex] + "shcd".charAt(i) + rankNames.charAt(j) + ".png";
                // If the plain face image is missing, the name with game.getLanguage() before the
                // suit letter is used.
                if (!Gdx.files.internal(pathFile).exists())
                    pathFile = "cards/" + SolitairesGame.CARDS[game.cardsIndex] + game.getLanguage() + "shcd".charAt(i) + rankNames.charAt(j) + ".png";
                card.setTexturePicture(MyUI.createTexture(pathFile, skin));
                card.setOriginCenter();
                card.setName("" + "shcd".charAt(i) + rankNames.charAt(j));
                card.setVisible(false);
                card.setVisiblePicture(false);
                // Every card overwrites these, so the game's card size is that of the last card
                // loaded.
                game.CARD_WIDTH = (int) card.getWidth();
                game.CARD_HEIGHT = (int) card.getHeight();
                push(card);
            }
    }

    //---------------------------------------------------------
    void dispose() {

        // Releases the Skin that every face and back texture of this deck was created with.
        skin.dispose();
    }

    //---------------------------------------------------------
    int getClubsIndex() {

        return clubsIndex;
    }

    //---------------------------------------------------------
    int getDiamondsIndex() {

        return diamondsIndex;
    }

    //---------------------------------------------------------
    int getHeartsIndex() {

        return heartsIndex;
    }

    //---------------------------------------------------------
    String getRankNames() {

        return rankNames;
    }

    //---------------------------------------------------------
    int getSpadesIndex() {

        return spadesIndex;
    }

    //---------------------------------------------------------
    @Override
    protected void reposition(float time) {

        float endX, endY, timeTake;
        float currTimeDelay = 0;

        endX = game.CARD_WIDTH * 0.7f + SolitairesGame.MARGINX;
        endY = SolitairesGame.SCREEN_HEIGHT - (game.CARD_HEIGHT + SolitairesGame.MARGINY * 2.0f);
        // The move time grows for each card, as in the pile layouts, so the top card arrives last
        // after the full time. With no cards the step is infinite, but the loop never runs.
        timeTake = time / cards.size();

        for (int i = 0; i < cards.size(); i++) {
            // Only on the first call are cards reset to no rotation and set one screen width to
            // the right, so the deck slides in. Later calls start from where the cards already
            // are.
            if (firstShow) {
            	cards.get(i).setRotation(0);
            	cards.get(i).setPosition(SolitairesGame.SCREEN_WIDTH + endX, endY);
			}

            currTimeDelay += timeTake;
            // Any face-up card is turned face-down on its way back to the deck.
            if(cards.get(i).isVisiblePicture())
                cards.get(i).hidePicture(0.15f);
            cards.get(i).addAction(Actions.sequence(
                    Actions.visible(true), Actions.moveTo(endX, endY, currTimeDelay, Interpolation.pow3)));
            cards.get(i).setZIndex(i + 1);
            endX += 0.4f;
            endY += 0.4f;
        }
        firstShow = false;
    }

    //---------------------------------------------------------
    void shuffleEasy() {

        // Easy uses the same checked shuffle as medium.
        shuffleMedium();
    }

    //---------------------------------------------------------
    void shuffleHard() {

        // Repeats a Fisher–Yates shuffle 33 times; MathUtils.random(0, j) includes j, so a card
        // may stay in place.
        for(int i = 0; i < 33; i++)
            for(int j = cards.size() - 1; j >= 1; j--) {
                Collections.swap(cards, j, MathUtils.random(0, j));
            }
    }

    //---------------------------------------------------------
    void shuffleMedium() {

        int k;
        int[] red, black, allowBackFill, prohibitFace;
        boolean isParse;

        // Each try shuffles once with Fisher–Yates and then checks the result. k counts the cards
        // at the prohibitFace positions for which isFirstInSequence is true. The red and black
        // arrays count, by rank, the colours of the cards at the allowBackFill positions. Both
        // arrays hold 31 indexes and are rebuilt on each try, so the counts start from zero.
        do {
            allowBackFill = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 27, 30, 34, 39, 45};
            prohibitFace = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 28, 32, 36, 42, 47};

            red = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            black = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            k = cards.size();
            for (int i = k - 1; i >= 1; i--)
                Collections.swap(cards, i, MathUtils.random(0, i));

            isParse = true;
            k = 0;
            for (int i = 0; i < allowBackFill.length; i++)
                if(cards.get(prohibitFace[i]).isFirstInSequence())
                    k++;
            for (int i = 0; i < allowBackFill.length; i++) {
                if(cards.get(allowBackFill[i]).isRed())
                    red[cards.get(allowBackFill[i]).getRankIndex()]++;
                if(cards.get(allowBackFill[i]).isBlack())
                    black[cards.get(allowBackFill[i]).getRankIndex()]++;
            }
            // One rank with no red card, or with no black card, among those positions rejects the
            // shuffle.
            for (int i = 0; i < 13; i++) {
                if(red[i] < 1 || black[i] < 1) {
                    isParse = false;
                    break;
                }
            }
        } while (!isParse || k < 3); // every rank in red and black, and at least 3 sequence starts
    }
}
//**********************************************************************
