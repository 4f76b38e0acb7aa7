/*
 * Checks the app's two plain screens under Robolectric. The launcher intent for the package leads
 * to HowToActivity, which shows the paid title and text, hides its upgrade button, opens the live
 * wallpaper chooser and finishes on close. UpsellActivity shows its text and bullets, and sends a
 * view intent for the store page carrying the package name as its id.
 */
package valrarix.ladybugs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Casts the found view to TextView, so an id of any other view type throws ClassCastException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	
	@Test
	public void theLauncherShowsHowToSetTheWallpaper() {
		// The launch intent is resolved from the manifest's launcher entry for the package.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("valrarix.ladybugs");
		assertEquals(HowToActivity.class.getName(), launch.getComponent().getClassName());
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, launch).setup().get();
		
		assertEquals(howTo.getString(R.string.app_name_paid), howTo.getTitle().toString());
		assertEquals(howTo.getString(R.string.howto_text1_paid), text(howTo, R.id.howto_description));
		assertEquals("no upgrade in the paid version", View.GONE, howTo.findViewById(R.id.button_upgrade).getVisibility());
		
		howTo.findViewById(R.id.button_takeme).performClick();
		// The click is expected to start the system's live wallpaper chooser rather than any app
		// screen.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(howTo).getNextStartedActivity().getAction());
		howTo.findViewById(R.id.button_close).performClick();
		assertTrue(howTo.isFinishing());
	}
	
	
	@Test
	public void theUpsellScreenLeadsToTheStorePage() {
		UpsellActivity upsell = Robolectric.buildActivity(UpsellActivity.class).setup().get();
		assertEquals(upsell.getString(R.string.upsell_text1), text(upsell, R.id.upsell_desc));
		assertEquals(upsell.getString(R.string.upsell_text2), text(upsell, R.id.upsell_bullet1));
		assertEquals(upsell.getString(R.string.upsell_text6), text(upsell, R.id.upsell_bullet5));
		
		upsell.findViewById(R.id.button_upgrade).performClick();
		// The store intent is checked only by its action and its "id" query parameter, not by its
		// full address.
		Intent store = shadowOf(upsell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("valrarix.ladybugs", store.getData().getQueryParameter("id"));
		upsell.findViewById(R.id.button_close).performClick();
		assertTrue(upsell.isFinishing());
	}
}
