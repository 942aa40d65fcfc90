package vlad.games.solitaires;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * A playing card on the stage: a face (picture) and a back (shirt). The face-up flag changes at
 * once when a turn is asked for; the drawn side follows it halfway through the turn.
 */
class Card extends Actor {

    private static final int RANK_KING = 12;

    private final char suit;
    private final int rankIndex;
    private Texture textureShirt;
    private Texture texturePicture;
    private boolean visiblePicture;
    private boolean drawPicture;

    /**
     * The name, set by the deck, tells a card apart; number is the copy's number in a game of
     * several decks (-1 for a single deck) and goes into that name.
     */
    Card(char suit, char rank, int suitIndex, int rankIndex, int number) {
        this.suit = suit;
        this.rankIndex = rankIndex;
    }

    void setTextureShirt(Texture texture) {
        textureShirt = texture;
    }

    void setTexturePicture(Texture texture) {
        texturePicture = texture;
        setSize(texture.getWidth(), texture.getHeight());
    }

    void setOriginCenter() {
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    boolean isVisiblePicture() {
        return visiblePicture;
    }

    void setVisiblePicture(boolean visible) {
        visiblePicture = visible;
        drawPicture = visible;
    }

    void showPicture(float duration) {
        turn(true, duration);
    }

    void hidePicture(float duration) {
        turn(false, duration);
    }

    private void turn(boolean picture, float duration) {
        visiblePicture = picture;
        addAction(Actions.sequence(
                Actions.scaleTo(0, 1, duration / 2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        drawPicture = visiblePicture;
                    }
                }),
                Actions.scaleTo(1, 1, duration / 2)));
    }

    /**
     * A stopped turn leaves the card flat on the side that its flag says.
     */
    @Override
    public void clearActions() {
        super.clearActions();
        setScaleX(1);
        drawPicture = visiblePicture;
    }

    Rectangle getRectBound() {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    int getRankIndex() {
        return rankIndex;
    }

    boolean isRed() {
        return suit == 'h' || suit == 'd';
    }

    boolean isBlack() {
        return suit == 's' || suit == 'c';
    }

    boolean isFirstInSequence() {
        return rankIndex == 0;
    }

    boolean isLastInSequence() {
        return rankIndex == RANK_KING;
    }

    /**
     * One rank below the other card, in the other colour.
     */
    boolean isPrevInvertSuit(Card card) {
        return isPrevRank(card) && isRed() != card.isRed();
    }

    boolean isPrevRank(Card card) {
        return rankIndex == card.rankIndex - 1;
    }

    /**
     * One rank above the other card, in the same suit.
     */
    boolean isNextEqualSuit(Card card) {
        return rankIndex == card.rankIndex + 1 && suit == card.suit;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Texture texture = drawPicture ? texturePicture : textureShirt;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation(), 0, 0, texture.getWidth(), texture.getHeight(), false, false);
    }
}
