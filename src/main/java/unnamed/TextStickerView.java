/*
 * Adds nothing to StickerView; its separate type is the only thing that sets it apart.
 */
package unnamed;

import android.content.Context;

/**
 * A sticker that holds rendered text; it behaves as any StickerView.
 */
public class TextStickerView extends StickerView {

    public TextStickerView(Context context) {
        super(context);
    }
}
