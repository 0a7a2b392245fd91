/*
 * Checks the editor's brightness, saturation and contrast tools through the UI, on a 40x30 image
 * filled with one colour. Each test clicks a tool's button to open its panel, moves the panel's
 * seek bar, and samples the centre pixel of the drawn main image. The last test checks that only
 * one seek panel is open at a time and that tapping the open tool closes it.
 */
package videoeditor.phototomoviemaker.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.phototomoviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class AdjustJobsTest {

    private OneImageEditAct editor;

    @Before
    public void openEditor() throws Exception {
        editor = Editor.open(Editor.image(40, 30, Color.rgb(200, 100, 50)));
    }

    /** Opens the tool's panel, moves its bar to the progress and reads the drawn image. */
    private int adjust(int tool, int panel, int seekBar, int progress) {
        // Asserting the panel is visible first makes sure the click opened the right tool before
        // its bar is moved.
        Editor.click(editor.findViewById(tool));
        assertEquals(View.VISIBLE, editor.findViewById(panel).getVisibility());
        ((SeekBar) editor.findViewById(seekBar)).setProgress(progress);
        // (20, 15) is the centre of the 40x30 image; every pixel has the same colour, so any pixel
        // would do.
        return Editor.draw(editor.findViewById(R.id.ivMainImage)).getPixel(20, 15);
    }

    @Test
    public void brightnessBarLightensAndDarkens() {
        // Both expected colours fit an offset of progress minus 195 on each channel: at 390, blue
        // goes from 50 to 245 and red and green clip at 255.
        assertEquals(Color.rgb(255, 255, 245), adjust(R.id.llBrightness, R.id.ll_seek_b, R.id.sbBrightness, 390));
        ((SeekBar) editor.findViewById(R.id.sbBrightness)).setProgress(0);
        // At 0 the offset is -195: red becomes 200 - 195 = 5, and green and blue clip at 0.
        assertEquals(Color.rgb(5, 0, 0), Editor.draw(editor.findViewById(R.id.ivMainImage)).getPixel(20, 15));
    }

    @Test
    public void saturationBarAtZeroTurnsTheImageGray() {
        int pixel = adjust(R.id.llSaturation, R.id.ll_seek_sat, R.id.sbSaturation, 0);
        // Only equal channels are checked, not the gray level, so any luminance weights pass.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void contrastBarStretchesAroundMidGray() {
        // Multiplier 2 around 127.5: 200 -> 255, 100 -> 72.5, 50 -> 0.
        int pixel = adjust(R.id.llContrast, R.id.ll_seek_con, R.id.sbContrast, 1);
        assertEquals(255, Color.red(pixel));
        // The delta of 1 allows 72.5 to round either way.
        assertEquals(72, Color.green(pixel), 1);
        assertEquals(0, Color.blue(pixel));
    }

    @Test
    public void oneSeekPanelIsOpenAtATimeAndASecondTapClosesIt() {
        View brightness = editor.findViewById(R.id.ll_seek_b);
        View saturation = editor.findViewById(R.id.ll_seek_sat);
        View contrast = editor.findViewById(R.id.ll_seek_con);

        // Opening saturation while brightness is open must close brightness.
        Editor.click(editor.findViewById(R.id.llBrightness));
        Editor.click(editor.findViewById(R.id.llSaturation));
        assertEquals(View.GONE, brightness.getVisibility());
        assertEquals(View.VISIBLE, saturation.getVisibility());
        Editor.click(editor.findViewById(R.id.llContrast));
        assertEquals(View.GONE, saturation.getVisibility());
        assertEquals(View.VISIBLE, contrast.getVisibility());
        // A second click on the open tool closes its panel, and a third click opens it again.
        Editor.click(editor.findViewById(R.id.llContrast));
        assertEquals(View.GONE, contrast.getVisibility());
        Editor.click(editor.findViewById(R.id.llContrast));
        assertEquals(View.VISIBLE, contrast.getVisibility());
    }
}
