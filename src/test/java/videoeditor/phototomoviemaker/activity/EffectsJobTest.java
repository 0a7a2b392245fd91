/*
 * Tests the effect strip: tapping a thumbnail in the horizontal list highlights it and applies its
 * colour matrix to both the main image and the crop image. tap and drag send raw touch sequences
 * at y 40, so they go through the list's gesture detector. The second test scrolls to each end of
 * the list before tapping, to reach the items there.
 */
package videoeditor.phototomoviemaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.phototomoviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class EffectsJobTest {

    private static void tap(View list, float x) {
        // The test takes y 40 to lie inside the list's height.
        Editor.touch(list, MotionEvent.ACTION_DOWN, x, 40);
        Editor.touch(list, MotionEvent.ACTION_UP, x, 40);
    }

    private static void drag(View list, float fromX, float toX) {
        Editor.touch(list, MotionEvent.ACTION_DOWN, fromX, 40);
        // One move covers the whole distance, so a single drag scrolls at most the list's width
        // minus 20.
        Editor.touch(list, MotionEvent.ACTION_MOVE, toX, 40);
        Editor.touch(list, MotionEvent.ACTION_UP, toX, 40);
    }

    private static float[] matrixOf(ImageView view) {
        // Needs a ColorMatrixColorFilter on the view; with no filter set, the call fails.
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void tappedThumbnailIsHighlightedAndItsEffectShows() throws Exception {
        OneImageEditAct editor = Editor.open(Editor.image(40, 30, Color.rgb(200, 100, 50)));
        ViewGroup list = editor.findViewById(R.id.hlv_effect);
        Editor.click(editor.findViewById(R.id.llEffect));
        assertEquals(View.VISIBLE, list.getVisibility());

        // The fourth thumbnail is the negative.
        View fourth = list.getChildAt(3);
        // Taps the centre of the fourth child. Nothing has scrolled yet, so view and content
        // coordinates are the same.
        tap(list, (fourth.getLeft() + fourth.getRight()) / 2f);

        assertEquals(editor.getColor(R.color.buttonbackground),
                ((ColorDrawable) list.getChildAt(3).getBackground()).getColor());
        ImageView image = editor.findViewById(R.id.ivMainImage);
        // The negative maps (200, 100, 50) to (255-200, 255-100, 255-50) = (55, 155, 205).
        assertEquals(Color.rgb(55, 155, 205), Editor.draw(image).getPixel(20, 15));
        // Both views carry the same matrix, so the crop screen shows the effect as well.
        assertArrayEquals(matrixOf(image), matrixOf((ImageView) editor.findViewById(R.id.cropImageView)), 0);

        // A second click on the effect tool hides the list.
        Editor.click(editor.findViewById(R.id.llEffect));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void dragReachesTheLastThumbnailAndTheFirstEffectClearsTheFilter() throws Exception {
        OneImageEditAct editor = Editor.open(Editor.image(40, 30, Color.rgb(200, 100, 50)));
        ViewGroup list = editor.findViewById(R.id.hlv_effect);
        Editor.click(editor.findViewById(R.id.llEffect));
        ImageView image = editor.findViewById(R.id.ivMainImage);

        // Ten drags scroll further than needed, and the clamp stops at the right end of the row,
        // which puts the last thumbnails at the list's right edge.
        for (int i = 0; i < 10; i++) {
            drag(list, list.getWidth() - 10, 10);
        }
        tap(list, list.getWidth() - 5);
        // Child 17 is the thumbnail at the right edge after scrolling; a filter is present because
        // only the first effect clears it.
        assertEquals(editor.getColor(R.color.buttonbackground),
                ((ColorDrawable) list.getChildAt(17).getBackground()).getColor());
        assertNotNull(image.getColorFilter());

        for (int i = 0; i < 10; i++) {
            drag(list, 10, list.getWidth() - 10);
        }
        // Once the list has scrolled back to 0, x 5 hits the first thumbnail, and its effect
        // removes the filter.
        tap(list, 5);
        assertNull(image.getColorFilter());
        assertEquals(Color.rgb(200, 100, 50), Editor.draw(image).getPixel(20, 15));
    }
}
