/*
 * Gives the app's screens a shared way to install their layout's own toolbar as the action bar and
 * to show or hide its title.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's screens: the layout's own Toolbar serves as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

    protected void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Each call makes a fresh TitleBar that holds no state and reads the activity's action bar on
     * every use.
     */
    protected TitleBar getTitleBar() {
        return new TitleBar();
    }

    /**
     * The action bar's title, for screens that show a title view of their own instead.
     */
    public class TitleBar {
        /**
         * Needs setToolbar to have run first, because without an action bar getSupportActionBar
         * returns null.
         */
        public void setTitleShown(boolean shown) {
            getSupportActionBar().setDisplayShowTitleEnabled(shown);
        }
    }
}
