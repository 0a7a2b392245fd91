/*
 * Holds the app's one fixed folder on external storage, built once when the class first loads.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class AppFolders {

    /**
     * The app's folder on external storage; saved images go to its .temp_image folder.
     */
    public static final File appDir = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
}
