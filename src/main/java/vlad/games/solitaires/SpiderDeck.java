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
class SpiderDeck extends BaseCardsSet {

    //---Constants
    private static final float SCALE_FACTOR = 0.8f;
    private static final int RUNS = 8;

    //---Private
    private boolean firstShow;
    private final Skin skin;
    private final SolitairesGame game;
    private final String rankNames;
    private final String suitNames;

    //---------------------------------------------------------
    SpiderDeck(SolitairesGame game, int suits) {

        this.game = game;
        firstShow = true;
        rankNames = "a23456789tjqk"; // [a]ce,[2-9],[t]en, jack, queen, king
        // 1 suit: spades; 2 suits: spades and hearts; 4 suits: all of them
        suitNames = "shcd".substring(0, suits);
        skin = new Skin();
        initDeck();
    }

    //---------------------------------------------------------
    private void initDeck() {

        char suit;
        String pathFile;
        Texture textureBack;
        Card card;

        // cached the back cards texture
        textureBack = MyUI.createTexture("shirts/" + SolitairesGame.SHIRTS[game.shirtsIndex], skin);

        //---Create 104 cards: eight runs of 13 ranks, the runs shared out among the suits. The run's
        // number tells apart the copies of one card, so every card has a name of its own.
        for (int n = 0; n < RUNS; n++)
            for (int j = 0; j < rankNames.length(); j++) {
                suit = suitNames.charAt(n % suitNames.length());
                card = new Card(suit, rankNames.charAt(j), "shcd".indexOf(suit), j, n);
                card.setTextureShirt(textureBack);
                pathFile = "cards/" + SolitairesGame.CARDS[game.cardsIndex] + suit + rankNames.charAt(j) + ".png";
                if (!Gdx.files.internal(pathFile).exists())
                    pathFile = "cards/" + SolitairesGame.CARDS[game.cardsIndex] + game.getLanguage() + suit + rankNames.charAt(j) + ".png";
                // A face shared by several copies is loaded once.
                card.setTexturePicture(skin.has(pathFile, Texture.class) ? skin.get(pathFile, Texture.class) : MyUI.createTexture(pathFile, skin));
                card.setOriginCenter();
                card.setName("" + suit + rankNames.charAt(j) + n);
                card.setVisible(false);
                card.setVisiblePicture(false);
                game.CARD_WIDTH = (int) card.getWidth();
                game.CARD_HEIGHT = (int) card.getHeight();
                push(card);
            }
    }

    //---------------------------------------------------------
    void dispose() {

        skin.dispose();
    }

    //---------------------------------------------------------
    String getRankNames() {

        return rankNames;
    }

    //---------------------------------------------------------
    //---The deck lies as one stack where the deck pile stands
    @Override
    protected void reposition(float time) {

        float endX, endY, timeTake;
        float currTimeDelay = 0;

        endX = game.CARD_WIDTH * SCALE_FACTOR * 1.2f + SolitairesGame.MARGINX;
        endY = SolitairesGame.SCREEN_HEIGHT - game.CARD_HEIGHT * SCALE_FACTOR - SolitairesGame.MARGINY * 2;
        timeTake = time / cards.size();

        for (int i = 0; i < cards.size(); i++) {
            // On the first layout the cards come in from past the right screen edge.
            if (firstShow) {
                cards.get(i).setRotation(0);
                cards.get(i).setPosition(SolitairesGame.SCREEN_WIDTH + endX, endY);
            }

            currTimeDelay += timeTake;
            if (cards.get(i).isVisiblePicture())
                cards.get(i).hidePicture(0.15f);
            cards.get(i).addAction(Actions.sequence(
                    Actions.visible(true),
                    Actions.parallel(
                            Actions.sizeTo(game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR, currTimeDelay, Interpolation.pow3),
                            Actions.moveTo(endX, endY, currTimeDelay, Interpolation.pow3))));
            cards.get(i).setZIndex(i + 1);
            endX += 0.4f;
            endY += 0.4f;
        }
        firstShow = false;
    }

    //---------------------------------------------------------
    void shuffleEasy() {

        // Easy deals as normal; the easy game sorts its piles after the deal.
        shuffleMedium();
    }

    //---------------------------------------------------------
    void shuffleMedium() {

        for (int i = cards.size() - 1; i >= 1; i--)
            Collections.swap(cards, i, MathUtils.random(0, i));
    }
}
//**********************************************************************
