package vlad.games.solitaires;

import java.util.ArrayList;

/**
 * The moves of a game, newest last.
 */
class UndoObject {

    enum TypePlace {MAINPILES, HOMEPILES, DECKPILE, DECKMAIN, FREEPILES}

    private final ArrayList<UndoRecord> records = new ArrayList<>();

    void push(UndoRecord record) {
        records.add(record);
    }

    /**
     * @return the newest move, or null when there is none
     */
    UndoRecord pop() {
        return records.isEmpty() ? null : records.remove(records.size() - 1);
    }
}
