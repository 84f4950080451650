// Stand-in for the support library's AppCompatActivity: the framework's Activity, action bar and
// fragment manager do the work.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

/**
 * Returns framework ActionBar and FragmentManager, not the library's support types.
 */
public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
