/*
 * Writes debug messages to the Android log under the tag "engine".
 */
package valrarix._engine30;

import android.util.Log;

public class SysLog {
	static final String TAG = "engine";
	
	
	public static void writeD(String message) {
		Log.d(TAG, message);
	}
}
