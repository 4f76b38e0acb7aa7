/*
 * Starts the live wallpaper as Android does before each test. The service builds the engine, which
 * is created and made visible, then gets a 1080x1920 surface and one frame. The tests then check
 * what reaches the renderer: ladybug and butterfly counts, survival of a long hidden gap, camera
 * panning on home screen scrolls, touches mapped through the renderer's camera, and double taps.
 */
package valrarix.ladybugs;

import static org.junit.Assert.*;

import java.time.Duration;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	WallpaperService.WallpaperEngine engine;
	IsolatedRenderer renderer;
	
	
	@Before
	public void startTheWallpaper() {
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// The renderer is read by reflection, as the engine exposes it through no method.
		renderer = ReflectionHelpers.getField(engine, "renderer");
		GLThreadPart.surface(engine, 1080, 1920);
		GLThreadPart.frame(engine);
	}
	
	
	/**
	 * Projects a world point to normalised coordinates from -1 to 1 and maps them to pixels,
	 * flipping y; (0, 0) becomes (540, 960) and ndc y 1 becomes the top row 0.
	 */
	void touch(int action, Vector3 place) {
		Vector3 onScreen = new Vector3();
		renderer.camera.getMatProjCamera().vectorMultiply(onScreen, place);
		float x = (onScreen.x + 1) * 0.5f * 1080;
		float y = (1 - onScreen.y) * 0.5f * 1920;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	
	/**
	 * Copies into a ThingBug array; arraycopy throws ArrayStoreException if any "ladybug" thing is
	 * not a ThingBug.
	 */
	ThingBug[] ladybugs() {
		Thing[] things = renderer.thingManager.getByTargetname("ladybug");
		ThingBug[] bugs = new ThingBug[things.length];
		System.arraycopy(things, 0, bugs, 0, things.length);
		return bugs;
	}
	
	
	@Test
	public void framesDrawLadybugsAndButterfliesArrive() {
		assertEquals(7, renderer.thingManager.countByTargetname("ladybug"));
		assertEquals(0, renderer.thingManager.countByTargetname("butterfly"));
		// 125 frames of 33 ms pass the 4 s when the first butterfly comes.
		GLThreadPart.frames(engine, 4.1f);
		assertEquals(1, renderer.thingManager.countByTargetname("butterfly"));
		
		engine.onVisibilityChanged(false);
		// An hour passes on the clock while hidden; the next frame must not move the ladybugs as
		// if they had walked for that hour.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		engine.onVisibilityChanged(true);
		GLThreadPart.frame(engine);
		for (ThingBug bug : ladybugs())
			assertTrue("an hour hidden doesn't send ladybugs away", Math.abs(bug.origin.x) < 30 && Math.abs(bug.origin.z) < 30);
	}
	
	
	@Test
	public void scrollingTheHomeScreenPansTheCamera() {
		// xOffset 1.0 is the rightmost home screen; one frame only eases the camera part way, and
		// 3 s bring it to x 6.
		engine.onOffsetsChanged(1.0f, 0, 0.25f, 0, -1080, 0);
		GLThreadPart.frame(engine);
		assertTrue("eased", renderer.cameraPos.x > 0 && renderer.cameraPos.x < 1);
		GLThreadPart.frames(engine, 3);
		assertEquals(6, renderer.cameraPos.x, 0.01f);
		assertEquals(6, renderer.camera.getPosition().x, 0.01f);
		
		// xOffset 0 is the leftmost screen, so offsets 0 to 1 span camera x from -6 to 6.
		engine.onOffsetsChanged(0.0f, 0, 0.25f, 0, 0, 0);
		GLThreadPart.frames(engine, 3);
		assertEquals(-6, renderer.cameraPos.x, 0.01f);
	}
	
	
	@Test
	public void touchesMakeLadybugsDanceAndButterfliesLeave() {
		ThingBug[] bugs = ladybugs();
		int[] states = new int[bugs.length];
		ThingBug walking = null;
		for (int i = 0; i < bugs.length; i++) {
			// Every ladybug is moved to (-15, 10, -15), away from the screen centre, and one that
			// is walking is kept for the next touch.
			bugs[i].origin.set(-15, 10, -15);
			states[i] = bugs[i].aiState;
			if (states[i] == ThingBug.STATE_MOVING)
				walking = bugs[i];
		}
		touch(MotionEvent.ACTION_DOWN, new Vector3(0, 10, 0));
		for (int i = 0; i < bugs.length; i++)
			assertEquals("a touch where there is nothing changes nothing", states[i], bugs[i].aiState);
		
		walking.origin.set(0, 10, 0);
		// A touch 0.2 off the walking bug's new origin still hits it, and only it changes state.
		touch(MotionEvent.ACTION_DOWN, new Vector3(0.2f, 10, 0.2f));
		assertEquals(ThingBug.STATE_DANCING, walking.aiState);
		for (int i = 0; i < bugs.length; i++)
			assertTrue(bugs[i] == walking || states[i] == bugs[i].aiState);
		
		// the first butterfly comes at 4 s, lands within 3 s and idles for 3.5 s at least
		GLThreadPart.frames(engine, 7.5f);
		ThingButterfly butterfly = (ThingButterfly) renderer.thingManager.getByTargetname("butterfly")[0];
		assertEquals("idle", 0, butterfly.velocity.magnitude(), 0);
		Vector3 landed = new Vector3();
		landed.set(butterfly.origin);
		// A touch on the spot where the butterfly idles sends it off.
		touch(MotionEvent.ACTION_DOWN, landed);
		GLThreadPart.frames(engine, 0.5f);
		assertTrue("it flies off", Vector3.distanceBetween(butterfly.origin, landed) > 1);
	}
	
	
	@Test
	public void aDoubleTapMakesEveryLadybugSuperDance() throws InterruptedException {
		// An up event at (-500, -500) lies off screen and hits no thing, so only the tap timing
		// matters.
		MotionEvent upOffScreen = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -500, -500, 0);
		engine.onTouchEvent(upOffScreen);
		// 600 ms of real sleep separates the first two ups, too long for a double tap.
		Thread.sleep(600);
		engine.onTouchEvent(upOffScreen);
		for (ThingBug bug : ladybugs())
			assertNotEquals("taps 600 ms apart are no double tap", ThingBug.STATE_SUPERDANCING, bug.aiState);
		
		// This up follows the second at once, so the pair counts as a double tap.
		engine.onTouchEvent(upOffScreen);
		for (ThingBug bug : ladybugs())
			assertEquals(ThingBug.STATE_SUPERDANCING, bug.aiState);
	}
}
