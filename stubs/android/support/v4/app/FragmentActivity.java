// Stand-in for the support library's android.support.v4.app.FragmentActivity, written for this
// project from its callers: an Activity whose fragments are kept by the platform FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

	/**
	 * Gives the platform manager, not the support library's FragmentManager.
	 */
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}
}
