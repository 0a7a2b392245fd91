/*
 * Applies the app's toolbar title style from a single place.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import videoeditor.phototomoviemaker.R;

public class ViewStyler {

    /**
     * Gives a toolbar title its look: bold white text at 20sp.
     */
    public static void styleTitle(Activity activity, TextView title) {
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(ColorHelper.getColor(activity, R.color.white));
        // The size is in scaled pixels, so it follows the user's font-size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }
}
