/*
 * Drives the crop tool through its buttons and checks the resulting bitmap, the main frame's size
 * and the tints of the ratio buttons. crop opens the panel, turns the image if asked, picks a
 * ratio and confirms. Every crop runs on a newly opened editor, so no state from one crop carries
 * into the next.
 */
package videoeditor.phototomoviemaker.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.phototomoviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class CropJobTest {

    private static Bitmap bitmapOf(OneImageEditAct editor, int id) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
    }

    private static PorterDuffColorFilter tint(OneImageEditAct editor, int color) {
        // Builds the filter that a ratio button is expected to carry, to compare with its
        // getColorFilter.
        return new PorterDuffColorFilter(editor.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    /** Opens the crop panel, picks the ratio, turns the image right if asked and taps Done. */
    private static Bitmap crop(OneImageEditAct editor, int ratioButton, boolean rotateRight) {
        Editor.click(editor.findViewById(R.id.llCrop));
        if (rotateRight) {
            // The turn happens before the ratio is picked, so the ratio cuts the turned image.
            Editor.click(editor.findViewById(R.id.icRotateRight));
        }
        Editor.click(editor.findViewById(ratioButton));
        Editor.click(editor.findViewById(R.id.icDone1));
        return bitmapOf(editor, R.id.ivMainImage);
    }

    @Test
    public void cropsTheTurnedImageSquareAndBackKeepsIt() throws Exception {
        // The left quarter is red; turned right it becomes the top.
        Bitmap image = Editor.image(40, 30, Color.GRAY);
        // Paints columns 0–9 red. After a right turn the 40x30 image is 30x40, and those columns
        // become rows 0–9.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 30; y++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        OneImageEditAct editor = Editor.open(image);

        Bitmap cropped = crop(editor, R.id.button1_1, true);

        // A 1:1 crop of 30x40 keeps the largest centred square, 30x30, and removes 5 rows at the
        // top and 5 at the bottom, which leaves red only in rows 0–4.
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(15, 2));
        assertEquals(Color.GRAY, cropped.getPixel(15, 27));
        View frame = editor.findViewById(R.id.mainFrame);
        // The main frame follows the size of the cropped bitmap.
        assertEquals(30, frame.getWidth());
        assertEquals(30, frame.getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.crop_layout).getVisibility());
        assertEquals(tint(editor, R.color.buttonbackground), ((ImageView) editor.findViewById(R.id.button1_1)).getColorFilter());
        assertEquals(tint(editor, R.color.white), ((ImageView) editor.findViewById(R.id.button16_9)).getColorFilter());

        // Reopening crop shows the uncropped source again, at its original width of 40.
        Editor.click(editor.findViewById(R.id.llCrop));
        assertEquals(40, bitmapOf(editor, R.id.cropImageView).getWidth());
        // Back leaves the earlier crop in place and does not restore the source image.
        Editor.click(editor.findViewById(R.id.icBack1));
        assertEquals(View.GONE, editor.findViewById(R.id.cropImageView).getVisibility());
        assertEquals(cropped, bitmapOf(editor, R.id.ivMainImage));
        assertEquals(30, frame.getWidth());
    }

    @Test
    public void cutsTheLargestCentredPartInTheRatio() throws Exception {
        // A 30x60 image at 16:9 keeps its full width: 30 * 9 / 16 = 16.875, cut down to 16 rows.
        Bitmap tall = crop(Editor.open(Editor.image(30, 60, Color.BLUE)), R.id.button16_9, false);
        assertEquals(30, tall.getWidth());
        assertEquals(16, tall.getHeight());

        Bitmap wide = crop(Editor.open(Editor.image(60, 30, Color.BLUE)), R.id.button3_4, false);
        // A 60x30 image at 3:4 keeps its full height: 30 * 3 / 4 = 22.5, cut down to 22 columns.
        assertEquals(22, wide.getWidth());
        assertEquals(30, wide.getHeight());

        // Free keeps the whole image, which the right turn has made 30x60.
        Bitmap free = crop(Editor.open(Editor.image(60, 30, Color.BLUE)), R.id.buttonFree, true);
        assertEquals(30, free.getWidth());
        assertEquals(60, free.getHeight());
    }
}
