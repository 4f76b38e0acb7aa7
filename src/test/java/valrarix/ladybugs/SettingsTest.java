/*
 * Tests of WallpaperSettings under Robolectric. Each test gets a fresh settings activity and an
 * IsolatedRenderer built on it. Preference changes made on the screen must reach the renderer with
 * no further call. The changes covered are the ladybug count, background, shadows and the custom
 * background picked through a GET_CONTENT request, whose cancelled and OK results are both
 * checked.
 */
package valrarix.ladybugs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit makes a new instance for each test, so both fields are rebuilt and every test starts
	 * from the default preferences.
	 */
	final WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	final IsolatedRenderer renderer = new IsolatedRenderer(settings);
	
	
	@Test
	public void aSettingChangedOnTheScreenReachesTheRenderer() {
		for (String key : new String[] { "pref_background", "pref_usecustombg", "pref_custombg", "pref_numladybugs",
				"pref_butterflydelay", "pref_cameraspeed", "pref_bshadow", "pref_colors" })
			assertNotNull(key, settings.findPreference(key));
		// Seven ladybugs is the count with default preferences.
		assertEquals(7, renderer.thingManager.countByTargetname("ladybug"));
		
		((ListPreference) settings.findPreference("pref_numladybugs")).setValue("3");
		assertEquals(3, renderer.thingManager.countByTargetname("ladybug"));
		((ListPreference) settings.findPreference("pref_background")).setValue("bg5");
		assertEquals("bg5", renderer.pref_background);
		((CheckBoxPreference) settings.findPreference("pref_bshadow")).setChecked(false);
		assertFalse(renderer.pref_shadows);
	}
	
	
	@Test
	public void aPickedImageBecomesTheBackground() throws IOException {
		((CheckBoxPreference) settings.findPreference("pref_usecustombg")).setChecked(true);
		// Written straight to the preferences rather than through the screen; a value that names
		// neither a resource nor a file leaves the background at bg1.
		settings.getGlobalPrefs().edit().putString("pref_custombg", "no_such_image").commit();
		assertEquals("neither a resource nor a file", "bg1", renderer.pref_background);
		
		// Clicking the preference shows a toast and starts an image pick for a result.
		settings.findPreference("pref_custombg").performClick(settings.getPreferenceScreen());
		assertEquals(settings.getString(R.string.bg_bestresults), ShadowToast.getTextOfLatestToast());
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		
		// A cancelled pick leaves the stored path untouched.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("no_such_image", settings.getGlobalPrefs().getString("pref_custombg", null));
		
		// The file holds only the first four bytes of the PNG signature; these assertions need
		// only a readable file, not a whole image.
		File picked = new File(settings.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The stored path is a copy of the picked file, and the renderer's background follows it.
		String copy = settings.getGlobalPrefs().getString("pref_custombg", null);
		assertTrue(new File(copy).isFile());
		assertEquals(copy, renderer.pref_background);
		
		((CheckBoxPreference) settings.findPreference("pref_usecustombg")).setChecked(false);
		// Unchecking the box returns the renderer to the list background, bg1 in this test.
		assertEquals("bg1", renderer.pref_background);
	}
}
