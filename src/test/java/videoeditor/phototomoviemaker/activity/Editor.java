/*
 * A test helper that starts the editor with a real image file and simulates user input on the main
 * looper. open writes a bitmap to the cache directory as a PNG and starts the activity with an
 * ImageData extra. click, touch and idle run all pending main-thread work after each action, so
 * assertions see the settled UI. draw renders a view into a new bitmap for pixel checks.
 */
package videoeditor.phototomoviemaker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ImageData;

/** Opens OneImageEditAct on an image file, as the app's gallery screen does, and reads it back. */
class Editor {

    static OneImageEditAct open(String imagePath) {
        Context context = RuntimeEnvironment.getApplication();
        ImageData imageData = new ImageData();
        imageData.imagePath = imagePath;
        // The extra key is the one named in ImageData's own comment.
        Intent intent = new Intent(context, OneImageEditAct.class).putExtra("imagedataobject", imageData);
        // setup takes the activity through create, start, resume and visible, so its views are
        // attached before the test reads them.
        OneImageEditAct editor = Robolectric.buildActivity(OneImageEditAct.class, intent).setup().get();
        // Runs everything the editor posted while starting before control returns to the test.
        idle();
        return editor;
    }

    static Bitmap image(int width, int height, int color) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        return image;
    }

    /** Writes the image to a file and opens the editor on it. */
    static OneImageEditAct open(Bitmap image) throws IOException {
        // The same file name is used every time, so each open overwrites the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixel colours read back exactly; the quality value of 100 is
            // ignored for PNG.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(file.getPath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Sends one touch event of the given action at (x, y) of the view, as a finger does. */
    static boolean touch(View view, int action, float x, float y) {
        // The down time, event time and meta state are all 0, and the coordinates are in the
        // view's own space.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean consumed = view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so no handler may keep it.
        event.recycle();
        idle();
        return consumed;
    }

    static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
