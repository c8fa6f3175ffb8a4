package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens with an action bar. */
public class BaseActivity extends AppCompatActivity {

    /** The action bar of this screen. */
    public ActionBar getActionBarHelper() {
        // This is null when the screen's theme gives it no action bar.
        return getSupportActionBar();
    }
}
