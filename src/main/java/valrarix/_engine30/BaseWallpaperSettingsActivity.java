package valrarix._engine30;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * A wallpaper's settings screen, whose image buttons let the user pick an image that is copied to
 * a file of the app.
 */
public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {
	// the key of the preference whose image pick is under way
	private String pickKey;
	
	protected abstract SharedPreferences getGlobalPrefs();
	
	
	/**
	 * Shows a hint and opens the image picker. The picked image's file path is stored under the
	 * clicked preference's key in getGlobalPrefs().
	 */
	public class PrefButtonImageCustomListener implements Preference.OnPreferenceClickListener {
		private final int requestCode;
		private final int toastText;
		
		
		public PrefButtonImageCustomListener(int requestCode, int toastText) {
			this.requestCode = requestCode;
			this.toastText = toastText;
		}
		
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Toast.makeText(BaseWallpaperSettingsActivity.this, toastText, Toast.LENGTH_LONG).show();
			pickKey = preference.getKey();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, requestCode);
			return true;
		}
	}
	
	
	/**
	 * Each pick gets a new file name, so the stored value changes and its listeners hear of it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null || pickKey == null)
			return;
		
		File file = new File(getFilesDir(), pickKey + System.currentTimeMillis());
		try (InputStream in = getContentResolver().openInputStream(data.getData());
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0; )
				out.write(buffer, 0, read);
		} catch (IOException e) {
			SysLog.writeD("ERROR: can't copy the picked image: " + e);
			return;
		}
		getGlobalPrefs().edit().putString(pickKey, file.getAbsolutePath()).apply();
	}
}
