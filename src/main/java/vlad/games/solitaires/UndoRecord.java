package vlad.games.solitaires;

/**
 * One move: numcards cards went from pile source of sourceType to pile target of targetType;
 * visibilityOld tells whether the card left on top of the source was face up.
 */
class UndoRecord {

    final int source;
    final int target;
    final int numcards;
    final UndoObject.TypePlace sourceType;
    final UndoObject.TypePlace targetType;
    final boolean visibilityOld;

    UndoRecord(int source, int target, int numcards, UndoObject.TypePlace sourceType,
               UndoObject.TypePlace targetType, boolean visibilityOld) {
        this.source = source;
        this.target = target;
        this.numcards = numcards;
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.visibilityOld = visibilityOld;
    }
}
