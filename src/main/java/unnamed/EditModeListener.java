/*
 * The callback contract for leaving sticker edit state; each implementer decides which stickers
 * that covers.
 */
package unnamed;

/**
 * Takes the editor's stickers out of edit state.
 */
public interface EditModeListener {
    void exitEditMode();
}
