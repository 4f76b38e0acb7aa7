/*
 * Runs the daydream service under Robolectric with an activity's window as its host. It expects
 * the dream's engine to be a LadybugsEngine whose GL view sits in that window. After about 4 s of
 * frames, the scene should hold seven ladybugs and one butterfly.
 */
package valrarix.ladybugs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import valrarix._engine30.DreamEngine;

@RunWith(RobolectricTestRunner.class)
public class DreamServiceTest {
	@Test
	public void theDaydreamShowsTheScene() {
		DreamService dream = Robolectric.setupService(DreamService.class);
		// the host's part: it gives the dream a window and attaches it
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// onWindowCreated is called by reflection with the activity's window, since no system
		// dream host runs here.
		ReflectionHelpers.callInstanceMethod(dream, "onWindowCreated", ClassParameter.from(Window.class, host.getWindow()));
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		
		DreamEngine engine = ReflectionHelpers.getField(dream, "engine");
		assertTrue(engine instanceof LadybugsEngine);
		assertSame("the GL view is shown in the dream's window", host.getWindow().getDecorView(), engine.getView().getRootView());
		IsolatedRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		// A landscape surface, unlike the portrait one the wallpaper tests use.
		GLThreadPart.surface(engine, 1920, 1080);
		// 4.1 s at 33 ms a frame runs 125 frames, about 4.125 s of clock, just past when the first
		// butterfly comes.
		GLThreadPart.frames(engine, 4.1f);
		assertEquals(7, renderer.thingManager.countByTargetname("ladybug"));
		assertEquals(1, renderer.thingManager.countByTargetname("butterfly"));
	}
}
