/*
 * Drives the one-image editor under Robolectric with a 40 by 30 image of one colour, and the setup
 * applies the negative effect to it. Each test then checks what tapping Done does. The save work
 * goes through AsyncTask, and each test replaces its executor so the work runs either at once or
 * when the test chooses. With storage permission, Done writes a JPEG under .temp_image in
 * AppFolders.appDir, broadcasts the file's Uri and finishes with RESULT_OK. Without permission,
 * Done waits for the answer to its request. A separate test checks the transparent-border trim on
 * plain bitmaps.
 */
package videoeditor.phototomoviemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppFolders;
import videoeditor.phototomoviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class SaveJobTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Recreated for each test by the setup, already showing the effect.
     */
    private OneImageEditAct editor;

    @Before
    public void openEditorWithTheNegativeEffect() throws Exception {
        // The save task's background work runs at once, on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // savedImagePath is static, so it survives from earlier tests; clearing it lets the denial
        // test prove that nothing was saved.
        OneImageEditAct.savedImagePath = null;
        editor = Editor.open(Editor.image(40, 30, Color.rgb(200, 100, 50)));
        Editor.click(editor.findViewById(R.id.llEffect));
        AdapterView<?> list = editor.findViewById(R.id.hlv_effect);
        // Picks the fourth entry of the effect list; the save test expects the inverted colours it
        // produces.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Editor.idle();
    }

    @Test
    public void doneWritesTheEditedFrameAsJpegAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        List<Runnable> background = new ArrayList<>();
        // Here the save work is only queued, so the test can change the view between the tap and
        // the write.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Editor.click(editor.findViewById(R.id.tv_done));
        // The frame is drawn when Done is tapped, not later on the task's thread.
        ((ImageView) editor.findViewById(R.id.ivMainImage)).clearColorFilter();
        // The queued work runs only now, after the filter was removed; had it read the view at
        // this point, the colour checks would find the original colours.
        background.forEach(Runnable::run);
        Editor.idle();

        File saved = new File(OneImageEditAct.savedImagePath);
        assertEquals(new File(AppFolders.appDir, ".temp_image"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, jpeg.getWidth());
        assertEquals(30, jpeg.getHeight());
        int pixel = jpeg.getPixel(20, 15);
        // Each channel is 255 minus the source, so 200, 100, 50 become 55, 155, 205; JPEG is
        // lossy, hence the tolerance of 3.
        assertEquals(55, Color.red(pixel), 3);
        assertEquals(155, Color.green(pixel), 3);
        assertEquals(205, Color.blue(pixel), 3);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so earlier ones don't affect the test.
        assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Answers the pending permission request as the system does after the user's choice. */
    private int answerPermissionRequest(int grantResult) {
        // Robolectric records a permission request as an activity started for result; taking it
        // off the queue lets a later null show that no new request was made.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // These are the extras the system fills in, so the editor's permission callback sees one
        // storage permission with the given result.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult}));
        return request.requestCode;
    }

    @Test
    public void withoutPermissionDoneWaitsForTheAnswerAndADenialAsksAgainWhileTheSystemWould() {
        Editor.click(editor.findViewById(R.id.tv_done));
        // The first denial comes without the rationale flag, so the editor must not ask again and
        // stays open.
        assertEquals(112, answerPermissionRequest(PackageManager.PERMISSION_DENIED));
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertFalse(editor.isFinishing());

        // With the rationale flag set, a second denial makes the editor ask once more.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Editor.click(editor.findViewById(R.id.tv_done));
        assertEquals(112, answerPermissionRequest(PackageManager.PERMISSION_DENIED));
        assertNull(OneImageEditAct.savedImagePath);
        assertFalse(editor.isFinishing());

        // This answers the request the editor re-issued after the second denial, with no further
        // tap on Done; granting it saves and closes.
        assertEquals(112, answerPermissionRequest(PackageManager.PERMISSION_GRANTED));
        Editor.idle();
        assertTrue(new File(OneImageEditAct.savedImagePath).exists());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void trimKeepsTheInclusiveBoundsOfVisiblePixels() {
        // A new ARGB_8888 bitmap is fully transparent, so there is nothing to keep and the trim
        // gives null.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        OneImageEditAct trimmer = new OneImageEditAct();
        assertNull(trimmer.trimTransparentBorders(bitmap));

        bitmap.setPixel(10, 5, Color.RED);
        bitmap.setPixel(19, 9, Color.BLUE);
        Bitmap trimmed = trimmer.trimTransparentBorders(bitmap);
        // The bounds are inclusive: x runs from 10 to 19, giving width 10, and y from 5 to 9,
        // giving height 5.
        assertEquals(10, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        assertEquals(Color.BLUE, trimmed.getPixel(9, 4));

        // Opaque pixels in opposite corners make the whole 30 by 20 bitmap the bound.
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(29, 19, Color.RED);
        assertEquals(30, trimmer.trimTransparentBorders(bitmap).getWidth());
        assertEquals(20, trimmer.trimTransparentBorders(bitmap).getHeight());
    }
}
