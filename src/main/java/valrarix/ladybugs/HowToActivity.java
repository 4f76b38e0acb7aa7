/*
 * Sets the package name, paid-version flag and the matching app-name string on the engine's how-to
 * screen, then hands creation to the base class.
 */
package valrarix.ladybugs;

import android.os.Bundle;

public class HowToActivity extends valrarix._engine30.HowToActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FULL_VERSION_PACKAGE = "valrarix.ladybugs";
		IS_FREE_VERSION = false;

		if (IS_FREE_VERSION) {
			APP_NAME = R.string.app_name;
		} else {
			APP_NAME = R.string.app_name_paid;

		}

		super.onCreate(savedInstanceState);
	}
}
