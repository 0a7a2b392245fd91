/*
 * Opens the editor on a 40x30 image and checks where it starts. The main frame matches the image
 * size, the image draws unchanged, the toolbar title shows the image_edit string, and clicking the
 * toolbar's first child finishes the activity.
 */
package videoeditor.phototomoviemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.phototomoviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class OpenJobTest {

    @Test
    public void opensTheImageAtItsSizeUnderTheTitleAndBackFinishes() throws Exception {
        OneImageEditAct editor = Editor.open(Editor.image(40, 30, Color.rgb(200, 100, 50)));

        View frame = editor.findViewById(R.id.mainFrame);
        assertEquals(40, frame.getWidth());
        assertEquals(30, frame.getHeight());
        ImageView image = editor.findViewById(R.id.ivMainImage);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.rgb(200, 100, 50), Editor.draw(image).getPixel(20, 15));
        assertEquals(editor.getString(R.string.image_edit), ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());

        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        // Takes the navigation button to be the toolbar's first child; any view placed in front of
        // it would break this check.
        toolbar.getChildAt(0).performClick();
        assertTrue(editor.isFinishing());
    }
}
