// Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: hands the toolbar on to the framework's
// Activity.setActionBar and getActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Gives the framework ActionBar, unlike appcompat, whose getSupportActionBar returns its own
     * ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
