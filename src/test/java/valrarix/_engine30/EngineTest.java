/*
 * Robolectric tests of engine pieces. They check AnimPlayer frame and blend timing, the shapes
 * GlobalRand domains sample from, and ThingManager lookup, update and deferred removal. They also
 * check touch picking through a camera's projection, and DreamEngine frames loading assets named
 * by the stored preferences. The asset test drives the engine through GLThreadPart with a no-op
 * GL, giving it a 1080x1920 surface before any frame.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrarix.ladybugs.GLThreadPart;
import valrarix.ladybugs.IsolatedRenderer;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * A touchable Thing that only counts its touches; its 0.1 radius means only touches close to
	 * its projected origin should reach it.
	 */
	static class TouchRecorder extends Thing {
		int touches;
		
		TouchRecorder(float x, float y, float z) {
			origin.set(x, y, z);
			touch_isTouchable = true;
			touch_radius = 0.1f;
		}
		
		@Override
		protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount, int actionType) {
			touches++;
		}
	}
	
	
	@Test
	public void animPlayerGivesFramesBlendAndCycles() {
		// 4 frames, a quarter second each
		AnimPlayer anim = new AnimPlayer(10, 13, 1.0f, true);
		// Frames 10 to 13 are four frames over 1 s, 0.25 s each; 0.375 s is 1.5 frames, so frame
		// 11 blends halfway into 12.
		anim.update(0.375f);
		assertEquals(11, anim.getCurrentFrame());
		assertEquals(12, anim.getBlendFrame());
		assertEquals(0.5f, anim.getBlendFrameAmount(), 0.001f);
		
		// At 0.875 s, 3.5 frames in, frame 13 blends into 10; the count stays 0 because the first
		// cycle isn't finished yet.
		anim.update(0.5f);
		assertEquals(13, anim.getCurrentFrame());
		assertEquals("the last frame blends into the first", 10, anim.getBlendFrame());
		assertEquals(0, anim.getCount());
		
		// At 1.125 s the first cycle has wrapped, so frame 10 shows and the count is 1; resetCount
		// clears only the count, not the frame.
		anim.update(0.25f);
		assertEquals(10, anim.getCurrentFrame());
		assertEquals(1, anim.getCount());
		anim.resetCount();
		assertEquals(0, anim.getCount());
		assertEquals(10, anim.getCurrentFrame());
		
		AnimPlayer once = new AnimPlayer(0, 3, 1.0f, false);
		// Without looping, 5 s over a 1 s animation stops on the last frame, which blends with
		// itself, and counts one play.
		once.update(5.0f);
		assertEquals(3, once.getCurrentFrame());
		assertEquals(3, once.getBlendFrame());
		assertEquals(1, once.getCount());
	}
	
	
	@Test
	public void globalRandDomainsGeneratePointsOnTheirShapes() {
		Vector3 point = new Vector3();
		// The line runs from (1, 2, 3) to (1, 2, 13), so only z varies, between 3 and 13.
		GlobalRand.Domain line = new GlobalRand.DomainLine(1, 2, 3, 1, 2, 13);
		// After subtracting the centre (1, 2, 3), points lie between radius 2 and 3, and their dot
		// product with the normal (0, 1, 1), that is y + z, is 0.
		GlobalRand.Domain ring = new GlobalRand.DomainRing(new Vector3(1, 2, 3), new Vector3(0, 1, 1), 2, 3);
		// Ring of radius 2 to 3 around the origin in the z = 0 plane; the assertions expect the
		// arc 0 to 180 to be the half with x ≥ 0.
		GlobalRand.Domain halfRing = new GlobalRand.DomainRingArc(new Vector3(), new Vector3(0, 0, 1), 2, 3, 0, 180);
		float lowest = 0, highest = 0, widest = 0;
		for (int i = 0; i < 50; i++) {
			halfRing.generate(point);
			assertTrue("on the half from arc 0 to 180", point.x >= -0.001f && Math.abs(point.z) < 0.001f);
			lowest = Math.min(lowest, point.y);
			highest = Math.max(highest, point.y);
			widest = Math.max(widest, point.x);
			

			line.generate(point);
			assertEquals(1, point.x, 0.001f);
			assertEquals(2, point.y, 0.001f);
			assertTrue(point.z >= 3 && point.z <= 13);
			
			ring.generate(point);
			point.subtract(new Vector3(1, 2, 3));
			assertTrue(point.magnitude() >= 2 - 0.001f && point.magnitude() <= 3 + 0.001f);
			assertEquals("in the plane across the normal", 0, point.y + point.z, 0.001f);
		}
		// After 50 samples the half ring must be covered, not just obeyed: y below -1 and above 1,
		// and x beyond 1.5.
		assertTrue("spread over the half", lowest < -1 && highest > 1 && widest > 1.5f);
		// intRange(3, 4) can only give 3, as the upper bound is excluded.
		assertEquals("max is exclusive", 3, GlobalRand.intRange(3, 4));
	}
	
	
	@Test
	public void thingManagerFindsThingsAndRemovesDeletedOnesAfterTheUpdate() {
		ThingManager tm = new ThingManager();
		Thing a = new Thing();
		a.targetName = "a";
		Thing b = new Thing();
		b.targetName = "b";
		b.origin.set(5, 0, 0);
		Thing b2 = new Thing();
		b2.targetName = "b";
		b2.origin.set(0, 0, 30);
		b2.velocity = new Vector3(0, 0, 1);
		// Deletes itself in its own update; it is added first so that its removal happens while
		// the things after it still have to be updated.
		Thing deleter = new Thing() {
			@Override
			public void update(float timeDelta) {
				delete();
			}
		};
		deleter.origin.set(0, 0, -1);
		tm.add(deleter);
		tm.add(a);
		tm.add(b);
		tm.add(b2);
		
		// From (2, 0, 0), a is 2 away and b is 3 away, so a is nearest; from (4, 0, 0), b at
		// distance 1 wins.
		assertSame(a, tm.nearest(2, 0, 0, 10));
		assertSame(b, tm.nearest(4, 0, 0, 10));
		// From (0, 0, 20), b2 is 10 away and a is 20 away, both beyond the radius 5, so nothing is
		// found.
		assertNull(tm.nearest(0, 0, 20, 5));
		assertSame(deleter, tm.nearest(0, 0, -1, 0.5f));
		assertEquals(2, tm.countByTargetname("b"));
		// Both things named "b" come back in the order they were added.
		assertArrayEquals(new Thing[] { b, b2 }, tm.getByTargetname("b"));
		
		tm.update(2.0f);
		// 32 is b2's start z of 30 plus velocity 1 times the 2 s step.
		assertEquals("things after a deleted one are updated too", 32.0f, b2.origin.z, 0.001f);
		assertNull("the deleted thing is gone", tm.nearest(0, 0, -1, 0.5f));
		
		// Removes both "b" things; a, at distance 0 from the origin, is then the only candidate
		// left.
		tm.clearByTargetname("b");
		assertEquals(0, tm.countByTargetname("b"));
		assertSame(a, tm.nearest(0, 0, 0, 100));
	}
	
	
	@Test
	public void checkTouchHitsWhatTheCameraShowsAtTheTouch() {
		Camera camera = new Camera(Camera.MODE_PERSPECTIVE);
		camera.setLensPerspective(50, 8, 400);
		// The camera sits at (0, -22, 0), looks at (0, 10, 0) with z up, so the look point is 32
		// units ahead and projects to the screen centre (0, 0).
		camera.setPositionAndLook(0, -22, 0, 0, 10, 0, 0, 0, 1);
		Vector3 onScreen = new Vector3();
		camera.getMatProjCamera().vectorMultiply(onScreen, new Vector3(0, 10, 0));
		assertEquals(0.0f, onScreen.x, 0.0001f);
		assertEquals(0.0f, onScreen.y, 0.0001f);
		
		TouchRecorder centre = new TouchRecorder(0, 10, 0);
		// right of and above the centre: 5 / (32 tan 25° * 9/16) and 5 / (32 tan 25°) of half the screen
		TouchRecorder upRight = new TouchRecorder(5, 10, 5);
		Thing untouchable = new Thing();
		untouchable.origin.set(0, 10, 0);
		untouchable.touch_radius = 1;
		ThingManager tm = new ThingManager();
		tm.add(centre);
		tm.add(upRight);
		tm.add(untouchable);
		RenderManager rm = new RenderManager(null, RuntimeEnvironment.getApplication());
		rm.setCamera(camera);
		// The scene is rendered through rm's camera before any checkTouch call.
		tm.render(rm);
		
		// (540, 960) is the middle of a 1080x1920 screen, where centre projects; upRight is far
		// outside its radius.
		tm.checkTouch(540, 960, 1080, 1920, 0);
		assertEquals(1, centre.touches);
		assertEquals(0, upRight.touches);
		
		// 32 tan 25° ≈ 14.92, so x is 5 / 8.39 ≈ 0.596 of the 540 half width, about 322 px right
		// of 540, giving 862; y is 5 / 14.92 ≈ 0.335 of the 960 half height, 322 px up, giving
		// 638, since screen y grows downward.
		tm.checkTouch(862, 638, 1080, 1920, 0);
		assertEquals(1, upRight.touches);
		// 218 and 1282 are the same 322 px offsets on the other side of the centre, where no
		// touchable thing projects.
		tm.checkTouch(218, 1282, 1080, 1920, 0);
		assertEquals("the mirrored spot is a miss", 1, upRight.touches);
		assertEquals(1, centre.touches);
	}
	
	
	@Test
	public void aFrameLoadsItsAssetsByName() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		IsolatedRenderer renderer = new IsolatedRenderer(context);
		DreamEngine engine = new DreamEngine(context, renderer);
		// One surface and one frame run the engine's first asset loading with the default
		// preferences.
		GLThreadPart.surface(engine, 1080, 1920);
		GLThreadPart.frame(engine);
		
		RenderManager rm = renderer.rm;
		assertNotNull(rm.shaderManager.getProgram("simple"));
		assertNotNull(rm.shaderManager.getProgram("animblended"));
		// The first frame precaches these meshes; bf11 is not among them until getMeshByName asks
		// for it.
		assertTrue(rm.meshManager.meshes.keySet().containsAll(Arrays.asList("plane_16x16", "fernshadows", "ladybug", "bf9")));
		assertTrue(rm.texManager.fileExistsOrIsLoaded("bg1"));
		assertTrue(rm.texManager.fileExistsOrIsLoaded("fshadow"));
		assertFalse("the red set has no ladybug5", rm.texManager.fileExistsOrIsLoaded("ladybug5"));
		assertFalse(rm.meshManager.meshes.containsKey("bf11"));
		rm.meshManager.getMeshByName(rm.gl, "bf11");
		assertTrue("a mesh that isn't precached is loaded when asked for", rm.meshManager.meshes.containsKey("bf11"));
		
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		// The preferences are written to the file the renderer reads, and the next frame applies
		// them: the colour set "2" brings ladybug6, and bg8 replaces bg1.
		prefs.edit().putString("pref_colors", "2").putString("pref_background", "bg8").commit();
		GLThreadPart.frame(engine);
		assertTrue(rm.texManager.fileExistsOrIsLoaded("ladybug6"));
		assertTrue(rm.texManager.fileExistsOrIsLoaded("bg8"));
		assertFalse("the old background is unloaded", rm.texManager.fileExistsOrIsLoaded("bg1"));
		
		// A real image file is needed, so the raw bg3 resource is copied into the app's files
		// directory.
		File custom = new File(context.getFilesDir(), "custom.png");
		try (InputStream in = context.getResources().openRawResource(Utility.resourceId(context, "bg3", "raw"))) {
			Files.copy(in, custom.toPath());
		}
		prefs.edit().putBoolean("pref_usecustombg", true).putString("pref_custombg", custom.getPath()).commit();
		GLThreadPart.frame(engine);
		// A custom background's texture is keyed by its file path rather than by a resource name.
		assertTrue("a custom background is loaded from its file", rm.texManager.textures.containsKey(custom.getPath()));
	}
}
