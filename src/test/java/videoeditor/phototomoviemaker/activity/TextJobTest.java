/*
 * Checks how the editor adds and handles text stickers. addText opens the text screen from the
 * editor's own request, types and confirms there, and passes the result code back. The rendered
 * text is read from the static txt.textBitmap, and edit state is judged from a sticker's drawn
 * pixels rather than from its fields. All touches go to the main frame, whose first two children
 * exist before any sticker, so stickers start at index 2.
 */
package videoeditor.phototomoviemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.StickerView;
import videoeditor.phototomoviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class TextJobTest {

    private OneImageEditAct editor;
    private ViewGroup frame;

    @Before
    public void openEditor() throws Exception {
        editor = Editor.open(Editor.image(200, 150, Color.BLUE));
        frame = editor.findViewById(R.id.mainFrame);
    }

    /** Taps Text, types the text on the text screen, taps its Done and hands its result back. */
    private int addText(String text) {
        Editor.click(editor.findViewById(R.id.llText));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(114, started.requestCode);
        // The text screen is built from the intent the editor started, so it gets whatever extras
        // the editor put there.
        txt textScreen = Robolectric.buildActivity(txt.class, started.intent).setup().get();
        ((EditText) textScreen.findViewById(R.id.et_text)).setText(text);
        Editor.click(textScreen.findViewById(R.id.btn_done));
        assertTrue(textScreen.isFinishing());
        int resultCode = shadowOf(textScreen).getResultCode();
        // No data Intent is passed back, and the tests compare the sticker against txt.textBitmap.
        shadowOf(editor).receiveResult(started.intent, resultCode, null);
        Editor.idle();
        return resultCode;
    }

    /** Whether the sticker shows its delete control, which it draws only in edit state. */
    private static boolean inEdit(View sticker) {
        Bitmap drawn = Editor.draw(sticker);
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // One pixel of this exact opaque colour counts as the delete control; every other
                // pixel is ignored.
                if (drawn.getPixel(x, y) == 0xFFE53935) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typedTextBecomesAStickerInEditState() {
        assertEquals(Activity.RESULT_OK, addText("Hello"));

        assertEquals(3, frame.getChildCount());
        StickerView sticker = (StickerView) frame.getChildAt(2);
        // The sticker spans the frame, so the centring offsets below use the frame size of 200 by
        // 150.
        assertEquals(frame.getWidth(), sticker.getWidth());
        assertTrue(inEdit(sticker));

        // A tap beside the text leaves edit state; the sticker then shows just the text, centred.
        Editor.touch(frame, MotionEvent.ACTION_DOWN, 2, 2);
        assertFalse(inEdit(sticker));
        Bitmap text = txt.textBitmap;
        // The text is centred: for a text bitmap 60 pixels wide, left is (200 - 60) / 2 = 70.
        int left = (200 - text.getWidth()) / 2, top = (150 - text.getHeight()) / 2;
        assertTrue(Bitmap.createBitmap(Editor.draw(sticker), left, top, text.getWidth(), text.getHeight()).sameAs(text));
    }

    @Test
    public void textScreenRendersJustTheTextAndEmptyTextAddsNothing() {
        addText("Hi");
        Bitmap shortText = txt.textBitmap;
        addText("Hello world");
        // The text bitmap is sized to its text, so a longer string makes it wider but not taller.
        assertTrue(txt.textBitmap.getWidth() > shortText.getWidth());
        assertEquals(shortText.getHeight(), txt.textBitmap.getHeight());

        // Empty text cancels, and the frame keeps its two base children and the two stickers.
        assertEquals(Activity.RESULT_CANCELED, addText(""));
        assertEquals(4, frame.getChildCount());
    }

    @Test
    public void touchesEditMoveAndDeleteStickersAndMissesLeaveEditState() {
        addText("Hello");
        addText("Hello");
        View first = frame.getChildAt(2), second = frame.getChildAt(3);
        int left = (200 - txt.textBitmap.getWidth()) / 2, top = (150 - txt.textBitmap.getHeight()) / 2;

        // Drags the second sticker 60 pixels right, so the first one's left end lies uncovered.
        assertTrue(Editor.touch(frame, MotionEvent.ACTION_DOWN, 100, 75));
        Editor.touch(frame, MotionEvent.ACTION_MOVE, 160, 75);
        Editor.touch(frame, MotionEvent.ACTION_UP, 160, 75);
        // left + 5 lies inside the first sticker's text but, after the move, outside the second's,
        // so this tap selects the first and the second leaves edit state.
        assertTrue(Editor.touch(frame, MotionEvent.ACTION_DOWN, left + 5, 75));
        Editor.touch(frame, MotionEvent.ACTION_UP, left + 5, 75);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        // A touch on no text is not consumed, and it clears edit state.
        assertFalse(Editor.touch(frame, MotionEvent.ACTION_DOWN, 2, 2));
        assertFalse(inEdit(first));

        Editor.touch(frame, MotionEvent.ACTION_DOWN, left + 5, 75);
        Editor.touch(frame, MotionEvent.ACTION_UP, left + 5, 75);
        // With the first sticker in edit state again, a down at its text's top-left corner removes
        // it, and the second sticker moves to index 2.
        assertTrue(Editor.touch(frame, MotionEvent.ACTION_DOWN, left, top));
        assertEquals(3, frame.getChildCount());
        assertSame(second, frame.getChildAt(2));
    }
}
