/*
 * Drives ThingButterfly and ThingBug through their AI states with a bare ThingManager stepped at
 * 1/30 s. The IsolatedRenderer is passed to each thing it builds but is not otherwise used.
 * Butterflies land, idle and leave, and ignore touches until idle. Bugs dance on touch, turn and
 * walk on, superdance on demand and stop when blocked.
 */
package valrarix.ladybugs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;

@RunWith(RobolectricTestRunner.class)
public class ThingsTest {
	/**
	 * A 30 frames per second step.
	 */
	static final float DT = 1.0f / 30.0f;
	
	final IsolatedRenderer renderer = new IsolatedRenderer(RuntimeEnvironment.getApplication());
	final ThingManager tm = new ThingManager();
	
	
	/**
	 * t collects rounding error from adding DT, so a run may take one step more than seconds / DT;
	 * 3 s gives about 90 steps.
	 */
	void update(float seconds) {
		for (float t = 0; t < seconds; t += DT)
			tm.update(DT);
	}
	
	
	/**
	 * Stops as soon as the state is reached or the time runs out, and reports which happened.
	 */
	boolean updateUntil(ThingBug bug, int state, float maxSeconds) {
		for (float t = 0; t < maxSeconds && bug.aiState != state; t += DT)
			tm.update(DT);
		return bug.aiState == state;
	}
	
	
	@Test
	public void aButterflyLandsIdlesLeavesAndDeletesItself() {
		Vector3 dest = new Vector3(3, 9, 2);
		ThingButterfly butterfly = new ThingButterfly(dest, renderer);
		// The butterfly starts √377 ≈ 19.4 units from its destination; 3 s is enough for it to
		// land.
		butterfly.origin.set(12, -5, 12);
		tm.add(butterfly);
		
		update(3.0f);
		assertEquals("landed", 0.0f, Vector3.distanceBetween(butterfly.origin, dest), 0.1f);
		assertEquals("idle", 0.0f, butterfly.velocity.magnitude(), 0.0f);
		// landed after about 1.4 s, it idles for 3.5 s at least
		update(1.5f);
		assertEquals("still idle", 0.0f, Vector3.distanceBetween(butterfly.origin, dest), 0.1f);
		
		// After idling the butterfly flies off and removes itself, so no "butterfly" is left.
		update(10.0f);
		assertEquals("left and deleted", 0, tm.countByTargetname("butterfly"));
	}
	
	
	@Test
	public void aTouchedIdleButterflyLeaves() {
		Vector3 dest = new Vector3(0, 9, 0);
		ThingButterfly butterfly = new ThingButterfly(dest, renderer);
		butterfly.origin.set(0, 8, 0);
		tm.add(butterfly);
		// At 1 unit from its destination it is still landing, so this touch must not send it away.
		butterfly.onTouch(0, 0, 1, 0);
		update(1.0f);
		assertEquals("a landing butterfly ignores touches", 0.0f, Vector3.distanceBetween(butterfly.origin, dest), 0.1f);
		
		butterfly.onTouch(0, 0, 1, 0);
		update(0.5f);
		// Touched again while idle, it leaves and is more than a unit off after 0.5 s.
		assertTrue(Vector3.distanceBetween(butterfly.origin, dest) > 1.0f);
	}
	
	
	@Test
	public void aBugDancesWhenTouchedWhileWalkingThenTurnsAndWalksOn() {
		ThingBug bug = new ThingBug(new Vector3(0, 10, 0), "ladybug", "ladybug1", tm, renderer);
		tm.add(bug);
		update(0.5f);
		assertEquals(ThingBug.STATE_MOVING, bug.aiState);
		
		// A touch while moving switches to dancing at once, without waiting for an update.
		bug.onTouch(0, 0, 1, 0);
		assertEquals(ThingBug.STATE_DANCING, bug.aiState);
		// two cycles of at most 0.9 s, then a turn of up to 360° at 0.75° a frame and a cycle more
		assertTrue(updateUntil(bug, ThingBug.STATE_TURNING, 1.9f));
		assertTrue(updateUntil(bug, ThingBug.STATE_MOVING, 18.0f));
		
		// superDance also changes state immediately, whatever the bug was doing.
		bug.superDance();
		assertEquals(ThingBug.STATE_SUPERDANCING, bug.aiState);
		assertTrue("four cycles of 0.75 s", updateUntil(bug, ThingBug.STATE_TURNING, 3.1f));
	}
	
	
	@Test
	public void aBugWhoseWayIsBlockedStopsWalking() {
		ThingBug bug = new ThingBug(new Vector3(0, 10, 0), "ladybug", "ladybug1", tm, renderer);
		tm.add(bug);
		Vector3 ahead = new Vector3();
		ThingBug other = new ThingBug(ahead, "ladybug", "ladybug1", tm, renderer);
		// the other bug stands a step ahead of the first, on its way to its destination
		float angle = (float) Math.toRadians(bug.angles.a);
		ahead.set((float) Math.cos(angle), 10, (float) Math.sin(angle));
		tm.add(other);
		
		// One direct update of the first bug, outside the manager, must already take it out of the
		// moving state.
		bug.update(DT);
		assertNotEquals(ThingBug.STATE_MOVING, bug.aiState);
	}
}
