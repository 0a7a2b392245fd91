/*
 * Renders the editor once on a fixed 360 by 640 dp xhdpi screen, so its look can be judged from
 * the printed PNG.
 */
package videoeditor.phototomoviemaker.activity;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the editor on the image file named by -Dimage, as the gallery screen does,
 * draws its window into target/editor.png and prints that file's path. Run it with
 * mvn -q test -Dtest=StartEditor -Dimage=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartEditor {

    @Test
    public void start() throws Exception {
        // A relative -Dimage path is resolved against the working directory before the editor gets
        // it.
        OneImageEditAct editor = Editor.open(new File(System.getProperty("image")).getAbsolutePath());
        View window = editor.getWindow().getDecorView();
        File picture = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG ignores the quality value, so the picture is lossless.
            Editor.draw(window).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(picture);
    }
}
