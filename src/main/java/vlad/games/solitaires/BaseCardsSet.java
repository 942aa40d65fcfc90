package vlad.games.solitaires;

import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A set of cards: a deck or a pile. The list runs from the bottom card (index 0) to the top card;
 * the group holds the cards' actors and the pile's placeholders.
 */
abstract class BaseCardsSet {

    final ArrayList<Card> cards = new ArrayList<>();
    final Group group = new Group();

    /**
     * Lays the cards out, moving them over the given time.
     */
    protected abstract void reposition(float duration);

    public void push(Card card) {
        cards.add(card);
        group.addActor(card);
    }

    /**
     * @return the top card, or null when the set is empty
     */
    Card pop() {
        return cards.isEmpty() ? null : cards.remove(cards.size() - 1);
    }

    Card pop(int index) {
        return cards.remove(index);
    }

    /**
     * @return the card with that name, taken out of the set, or null when it is absent
     */
    Card pop(String name) {
        int index = find(name);
        return index == -1 ? null : cards.remove(index);
    }

    /**
     * @return the card at that index, or null out of range
     */
    Card peek(int index) {
        return index >= 0 && index < cards.size() ? cards.get(index) : null;
    }

    Card peekFirst() {
        return peek(0);
    }

    Card peekLast() {
        return peek(cards.size() - 1);
    }

    /**
     * @return the index of the card with that name, -1 when it is absent
     */
    int find(String name) {
        for (int i = 0; i < cards.size(); i++)
            if (cards.get(i).getName().equals(name)) return i;
        return -1;
    }

    int getSize() {
        return cards.size();
    }

    boolean isEmpty() {
        return cards.isEmpty();
    }

    Group getGroup() {
        return group;
    }

    int getZIndex() {
        return group.getZIndex();
    }

    void setZIndex(int index) {
        group.setZIndex(index);
    }

    void startAnimation(float duration) {
        reposition(duration);
    }

    void stopAnimation() {
        for (Card card : cards) card.clearActions();
    }

    /**
     * Moves every card to the target, taking them off the top, so their order turns over.
     */
    void moveAllTo(BaseCardsSet target) {
        while (!isEmpty()) target.push(pop());
    }

    /**
     * Moves every card to the target from the bottom up, keeping their order.
     */
    void moveAllFromBeginTo(BaseCardsSet target) {
        while (!isEmpty()) target.push(pop(0));
    }

    /**
     * Ranks rising from the bottom card.
     */
    void sort() {
        cards.sort(Comparator.comparingInt(Card::getRankIndex));
    }

    /**
     * Ranks falling from the bottom card.
     */
    void sortDesc() {
        cards.sort(Comparator.comparingInt(Card::getRankIndex).reversed());
    }

    /**
     * True when from the card to the top each card is one rank below the one under it.
     */
    boolean isRankSequenceFromCard(Card card) {
        for (int i = cards.indexOf(card); i < cards.size() - 1; i++)
            if (!cards.get(i + 1).isPrevRank(cards.get(i))) return false;
        return true;
    }

    /**
     * As isRankSequenceFromCard, and all in one suit.
     */
    boolean isEqualSuitSequenceFromCard(Card card) {
        for (int i = cards.indexOf(card); i < cards.size() - 1; i++)
            if (!cards.get(i).isNextEqualSuit(cards.get(i + 1))) return false;
        return true;
    }

    /**
     * @return "[name,name]"
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < cards.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(cards.get(i).getName());
        }
        return sb.append(']').toString();
    }

    /**
     * @return "[name:1,name:0]", 1 for a face-up card
     */
    String toSaveString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < cards.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(cards.get(i).getName()).append(':').append(cards.get(i).isVisiblePicture() ? 1 : 0);
        }
        return sb.append(']').toString();
    }
}
